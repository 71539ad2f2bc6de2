package oracle.jbo.server.util;

/**
 * Told of a change once it is made.
 */
public interface PropertyChangeListener
{
  void propertyChange(PropertyChangeEvent evt);
}
