// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDNode: a named component of a
// schema read from its xs: element.
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDNode
{
  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  private final String mName;

  XSDNode(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  /**
   * The xs:element declarations among parent's children; with nested, also those inside the
   * other schema children (sequence, choice, all, ...), though not inside other declarations.
   */
  static XSDNode[] elementsIn(Element parent, String targetNS, boolean nested)
  {
    ArrayList<XSDNode> list = new ArrayList<XSDNode>();
    collect(parent, targetNS, nested, list);
    return list.toArray(new XSDNode[list.size()]);
  }

  private static void collect(Element parent, String targetNS, boolean nested, ArrayList<XSDNode> list)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE || !XSD_NS.equals(n.getNamespaceURI()))
        continue;
      if ("element".equals(n.getLocalName()))
        list.add(new XSDElement((Element) n, targetNS));
      else if (nested)
        collect((Element) n, targetNS, true, list);
    }
  }
}
