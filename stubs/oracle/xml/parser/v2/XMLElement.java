// Stand-in for the XML parser library's oracle.xml.parser.v2.XMLElement: the element node of an
// XMLDocument, a Xerces element.
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.apache.xerces.dom.ElementNSImpl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl
{
  /** A DOM Level 1 element: no namespace, no local name. */
  XMLElement(XMLDocument doc, String tagName)
  {
    super(doc, tagName);
  }

  XMLElement(XMLDocument doc, String namespaceURI, String qualifiedName)
  {
    super(doc, namespaceURI, qualifiedName);
  }

  XMLElement(XMLDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The direct child elements whose tag name is the given name, in document order. */
  public NodeList getChildrenByTagName(String name)
  {
    final ArrayList<Node> list = new ArrayList<Node>();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == ELEMENT_NODE && n.getNodeName().equals(name))
        list.add(n);
    }
    return new NodeList()
    {
      public Node item(int index)
      {
        return index >= 0 && index < list.size() ? list.get(index) : null;
      }

      public int getLength()
      {
        return list.size();
      }
    };
  }
}
