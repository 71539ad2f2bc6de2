// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDElement: an xs:element
// declaration with its name, namespace, inline complex type and foreign attributes.
package oracle.xml.parser.schema;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XSDElement extends XSDNode
{
  private final String mTargetNS;
  private XSDNode mType;
  private XSDAnnotation mAnnotation;

  /** A declaration without a name is not a valid schema. */
  XSDElement(Element decl, String targetNS)
  {
    super(decl.getAttribute("name"));
    if (getName().length() == 0)
      throw new IllegalArgumentException("xs:element without a name in the schema");
    mTargetNS = targetNS;
    for (Node n = decl.getFirstChild(); n != null && mType == null; n = n.getNextSibling())
    {
      if (XSD_NS.equals(n.getNamespaceURI()) && "complexType".equals(n.getLocalName()))
        mType = new XSDComplexType((Element) n, targetNS);
    }
    Vector attrs = new Vector();
    NamedNodeMap map = decl.getAttributes();
    for (int i = 0; i < map.getLength(); i++)
    {
      String ns = map.item(i).getNamespaceURI();
      if (ns != null && !ns.equals(XSD_NS) && !ns.equals("http://www.w3.org/2000/xmlns/"))
        attrs.add(map.item(i));
    }
    if (!attrs.isEmpty())
      mAnnotation = new XSDAnnotation(attrs);
  }

  /** The namespace of the elements this declares. */
  public String getTargetNS()
  {
    return mTargetNS;
  }

  /** The inline complex type, or null. */
  public XSDNode getType()
  {
    return mType;
  }

  /** The attributes of other namespaces on the declaration, or null when there are none. */
  public XSDAnnotation getAnnotation()
  {
    return mAnnotation;
  }
}
