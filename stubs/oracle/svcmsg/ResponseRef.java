// Stand-in for the service-message library's ResponseRef: a reply entry that stands for a server
// object by the id under which the server keeps it.
package oracle.svcmsg;

public class ResponseRef extends ResponseValues
{
  private final int mRefId;

  public ResponseRef(String requestName, int refId)
  {
    super(requestName);
    mRefId = refId;
  }

  public int getRefId()
  {
    return mRefId;
  }
}
