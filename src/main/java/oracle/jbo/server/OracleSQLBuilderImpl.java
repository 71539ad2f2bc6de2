/*
 * Supplies the Oracle pieces of SQL on top of the base builder: one shared instance made lazily
 * under the class lock, a time query against DUAL, a sequence fetch through NEXTVAL, column types
 * for persisted values, and a row-lock trailer whose NOWAIT makes a lock on an already locked row
 * fail at once instead of waiting.
 */
package oracle.jbo.server;

import java.sql.Types;

import oracle.jbo.common.Diagnostic;

/**
 * The Oracle dialect, the default builder.
 */
public class OracleSQLBuilderImpl extends BaseSQLBuilderImpl
{
  private static SQLBuilder mSQLBuilderInterface;

  public static synchronized SQLBuilder getInterface()
  {
    if (mSQLBuilderInterface == null)
    {
      mSQLBuilderInterface = new OracleSQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(mSQLBuilderInterface.getVersion());
    }
    return mSQLBuilderInterface;
  }

  public String getVersion()
  {
    return "Oracle SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "Oracle";
  }

  public String getDbTimeQuery()
  {
    return "select sysdate from dual";
  }

  public String getPersistentType(int sqlType)
  {
    // BIGINT maps to NUMBER(20) and VARCHAR to VARCHAR2(128); any other type, for example
    // Types.INTEGER, falls through to BLOB.
    return sqlType == Types.BIGINT ? "NUMBER(20)" : sqlType == Types.VARCHAR ? "VARCHAR2(128)" : "BLOB";
  }

  public String getNextSequenceValueQuery(String seqName)
  {
    return "SELECT " + seqName + ".NEXTVAL FROM DUAL";
  }

  protected String getSqlVariantLockTrailer()
  {
    return "FOR UPDATE NOWAIT";
  }
}
