/*
 * Supplies the DB2 dialect as one shared builder, created on its first request. It overrides only
 * the dialect name, the version string and the query for the database time.
 */
package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

/**
 * The DB2 dialect.
 */
public class DB2SQLBuilderImpl extends SQL92SQLBuilderImpl
{
  private static SQLBuilder mDB2Interface;

  /**
   * Synchronized, so concurrent first calls create only one builder and log its version once.
   */
  public static synchronized SQLBuilder getInterface()
  {
    if (mDB2Interface == null)
    {
      mDB2Interface = new DB2SQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(mDB2Interface.getVersion());
    }
    return mDB2Interface;
  }

  public String getVersion()
  {
    return "DB2 SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "DB2";
  }

  public String getDbTimeQuery()
  {
    return "select current timestamp from sysibm.sysdummy1";
  }
}
