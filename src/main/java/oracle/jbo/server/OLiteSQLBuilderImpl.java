package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

/**
 * The dialect of the lite edition of the Oracle database: Oracle SQL without the NOWAIT lock.
 */
public class OLiteSQLBuilderImpl extends OracleSQLBuilderImpl
{
  private static SQLBuilder mOLiteInterface;

  public static synchronized SQLBuilder getInterface()
  {
    if (mOLiteInterface == null)
    {
      mOLiteInterface = new OLiteSQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(mOLiteInterface.getVersion());
    }
    return mOLiteInterface;
  }

  public String getVersion()
  {
    return "OLite SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "OLite";
  }

  protected String getSqlVariantLockTrailer()
  {
    return "FOR UPDATE";
  }
}
