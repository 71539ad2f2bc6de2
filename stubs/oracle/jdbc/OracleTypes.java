// Stand-in for oracle.jdbc.OracleTypes, a JDBC driver's type codes: the codes the type map names,
// with the values its comments give.
package oracle.jdbc;

public class OracleTypes
{
  public static final int BFILE = -13;
  public static final int REF = java.sql.Types.REF;
}
