package oracle.jbo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The key of a row: its key attribute values in key order. Two keys are equal when their values
 * are; the signature and the row handle travel with the key but take no part in equality.
 */
public class Key implements Serializable
{
  private final Object[] mValues;
  private final long mSignature;
  private final Object mRowHandle;

  public Key(Object[] values)
  {
    this(values, 0, null);
  }

  public Key(Object[] values, long signature, Object rowHandle)
  {
    mValues = values == null ? new Object[0] : values.clone();
    mSignature = signature;
    mRowHandle = rowHandle;
  }

  /**
   * A copy of the values, so a caller may change it without changing the key.
   */
  public Object[] getKeyValues()
  {
    return mValues.clone();
  }

  public int getAttributeCount()
  {
    return mValues.length;
  }

  public Object getAttribute(int index)
  {
    return mValues[index];
  }

  public long getSignature()
  {
    return mSignature;
  }

  public Object getRowHandle()
  {
    return mRowHandle;
  }

  public boolean equals(Object o)
  {
    return o instanceof Key && Arrays.equals(mValues, ((Key) o).mValues);
  }

  public int hashCode()
  {
    return Arrays.hashCode(mValues);
  }

  public String toString()
  {
    return Arrays.toString(mValues);
  }
}
