package oracle.jbo.server;

import oracle.jbo.domain.TypeFactory;

/**
 * The bind values that define the rows of a query collection: the master key values of a detail
 * row set, else the where-clause parameters.
 */
public class RowFilter
{
  private final Object[] mParams;

  RowFilter(Object[] params)
  {
    mParams = params;
  }

  public Object[] getWhereClauseParams()
  {
    return mParams;
  }

  /**
   * Whether values, in the order of the parameters, equal them (each taken in the type of its
   * parameter).
   */
  public boolean whereClauseParamQualifies(Object[] values)
  {
    if (mParams == null || values == null)
      return mParams == values;
    if (values.length != mParams.length)
      return false;
    for (int i = 0; i < values.length; i++)
    {
      if (mParams[i] == null || values[i] == null
          || !mParams[i].equals(TypeFactory.getInstance(mParams[i].getClass(), values[i])))
        return false;
    }
    return true;
  }
}
