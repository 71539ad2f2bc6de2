package oracle.jbo.server.util;

/**
 * Told of a change before it is made; refuses it by throwing a JboException.
 */
public interface VetoableChangeListener
{
  void vetoableChange(PropertyChangeEvent evt);
}
