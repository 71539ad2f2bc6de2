// Stand-in for the XML parser library's oracle.xml.parser.v2.XMLAttr: the attribute node an
// XMLDocument creates for namespace-aware attributes (those the parser reads), a Xerces attribute.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;

public class XMLAttr extends AttrNSImpl
{
  XMLAttr(XMLDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
