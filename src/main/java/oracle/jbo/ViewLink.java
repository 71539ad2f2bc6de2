package oracle.jbo;

/**
 * Links a master view object to a detail one: the detail rows follow the master's current row.
 */
public interface ViewLink
{
  String getName();

  ViewObject getSource();

  ViewObject getDestination();

  void remove();
}
