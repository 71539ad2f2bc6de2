/*
 * Checks that a Comparable value lies between two string bounds, converting both bounds against
 * the value on every call.
 */
package oracle.jbo.rules;

/**
 * Passes values from the minimum to the maximum, both included.
 */
public class JboRangeValidator extends JboAbstractValidator
{
  private String mMin;
  private String mMax;

  public JboRangeValidator(boolean inverse, String min, String max)
  {
    super(inverse);
    mMin = min;
    mMax = max;
  }

  public boolean validateValue(Object value)
  {
    Comparable v = (Comparable) value;
    // An inverse rule passes only values outside the bounds, and when min is above max no value
    // counts as in range.
    return mInverse != (v.compareTo(convert(value, mMin)) >= 0
                        && v.compareTo(convert(value, mMax)) <= 0);
  }
}
