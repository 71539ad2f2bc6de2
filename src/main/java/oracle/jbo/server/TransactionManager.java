package oracle.jbo.server;

/**
 * What manages the posting and the completion of transaction listeners: the transaction, and
 * the entity rows that join it.
 */
public interface TransactionManager
{
}
