package oracle.jbo.pcoll;

/**
 * Manages persistent collections and the ids of their stored objects.
 */
public class PCollManager
{
  private long mLastObjId;

  /**
   * A new object id.
   */
  public synchronized long getNextObjId()
  {
    return ++mLastObjId;
  }

  /**
   * Takes ids up to id as used, so that new ids come after it.
   */
  public synchronized void useObjIdUpto(long id)
  {
    if (id > mLastObjId)
      mLastObjId = id;
  }
}
