package oracle.jbo.server;

import java.sql.Connection;

/**
 * Opens, commits, rolls back and closes the transaction's connection; a handler for global
 * transactions leaves the outcome to the global transaction.
 */
public interface TransactionHandler
{
  void handleOpen(Connection conn);

  void handleCommit(Connection conn, boolean appInitiated);

  void handleRollback(Connection conn, boolean appInitiated);

  void handleClose(Connection conn);

  void beginActivation();

  void endActivation();

  void beginPassivation();

  void endPassivation();
}
