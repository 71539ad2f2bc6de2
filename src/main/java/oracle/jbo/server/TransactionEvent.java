package oracle.jbo.server;

import java.util.EventObject;

/**
 * A transaction event; its source is the transaction.
 */
public class TransactionEvent extends EventObject
{
  public TransactionEvent(DBTransaction source)
  {
    super(source);
  }
}
