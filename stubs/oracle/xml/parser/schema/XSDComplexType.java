// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDComplexType: an
// xs:complexType with the element declarations of its content.
package oracle.xml.parser.schema;

import org.w3c.dom.Element;

public class XSDComplexType extends XSDNode
{
  private final XSDNode[] mElements;

  XSDComplexType(Element type, String targetNS)
  {
    super(type.getAttribute("name"));
    mElements = elementsIn(type, targetNS, true);
  }

  /** The element declarations of the content model (in sequence, choice or all), as XSDElement. */
  public XSDNode[] getElementSet()
  {
    return mElements;
  }
}
