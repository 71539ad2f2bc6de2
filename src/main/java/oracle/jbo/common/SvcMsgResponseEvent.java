package oracle.jbo.common;

import oracle.svcmsg.ResponseValues;

/**
 * An event of a server iterator sent to a remote client: its type, the iterator's id and a
 * sequence id that orders the events; the object values are the iterator's row filter values.
 */
public class SvcMsgResponseEvent extends ResponseValues
{
  private final int mType;
  private final int mRSIId;
  private final int mSeqId;

  public SvcMsgResponseEvent(int type, String requestName, int rsiId, int seqId)
  {
    super(requestName);
    mType = type;
    mRSIId = rsiId;
    mSeqId = seqId;
  }

  public int getType()
  {
    return mType;
  }
}
