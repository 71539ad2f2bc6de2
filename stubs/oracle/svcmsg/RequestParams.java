// Stand-in for the service-message library's RequestParams: a request with its int, boolean and
// object parameters.
package oracle.svcmsg;

public class RequestParams extends Request
{
  private final int[] mIntParams;
  private final boolean[] mBooleanParams;
  private final Object[] mObjectParams;

  public RequestParams(int operation, Object sourceId, int[] intParams, boolean[] booleanParams,
                       Object[] objectParams)
  {
    super(operation, sourceId);
    mIntParams = intParams;
    mBooleanParams = booleanParams;
    mObjectParams = objectParams;
  }

  public int[] getIntParams()
  {
    return mIntParams;
  }

  public boolean[] getBooleanParams()
  {
    return mBooleanParams;
  }

  public Object[] getObjectParams()
  {
    return mObjectParams;
  }
}
