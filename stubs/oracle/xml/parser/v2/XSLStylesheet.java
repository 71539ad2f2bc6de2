// Stand-in for the XML parser library's oracle.xml.parser.v2.XSLStylesheet: an XSL stylesheet
// compiled by the JDK's XSLT processor.
package oracle.xml.parser.v2;

import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

public class XSLStylesheet
{
  private final Templates mTemplates;

  /** Compiles the stylesheet document; base, when given, resolves its relative URIs. */
  public XSLStylesheet(XMLDocument xsl, URL base) throws XSLException
  {
    try
    {
      mTemplates = TransformerFactory.newDefaultInstance()
        .newTemplates(new DOMSource(xsl, base == null ? null : base.toString()));
    }
    catch (TransformerConfigurationException e)
    {
      throw new XSLException(e);
    }
  }

  Templates getTemplates()
  {
    return mTemplates;
  }
}
