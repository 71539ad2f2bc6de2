// Stand-in for the XML parser library's oracle.xml.parser.v2.XMLDocument: a Xerces DOM document
// whose elements are XMLElement and whose namespace attributes are XMLAttr, printed as XML text
// through the JDK's identity transform.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class XMLDocument extends DocumentImpl
{
  public Element createElement(String tagName)
  {
    return new XMLElement(this, tagName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  /** The form the Xerces parser calls. */
  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  /** The form the Xerces parser calls. */
  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
  {
    return new XMLAttr(this, namespaceURI, qualifiedName, localName);
  }

  /** Writes the document as UTF-8 XML text, without an XML declaration. */
  public void print(OutputStream out) throws IOException
  {
    print(new StreamResult(out));
  }

  /** Writes the document as XML text, without an XML declaration, and flushes the writer. */
  public void print(PrintWriter out) throws IOException
  {
    print(new StreamResult(out));
    out.flush();
  }

  private void print(StreamResult result) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(this), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e);
    }
  }
}
