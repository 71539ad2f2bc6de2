package oracle.jbo.common;

import oracle.svcmsg.Response;

/**
 * An exception raised on the server for a request of a remote client, with the id of the
 * iterator it concerns.
 */
public class SvcMsgResponseException extends Response
{
  private final Exception mException;
  private final int mRSIId;

  public SvcMsgResponseException(String requestName, Exception ex, int rsiId)
  {
    super(requestName);
    mException = ex;
    mRSIId = rsiId;
  }

  public Exception getException()
  {
    return mException;
  }
}
