// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDBuilder: builds the schema of
// a document whose root is an xs:schema element (element declarations only).
package oracle.xml.parser.schema;

import java.net.URL;

import oracle.xml.parser.v2.XMLDocument;

public class XSDBuilder
{
  /** base would resolve included schemas; the stand-in reads the one document. */
  public XMLSchema build(XMLDocument doc, URL base)
  {
    return new XMLSchema(new XSDSchema(doc.getDocumentElement()));
  }
}
