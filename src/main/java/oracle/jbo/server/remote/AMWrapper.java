package oracle.jbo.server.remote;

/**
 * Runs the working-set syncs of a remote client: while one runs, the client's batch of iterator
 * states and row changes is applied, and the row messages name their row filters.
 */
public class AMWrapper
{
  private final ObjectMarshallerImpl mMarshaller;

  AMWrapper(ObjectMarshallerImpl marshaller)
  {
    mMarshaller = marshaller;
  }

  public void startSyncWorkingSet()
  {
    mMarshaller.setInWorkingSet(true);
  }

  /**
   * Ends the working-set sync; with refreshRange, the range of info's iterator is sent.
   */
  public void finishSyncWorkingSet(RuntimeViewRowSetIteratorInfo info, boolean refreshRange)
  {
    mMarshaller.setInWorkingSet(false);
    if (refreshRange)
      info.refreshCache();
  }
}
