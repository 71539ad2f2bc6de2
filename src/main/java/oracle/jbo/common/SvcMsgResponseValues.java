package oracle.jbo.common;

import oracle.svcmsg.ResponseValues;

/**
 * The reply to a request of a remote client: its message code and values.
 */
public class SvcMsgResponseValues extends ResponseValues
{
  private final int mMsg;

  public SvcMsgResponseValues(int msg, String requestName)
  {
    super(requestName);
    mMsg = msg;
  }

  public int getMsg()
  {
    return mMsg;
  }
}
