package oracle.jbo.server;

/**
 * A transaction that is not connected yet and serves a root application module without a
 * definition; it connects later through connect or connectToDataSource.
 */
public class DBTransactionImpl2 extends DBTransactionImpl
{
  public DBTransactionImpl2()
  {
    super((String) null);
  }
}
