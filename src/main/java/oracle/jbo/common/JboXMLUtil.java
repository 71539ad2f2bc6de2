/*
 * Connects objects that implement XMLInterface with the Oracle XML parser: an object writes itself
 * to a DOM node that may then run through an XSL stylesheet, or a node is transformed before the
 * object reads it back. Each transform makes the node the root of a fresh XMLDocument, runs
 * processXSL and takes the document element of the result. The other helpers scan children and
 * siblings by node type, join strings with spaces, print a node to a UTF-8 string, and parse a
 * string into an element with a parser from createDOMParser. XSL, parse and print failures are
 * rethrown as JboException.
 */
package oracle.jbo.common;

import com.sun.java.util.collections.HashMap;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import oracle.jbo.JboException;
import oracle.jbo.XMLInterface;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JboXMLUtil
{
  public static Node writeAndProcessXML(XMLInterface xmlObj,
                                        int      depth,
                                        long     options,
                                        XSLStylesheet stylesheet)
  {
    Node node = xmlObj.writeXML(depth, options);
    if (stylesheet != null)
    {
      XMLDocument doc = new XMLDocument();
      try{
        // appendChild can reject a node owned by another document, so the catch adopts the node
        // into doc and appends it again.
        doc.appendChild(node);
      }catch(Exception e){
        doc.appendChild(doc.adoptNode(node));
      }
      XMLDocument xmldoc = processXSL(doc, stylesheet);
      Diagnostic.ASSERT(xmldoc != null,
        "XSL Transformation returned a null document.");
      node = xmldoc.getDocumentElement();
      Diagnostic.ASSERT(node != null,
        "XSL Transformation returned a null document element.");
      // detach node from its document
      node.getParentNode().removeChild(node);
    }
    return node;
  }
  
  /**
   * Same steps as the overload above, but xmlObj writes from an attribute map instead of a depth.
   */
  public static Node writeAndProcessXML(XMLInterface xmlObj,
                                        long     options,
                                        HashMap    attrMap,
                                        XSLStylesheet stylesheet)
  {
    Node node = xmlObj.writeXML(options, attrMap);
    if (stylesheet != null)
    {
      XMLDocument doc = new XMLDocument();
      
      try{
        doc.appendChild(node);
      } catch(Exception e){
        doc.appendChild(doc.adoptNode(node));
      }
      XMLDocument xmldoc = processXSL(doc, stylesheet);
      Diagnostic.ASSERT(xmldoc != null,
        "XSL Transformation returned a null document.");
      node = xmldoc.getDocumentElement();
      Diagnostic.ASSERT(node != null,
        "XSL Transformation returned a null document element.");
      // detach node from its document
      node.getParentNode().removeChild(node);
    }
    return node;
  }

  public static void processAndReadXML(XMLInterface xmlObj,
                                       Element node,
                                       int depth,
                                       XSLStylesheet stylesheet)
  {
    if (stylesheet != null)
    {
      XMLDocument doc = new XMLDocument();
      // The node must have a parent here; it is detached so that it can become the root of the new
      // document.
      node.getParentNode().removeChild(node);

      try{
        doc.appendChild(node);
      } catch(Exception e){
        doc.appendChild(doc.adoptNode(node));
      }
      node = processXSL(doc, stylesheet).getDocumentElement();
    }
    // xmlObj reads the transformed root when a stylesheet was given, and otherwise the element
    // exactly as passed in.
    xmlObj.readXML(node, depth);
  }

  public static XMLDocument processXSL(XMLDocument xmlDoc,
                                       XSLStylesheet stylesheet)
  {
    XMLDocument returnDoc;
    try
    {
      XSLProcessor processor = new XSLProcessor();
      returnDoc = new XMLDocument();
      // The stylesheet output is a fragment, so it is appended to returnDoc to give callers a
      // document whose root element they can read.
      XMLDocumentFragment df = processor.processXSL(stylesheet, xmlDoc);
      try{
        returnDoc.appendChild(df);
      } catch(Exception e){
        returnDoc.appendChild(returnDoc.adoptNode(df));
      }
      
    }
    catch (XSLException e)
    {
      throw new JboException(e);
    }
    return returnDoc;
  }

  public static Node getFirstChildByType(Node node, short nodeType)
  {
    // Only direct children are checked, in document order, and the first one with a matching type
    // is returned.
    NodeList list = node.getChildNodes();
    int      len  = list.getLength();
    for (int i = 0; i < len; i++)
    {
      if (list.item(i).getNodeType() == nodeType)
      {
        return list.item(i);
      }
    }
    // if none return null
    return null;
  }

  public static Node getNextSiblingByType(Node node, short nodeType)
  {
    // The search starts after node, so node itself never matches; the loop ends with sibling null
    // when no later sibling has the type.
    Node sibling = node.getNextSibling();
    while (sibling != null)
    {
      if (sibling.getNodeType() == nodeType)
        return sibling;

      sibling = sibling.getNextSibling();
    }
    return sibling;
  }
  
  public static String serializeStrings(String[] values)
  {
    String result = null;
    
    if(values != null)
    {
      // Example: {"a", "b"} gives "a b"; an empty array gives an empty string, and a null array
      // gives null.
      StringBuffer sb = new StringBuffer();
      
      for(int i = 0; i < values.length; i++)
      {
        if (i>0) sb.append(" "); //NOTRANS-I18N
        sb.append(values[i]);
      }
      result = sb.toString();
    }
   
    return result;
  }
  
  public static String streamXMLNodeToString(Node node)
  {
    // The deep clone is adopted into a new document, so the caller's node stays attached to its
    // own document.
    node = node.cloneNode(true);
    XMLDocument doc = new XMLDocument();
    doc.appendChild(doc.adoptNode(node));
    
    ByteArrayOutputStream bos         = new ByteArrayOutputStream();
    try
    {
      doc.print(bos);
      // The decoded text is echoed only while diagnostics are on.
      if (Diagnostic.isOn())
      {
        Diagnostic.println(bos.toString("UTF-8"));  //NOTRANS-I18N
      }
      // The bytes written by doc.print are decoded as UTF-8; any print or decode failure is
      // wrapped in JboException.
      return bos.toString("UTF-8");  //NOTRANS-I18N
    }
    catch(Exception e)
    {
      throw new JboException(e);
    }
  }

  public static Element convertStringToElement(String xmlStream)
  {
    Element node = null;
    if (xmlStream != null)
    {
      // The parser is built with whitespace preservation off, and a null xmlStream skips parsing
      // entirely and returns null.
      DOMParser parser = createDOMParser(false);
      try
      {
        parser.retainCDATASection(true);      
        parser.parse(new StringReader(xmlStream));
      }
      catch (Exception e)
      {
        // Any parse error, including malformed XML, comes out as JboException.
        throw new JboException(e);  
      }
      node = parser.getDocument().getDocumentElement();
    }
    return node;
  }
  
  /**
   * The flag is passed only to setPreserveWhitespace.
   */
  public static DOMParser createDOMParser(boolean preserveWhitespace)
  {
    DOMParser domParser = null;
    try
    {
      domParser = new DOMParser();
      domParser.setPreserveWhitespace(preserveWhitespace);
    }
    catch(Exception e)
    {
      throw new JboException(e);
    }
    return domParser;
  }
}
