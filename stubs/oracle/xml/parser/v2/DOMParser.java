// Stand-in for the XML parser library's oracle.xml.parser.v2.DOMParser: the Xerces DOM parser,
// building an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Reader;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser mParser =
    new org.apache.xerces.parsers.DOMParser();
  private boolean mPreserveWhitespace = true;

  /** Whitespace is kept and CDATA sections are read as text until told otherwise. */
  public DOMParser() throws SAXException
  {
    mParser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                        XMLDocument.class.getName());
    retainCDATASection(false);
  }

  /** false drops the whitespace-only text nodes of the parsed document. */
  public void setPreserveWhitespace(boolean flag)
  {
    mPreserveWhitespace = flag;
  }

  /** true keeps CDATA sections as CDATA nodes; false merges their text into text nodes. */
  public void retainCDATASection(boolean flag) throws SAXException
  {
    mParser.setFeature("http://apache.org/xml/features/create-cdata-nodes", flag);
  }

  public void parse(Reader in) throws SAXException, IOException
  {
    mParser.parse(new InputSource(in));
    if (!mPreserveWhitespace)
      dropWhitespace(mParser.getDocument());
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument) mParser.getDocument();
  }

  private static void dropWhitespace(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }
}
