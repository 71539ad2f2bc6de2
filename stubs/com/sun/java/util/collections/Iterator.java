// Stand-in for the JDK 1.1 collections backport (com.sun.java.util.collections): its Iterator,
// handed on to java.util.Iterator.
package com.sun.java.util.collections;

public interface Iterator extends java.util.Iterator
{
}
