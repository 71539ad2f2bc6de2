package oracle.jbo.common;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A table that holds its keys weakly: an entry goes once its key has been collected.
 */
public class WeakKeyHashtable
{
  private final Map mTable = new WeakHashMap();

  public synchronized Object get(Object key)
  {
    return mTable.get(key);
  }

  public synchronized Object put(Object key, Object value)
  {
    return mTable.put(key, value);
  }
}
