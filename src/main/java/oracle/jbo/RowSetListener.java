package oracle.jbo;

/**
 * Told of the changes to the rows and the range of an iterator.
 */
public interface RowSetListener
{
  void rangeRefreshed(RangeRefreshEvent event);

  void rangeScrolled(ScrollEvent event);

  void rowInserted(InsertEvent event);

  void rowDeleted(DeleteEvent event);

  void rowUpdated(UpdateEvent event);

  void navigated(NavigationEvent event);
}
