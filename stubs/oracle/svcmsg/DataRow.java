// Stand-in for the service message library's oracle.svcmsg.DataRow: a row's attribute values
// under its row handle, as they travel outside the row itself.
package oracle.svcmsg;

public class DataRow
{
  private final Object mHandle;
  private final String[] mNames;
  private final Object[] mValues;

  public DataRow(Object handle, String[] names, Object[] values)
  {
    mHandle = handle;
    mNames = names;
    mValues = values;
  }

  public Object getHandle()
  {
    return mHandle;
  }

  public String[] getAttributeNames()
  {
    return mNames;
  }

  /** The values in the order of the names; null where the row has none. */
  public Object[] getAttributeValues()
  {
    return mValues;
  }
}
