package oracle.jbo;

/**
 * Told when an iterator is reset or closed.
 */
public interface RowSetManagementListener
{
  void iteratorReset(RowSetManagementEvent event);

  void iteratorClosed(RowSetManagementEvent event);
}
