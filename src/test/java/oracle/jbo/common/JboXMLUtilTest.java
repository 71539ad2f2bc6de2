/*
 * Exercises the XML helpers: parsing a string into an element of its own document and serializing
 * it back, applying an XSLT stylesheet, searching children and siblings by node type, and joining
 * strings. It also covers the write-then-transform and transform-then-read paths that an
 * XMLInterface implementation hands to the helper. Malformed input and a stylesheet that
 * terminates are both expected to surface as JboException.
 */
package oracle.jbo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.JboException;
import oracle.jbo.XMLInterface;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JboXMLUtilTest
{
  /** Copies everything, renaming b to item. */
  private static final String RENAME =
    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
    + "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/>"
    + "</xsl:copy></xsl:template>"
    + "<xsl:template match='b'><item><xsl:apply-templates select='@*|node()'/></item>"
    + "</xsl:template></xsl:stylesheet>";

  private static XMLDocument parse(String xml)
  {
    // Returns the parser's owning document rather than the element, since the stylesheet
    // constructor and processXSL take a whole XMLDocument.
    return (XMLDocument) JboXMLUtil.convertStringToElement(xml).getOwnerDocument();
  }

  private static XSLStylesheet sheet(String xsl) throws Exception
  {
    return new XSLStylesheet(parse(xsl), null);
  }

  private static String str(Node node)
  {
    return JboXMLUtil.streamXMLNodeToString(node);
  }

  @Test
  public void stringToElementAndBackKeepsCDATAAndDropsWhitespace()
  {
    // The XML declaration and the indentation text between elements are input the round trip must
    // drop.
    Element a = JboXMLUtil.convertStringToElement(
      "<?xml version='1.0'?>\n<a>\n  <b x='1'><![CDATA[<raw> & ]]></b>\n  <c/>\n</a>");
    // b being the first child shows that whitespace-only text nodes were not kept.
    assertEquals("b", a.getFirstChild().getNodeName());
    // The CDATA section stays its own node type instead of being merged into text, so its
    // markup-like content is written back unescaped.
    assertEquals(Node.CDATA_SECTION_NODE, a.getFirstChild().getFirstChild().getNodeType());
    // Output uses double quotes for attributes and the empty-element form for c, with no
    // declaration and no whitespace.
    assertEquals("<a><b x=\"1\"><![CDATA[<raw> & ]]></b><c/></a>", str(a));
    // The returned element is its document's root, so callers can reach the whole document from
    // it.
    assertSame(a, a.getOwnerDocument().getDocumentElement());
    // Null input gives null rather than an exception.
    assertNull(JboXMLUtil.convertStringToElement(null));
  }

  @Test
  public void processXSLAppliesStylesheet() throws Exception
  {
    XMLDocument out = JboXMLUtil.processXSL(parse("<a><b x='1'>t</b><c/></a>"), sheet(RENAME));
    // Only b is renamed; its attribute, its text and the untouched c are copied by the identity
    // template.
    assertEquals("<a><item x=\"1\">t</item><c/></a>", str(out.getDocumentElement()));
  }

  /** Writes and reads like a row set: a detached element of its own document. */
  static class Dept implements XMLInterface
  {
    /**
     * What the last plain readXML received, so the test can see whether the stylesheet ran first.
     */
    Element mRead;
    int mDepth;

    /**
     * Each call builds a fresh document and never appends the Dept element to it, so the node
     * returned has no parent; the text records the arguments so the test can tell which overload
     * produced it.
     */
    private static Node make(String text)
    {
      XMLDocument doc = new XMLDocument();
      Element dept = doc.createElement("Dept");
      dept.appendChild(doc.createElement("b")).appendChild(doc.createTextNode(text));
      return dept;
    }

    public Node writeXML(int depth, long options)
    {
      return make(depth + "/" + options);
    }

    public Node writeXML(long options, HashMap attrMap)
    {
      // For the map the test builds this gives the text Name/4.
      return make(attrMap.get("Dept") + "/" + options);
    }

    public Node writeXML(int depth, long options, XSLStylesheet xslt)
    {
      // The helper calls back the two-argument writeXML and applies xslt to its result; with a
      // null stylesheet the written node comes back untransformed.
      return JboXMLUtil.writeAndProcessXML(this, depth, options, xslt);
    }

    public Node writeXML(long options, HashMap attrMap, XSLStylesheet xslt)
    {
      return JboXMLUtil.writeAndProcessXML(this, options, attrMap, xslt);
    }

    public void readXML(Element elem, int depth)
    {
      mRead = elem;
      mDepth = depth;
    }

    public void readXML(Element elem, int depth, XSLStylesheet xslt)
    {
      // The helper transforms elem with xslt and passes the result to the two-argument readXML;
      // with a null stylesheet elem itself is passed on.
      JboXMLUtil.processAndReadXML(this, elem, depth, xslt);
    }
  }

  @Test
  public void writesAndReadsXMLInterfaceThroughStylesheet() throws Exception
  {
    XSLStylesheet xsl = sheet(RENAME);
    Dept dept = new Dept();
    // Depth 2 and options 1 appear as the text 2/1, inside b renamed to item.
    Node written = dept.writeXML(2, 1L, xsl);
    assertEquals("<Dept><item>2/1</item></Dept>", str(written));
    // The transformed node comes back detached, like the one make returns.
    assertNull(written.getParentNode());
    HashMap map = new HashMap();
    map.put("Dept", "Name");
    assertEquals("<Dept><item>Name/4</item></Dept>", str(dept.writeXML(4L, map, xsl)));
    // A null stylesheet leaves the written node exactly as make built it.
    assertEquals("<Dept><b>2/1</b></Dept>", str(dept.writeXML(2, 1L, null)));

    Element in = JboXMLUtil.convertStringToElement("<Dept><b>x</b></Dept>");
    Document source = in.getOwnerDocument();
    dept.readXML(in, 3, xsl);
    assertEquals("<Dept><item>x</item></Dept>", str(dept.mRead));
    assertEquals(3, dept.mDepth);
    // After reading, the source document has no root element left, so the input element was taken
    // out of its document.
    assertNull(source.getDocumentElement());
    in = JboXMLUtil.convertStringToElement("<Dept/>");
    dept.readXML(in, 1, null);
    // Without a stylesheet the very element passed in reaches readXML.
    assertSame(in, dept.mRead);
  }

  @Test
  public void findsChildAndLaterSiblingByType()
  {
    // Children of a in order: text t, a comment, element b, text v, element c.
    Element a = JboXMLUtil.convertStringToElement("<a>t<!--c--><b><x>u</x></b>v<c/></a>");
    Node b = JboXMLUtil.getFirstChildByType(a, Node.ELEMENT_NODE);
    assertEquals("b", b.getNodeName());
    assertEquals("c", JboXMLUtil.getFirstChildByType(a, Node.COMMENT_NODE).getNodeValue());
    assertEquals("c", JboXMLUtil.getNextSiblingByType(b, Node.ELEMENT_NODE).getNodeName());
    // The search starts after b, so the first text found is v, not t.
    assertEquals("v", JboXMLUtil.getNextSiblingByType(b, Node.TEXT_NODE).getNodeValue());
    // The only comment lies before b, so no later sibling of that type exists.
    assertNull(JboXMLUtil.getNextSiblingByType(b, Node.COMMENT_NODE));
    // b's only child is the element x; the text u is a grandchild and is not searched.
    assertNull(JboXMLUtil.getFirstChildByType(b, Node.TEXT_NODE));
  }

  @Test
  public void serializeStringsJoinsWithSpaces()
  {
    // A null entry is written as the word null, and entries are separated by single spaces with
    // none trailing.
    assertEquals("a b null", JboXMLUtil.serializeStrings(new String[]{"a", "b", null}));
    assertEquals("", JboXMLUtil.serializeStrings(new String[0]));
    // A null array gives null, while an empty array gives the empty string.
    assertNull(JboXMLUtil.serializeStrings(null));
  }

  @Test
  public void malformedXMLAndFailingStylesheetRaiseJboException() throws Exception
  {
    try
    {
      // b is never closed, so parsing fails.
      JboXMLUtil.convertStringToElement("<a><b></a>");
      fail();
    }
    catch (JboException e)
    {
    }
    // A template on the root that terminates through xsl:message makes any transform with this
    // sheet fail.
    XSLStylesheet stop = sheet("<xsl:stylesheet version='1.0' "
      + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
      + "<xsl:message terminate='yes'>stop</xsl:message></xsl:template></xsl:stylesheet>");
    try
    {
      JboXMLUtil.processXSL(parse("<a/>"), stop);
      fail();
    }
    catch (JboException e)
    {
    }
  }
}
