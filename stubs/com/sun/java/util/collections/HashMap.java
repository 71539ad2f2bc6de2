// Stand-in for the JDK 1.1 collections backport (com.sun.java.util.collections): its HashMap, a
// java.util.HashMap whose key set iterates with the backport's Iterator.
package com.sun.java.util.collections;

public class HashMap extends java.util.HashMap implements Map
{
  public HashMap()
  {
  }

  public HashMap(int initialCapacity)
  {
    super(initialCapacity);
  }

  public Set keySet()
  {
    return new KeySet(super.keySet());
  }

  /** The live key set of the map, seen through the backport's Set. */
  static class KeySet extends java.util.AbstractSet implements Set
  {
    private final java.util.Set mKeys;

    KeySet(java.util.Set keys)
    {
      mKeys = keys;
    }

    public Iterator iterator()
    {
      return new ArrayList.IteratorAdapter(mKeys.iterator());
    }

    public int size()
    {
      return mKeys.size();
    }
  }
}
