package oracle.jbo.server;

/**
 * Validates itself when the transaction validates.
 */
public interface ValidationListener
{
  void validate();
}
