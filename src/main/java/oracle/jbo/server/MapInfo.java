package oracle.jbo.server;

/**
 * Where a view attribute's value lives: an attribute of one of the row's entities (the entity
 * usage's index and the entity attribute's index), or a calculated slot of the row (source -1).
 */
final class MapInfo
{
  private final int mSourceIndex;
  private final int mIndex;

  MapInfo(int sourceIndex, int index)
  {
    mSourceIndex = sourceIndex;
    mIndex = index;
  }

  int getSourceIndex()
  {
    return mSourceIndex;
  }

  int getIndex()
  {
    return mIndex;
  }
}
