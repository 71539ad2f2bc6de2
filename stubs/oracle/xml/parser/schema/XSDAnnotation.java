// Stand-in for the XML parser library's oracle.xml.parser.schema.XSDAnnotation: the attributes of
// other namespaces on a schema declaration (such as msdata:IsDataSet).
package oracle.xml.parser.schema;

import java.util.Vector;

public class XSDAnnotation
{
  private final Vector mAttributes;

  XSDAnnotation(Vector attributes)
  {
    mAttributes = attributes;
  }

  /** The attributes, as the document's XMLAttr nodes. */
  public Vector getAttributes()
  {
    return mAttributes;
  }
}
