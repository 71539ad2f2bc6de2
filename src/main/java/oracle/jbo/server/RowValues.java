/*
 * Holds a row's values in an array that grows on demand, with a bit set marking which indices were
 * set, so a stored null can be told from an unset slot.
 */
package oracle.jbo.server;

import java.util.Arrays;
import java.util.BitSet;

/**
 * The attribute values of a row by index, with which of them are populated.
 */
final class RowValues
{
  private Object[] mValues;
  private final BitSet mPopulated = new BitSet();

  RowValues(int size)
  {
    mValues = new Object[size];
  }

  boolean isPopulated(int index)
  {
    return mPopulated.get(index);
  }

  Object get(int index)
  {
    return index < mValues.length ? mValues[index] : null;
  }

  void set(int index, Object value)
  {
    // Growth example: with size 3, set(5, x) grows the array to 6.
    if (index >= mValues.length)
      mValues = Arrays.copyOf(mValues, index + 1);
    mValues[index] = value;
    mPopulated.set(index);
  }

  RowValues copy()
  {
    RowValues c = new RowValues(mValues.length);
    System.arraycopy(mValues, 0, c.mValues, 0, mValues.length);
    c.mPopulated.or(mPopulated);
    return c;
  }
}
