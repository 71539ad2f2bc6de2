/*
 * Maps keys to values through a Hashtable of WeakReference wrappers, so holding an entry does not
 * keep its value alive. Collected entries are dropped lazily: get drops one it meets, and size,
 * isEmpty and keys purge the whole table first.
 */
package oracle.jbo.common;

import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A dictionary that holds its values weakly: an entry whose value has been collected is dropped.
 */
public class WeakHashtable extends Dictionary
{
  private final Hashtable mTable = new Hashtable();

  public Object get(Object key)
  {
    WeakReference ref = (WeakReference) mTable.get(key);
    // A cleared reference reads as null, just like an absent key, and is removed so size stops
    // counting it.
    Object value = ref == null ? null : ref.get();
    if (ref != null && value == null)
      mTable.remove(key);
    return value;
  }

  public Object put(Object key, Object value)
  {
    WeakReference old = (WeakReference) mTable.put(key, new WeakReference(value));
    return old == null ? null : old.get();
  }

  public Object remove(Object key)
  {
    WeakReference old = (WeakReference) mTable.remove(key);
    return old == null ? null : old.get();
  }

  public int size()
  {
    purge();
    return mTable.size();
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public Enumeration keys()
  {
    purge();
    return mTable.keys();
  }

  public Enumeration elements()
  {
    // Collected values are skipped but not purged, so this enumeration may be shorter than the one
    // keys returns.
    Vector values = new Vector(mTable.size());
    for (Iterator i = mTable.values().iterator(); i.hasNext();)
    {
      Object value = ((WeakReference) i.next()).get();
      if (value != null)
        values.add(value);
    }
    return values.elements();
  }

  private void purge()
  {
    mTable.values().removeIf(ref -> ((WeakReference) ref).get() == null);
  }
}
