// Stand-in for the service-message library's Request: a request of a remote client, naming what
// to do (the operation) and the object it is done on (the source id).
package oracle.svcmsg;

import java.io.Serializable;

public class Request implements Serializable
{
  private final int mOperation;
  private final Object mSourceId;

  public Request(int operation, Object sourceId)
  {
    mOperation = operation;
    mSourceId = sourceId;
  }

  public int getOperation()
  {
    return mOperation;
  }

  public Object getSourceId()
  {
    return mSourceId;
  }
}
