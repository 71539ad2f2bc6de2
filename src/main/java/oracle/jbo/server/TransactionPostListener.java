package oracle.jbo.server;

/**
 * Writes its changes to the database when the transaction posts.
 */
public interface TransactionPostListener
{
  void postChanges(TransactionEvent e);
}
