// Stand-in for the XML parser library's oracle.xml.parser.v2.XSLProcessor: applies an
// XSLStylesheet through the JDK's XSLT processor.
package oracle.xml.parser.v2;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

public class XSLProcessor
{
  /** The result is a fragment owned by a new XMLDocument. */
  public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException
  {
    XMLDocumentFragment result = new XMLDocumentFragment(new XMLDocument());
    try
    {
      xsl.getTemplates().newTransformer().transform(new DOMSource(xml), new DOMResult(result));
    }
    catch (TransformerException e)
    {
      throw new XSLException(e);
    }
    return result;
  }
}
