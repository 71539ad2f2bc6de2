// Stand-in for the service-message library's Response: one entry of the reply to a request,
// carrying the name of that request.
package oracle.svcmsg;

import java.io.Serializable;

public class Response implements Serializable
{
  private final String mRequestName;

  public Response(String requestName)
  {
    mRequestName = requestName;
  }
}
