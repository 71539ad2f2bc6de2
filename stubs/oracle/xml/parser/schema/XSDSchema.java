// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDSchema: one xs:schema
// element, with its top-level element declarations.
package oracle.xml.parser.schema;

import org.w3c.dom.Element;

public class XSDSchema
{
  private final String mTargetNS;
  private final XSDNode[] mElements;

  XSDSchema(Element schema)
  {
    mTargetNS = schema.getAttribute("targetNamespace");
    mElements = XSDNode.elementsIn(schema, mTargetNS, false);
  }

  String getTargetNS()
  {
    return mTargetNS;
  }

  /** The top-level xs:element declarations, as XSDElement. */
  public XSDNode[] getElementSet()
  {
    return mElements;
  }
}
