package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

/**
 * The SQL-92 dialect, the base of the other non-Oracle dialects.
 */
public class SQL92SQLBuilderImpl extends BaseSQLBuilderImpl
{
  /**
   * The instance of a dialect that extends this one without keeping its own.
   */
  static SQLBuilder mSQLBuilderInterface;
  private static SQLBuilder mSQL92Interface;

  public static synchronized SQLBuilder getInterface()
  {
    if (mSQL92Interface == null)
    {
      mSQL92Interface = new SQL92SQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(mSQL92Interface.getVersion());
    }
    return mSQL92Interface;
  }

  public String getVersion()
  {
    return "SQL92 SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "SQL92";
  }

  public String getDbTimeQuery()
  {
    return "select CURRENT_TIMESTAMP";
  }

  protected boolean getSupportsAliasInUpdateStatements()
  {
    return false;
  }
}
