package oracle.jbo.common;

import oracle.svcmsg.Response;

/**
 * The current row of a server iterator, sent to a remote client: its absolute index, its index in
 * the range (-1 outside it), the current-row slot and the row filter values.
 */
public class SvcMsgResponseNavig extends Response
{
  private final int mRSIId;
  private final int mAbsIndex;
  private final int mRangeIndex;
  private final int mSlot;
  private final Object[] mFilterParams;

  public SvcMsgResponseNavig(String requestName, int rsiId, int absIndex, int rangeIndex, int slot,
                             Object[] filterParams)
  {
    super(requestName);
    mRSIId = rsiId;
    mAbsIndex = absIndex;
    mRangeIndex = rangeIndex;
    mSlot = slot;
    mFilterParams = filterParams;
  }

  public int getAbsIndex()
  {
    return mAbsIndex;
  }
}
