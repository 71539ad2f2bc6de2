/*
 * Keeps attribute values in two parallel lists, so index i of the names matches index i of the
 * values. Setting a name that is already present replaces its value in place, so each name appears
 * once and keeps the position of its first setting.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttributeList;

/**
 * Attribute values by name, in the order they were set.
 */
public class AttributeListImpl implements AttributeList
{
  private final ArrayList mNames;
  private final ArrayList mValues;

  public AttributeListImpl(int capacity)
  {
    mNames = new ArrayList(capacity);
    mValues = new ArrayList(capacity);
  }

  public void setAttribute(String name, Object value)
  {
    // A lookup by name scans the list, so each set or get by name takes time proportional to the
    // number of attributes.
    int i = mNames.indexOf(name);
    if (i < 0)
    {
      mNames.add(name);
      mValues.add(value);
    }
    else
      mValues.set(i, value);
  }

  public void clear()
  {
    mNames.clear();
    mValues.clear();
  }

  public int getAttributeCount()
  {
    return mNames.size();
  }

  public String[] getAttributeNames()
  {
    return (String[]) mNames.toArray(new String[mNames.size()]);
  }

  public Object getAttribute(int index)
  {
    return mValues.get(index);
  }

  public Object getAttribute(String name)
  {
    int i = mNames.indexOf(name);
    // An unknown name gives null, the same answer as a name whose value was set to null.
    return i < 0 ? null : mValues.get(i);
  }
}
