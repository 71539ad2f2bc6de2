/*
 * Keeps objects in insertion order through WeakReference wrappers, so listing an object does not
 * keep it alive. A collected element keeps its slot, so size still counts it and indexes stay
 * stable.
 */
package oracle.jbo.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A vector that holds its elements weakly: elementAt answers null for an element that has been
 * collected.
 */
public class WeakVector
{
  private final ArrayList mRefs;

  public WeakVector(int capacity)
  {
    mRefs = new ArrayList(capacity);
  }

  public int size()
  {
    return mRefs.size();
  }

  public Object elementAt(int index)
  {
    return ((WeakReference) mRefs.get(index)).get();
  }

  public boolean contains(Object o)
  {
    return indexOf(o) >= 0;
  }

  public void addElement(Object o)
  {
    mRefs.add(new WeakReference(o));
  }

  public boolean removeElement(Object o)
  {
    int i = indexOf(o);
    if (i < 0)
      return false;
    mRefs.remove(i);
    return true;
  }

  private int indexOf(Object o)
  {
    for (int i = 0; i < mRefs.size(); i++)
    {
      // Compares by identity, and a null argument matches the first collected slot.
      if (elementAt(i) == o)
        return i;
    }
    return -1;
  }
}
