// Stand-in for the service-message library's ResponseValues: a reply entry with int and object
// values.
package oracle.svcmsg;

public class ResponseValues extends Response
{
  private int[] mIntValues;
  private Object[] mObjectValues;

  public ResponseValues(String requestName)
  {
    super(requestName);
  }

  /**
   * Sets the int values; returns this entry.
   */
  public ResponseValues setIntValues(int[] values)
  {
    mIntValues = values;
    return this;
  }

  public int[] getIntValues()
  {
    return mIntValues;
  }

  public void setObjectValues(Object[] values)
  {
    mObjectValues = values;
  }
}
