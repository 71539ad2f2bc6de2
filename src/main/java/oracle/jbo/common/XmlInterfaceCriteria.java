package oracle.jbo.common;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.common.xml.Criteria;

/**
 * The settings of XMLInterface output: the depth of children, the attributes to write per
 * definition name, and the row options.
 */
public class XmlInterfaceCriteria extends Criteria
{
  private final int mDepthCount;
  private final HashMap mAttributeMap;
  private final long mRowOptions;

  public XmlInterfaceCriteria(int depthCount, HashMap attributeMap, long rowOptions)
  {
    mDepthCount = depthCount;
    mAttributeMap = attributeMap;
    mRowOptions = rowOptions;
  }

  public int getDepthCount()
  {
    return mDepthCount;
  }

  public HashMap getAttributeMap()
  {
    return mAttributeMap;
  }

  public long getRowOptions()
  {
    return mRowOptions;
  }
}
