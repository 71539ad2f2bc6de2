package oracle.jbo.common;

import java.io.Serializable;

/**
 * The handles of the master rows of a detail row set, one for each of its master iterators in
 * order.
 */
public class MasterRowHandles implements Serializable
{
  private final int[] mHandles;

  public MasterRowHandles(int[] handles)
  {
    mHandles = handles;
  }

  public int[] getMasterRowHandleValues()
  {
    return mHandles;
  }
}
