package oracle.jbo.domain;

/**
 * A large-object value that refers to the data the server holds.
 */
public interface LobInterface
{
  /**
   * Makes this value refer to the data of serverLocator, the value the server row holds.
   */
  void syncServerLob(LobInterface serverLocator);
}
