// Stand-in for the JDK 1.1 collections backport (com.sun.java.util.collections): its Set, a
// java.util.Set whose iterator is the backport's Iterator.
package com.sun.java.util.collections;

public interface Set extends java.util.Set
{
  Iterator iterator();
}
