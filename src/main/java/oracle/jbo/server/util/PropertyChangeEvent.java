package oracle.jbo.server.util;

/**
 * A change, proposed or made, of a property of a row or other source.
 */
public class PropertyChangeEvent extends java.beans.PropertyChangeEvent
{
  public PropertyChangeEvent(Object source, String name, Object oldValue, Object newValue)
  {
    super(source, name, oldValue, newValue);
  }
}
