package oracle.jbo.server;

/**
 * The range and current row of an iterator, kept to restore it later.
 */
class IteratorStateHolder
{
  int mRangeStart;
  int mRangeSize = -1;
  int mCurrentRowIndex = -1;
  private boolean mIteratorCaptured;

  void captureIterator(int rangeStart, int rangeSize, int currentRowIndex)
  {
    mRangeStart = rangeStart;
    mRangeSize = rangeSize;
    mCurrentRowIndex = currentRowIndex;
    mIteratorCaptured = true;
  }

  /**
   * Whether an iterator's state was kept, so an iterator must be set up again.
   */
  boolean requiresIteratorCreation()
  {
    return mIteratorCaptured;
  }
}
