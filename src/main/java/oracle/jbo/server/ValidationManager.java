package oracle.jbo.server;

/**
 * Manages the validation of its validation listeners.
 */
public interface ValidationManager
{
  /**
   * Whether validation goes on after a failure and reports all failures together.
   */
  boolean isBundledExceptionMode();
}
