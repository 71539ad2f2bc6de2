package oracle.jbo.server;

/**
 * Trace of the calls made on JDBC connections, on when the system property jbo.jdbc.trace is
 * "true"; each call is printed as a line on standard output.
 */
public class JDBCInteract
{
  public static boolean mDoTrace = Boolean.getBoolean("jbo.jdbc.trace");

  private static void trace(String call)
  {
    System.out.println("[JDBC] " + call);
  }

  public static void setAutoCommit(boolean autoCommit)
  {
    trace("conn.setAutoCommit(" + autoCommit + ")");
  }

  public static void commit()
  {
    trace("conn.commit()");
  }

  public static void rollback()
  {
    trace("conn.rollback()");
  }

  public static void closeConn()
  {
    trace("conn.close()");
  }
}
