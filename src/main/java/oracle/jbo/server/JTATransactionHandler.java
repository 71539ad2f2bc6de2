package oracle.jbo.server;

/**
 * A handler whose transaction takes part in a global transaction: it registers for the global
 * transaction's completion when it is set on the transaction.
 */
public interface JTATransactionHandler extends TransactionHandler
{
  void registerSynchronization(DBTransaction txn);
}
