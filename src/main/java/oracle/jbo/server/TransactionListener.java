package oracle.jbo.server;

/**
 * Told after the transaction commits or rolls back.
 */
public interface TransactionListener
{
  void afterCommit(TransactionEvent e);

  void afterRollback(TransactionEvent e);
}
