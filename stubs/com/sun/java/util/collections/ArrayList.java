// Stand-in for the JDK 1.1 collections backport (com.sun.java.util.collections): its ArrayList,
// a java.util.ArrayList whose iterator is the backport's Iterator.
package com.sun.java.util.collections;

public class ArrayList extends java.util.ArrayList
{
  public ArrayList()
  {
  }

  public ArrayList(int initialCapacity)
  {
    super(initialCapacity);
  }

  public ArrayList(java.util.Collection c)
  {
    super(c);
  }

  public Iterator iterator()
  {
    return new IteratorAdapter(super.iterator());
  }

  /** Hands the backport's Iterator on to a java.util one. */
  static class IteratorAdapter implements Iterator
  {
    private final java.util.Iterator mIter;

    IteratorAdapter(java.util.Iterator iter)
    {
      mIter = iter;
    }

    public boolean hasNext()
    {
      return mIter.hasNext();
    }

    public Object next()
    {
      return mIter.next();
    }

    public void remove()
    {
      mIter.remove();
    }
  }
}
