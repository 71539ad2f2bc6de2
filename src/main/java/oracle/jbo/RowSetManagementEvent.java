package oracle.jbo;

import java.util.EventObject;

/**
 * An iterator was reset or closed. The source is the iterator.
 */
public class RowSetManagementEvent extends EventObject
{
  public RowSetManagementEvent(Object source)
  {
    super(source);
  }
}
