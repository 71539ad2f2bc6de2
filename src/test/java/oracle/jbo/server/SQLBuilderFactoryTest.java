/*
 * Checks that SQLBuilderFactory resolves a null name, a dialect name or a full class name to a
 * builder class and returns one instance per dialect on repeated calls. It also checks that an
 * unknown class raises, and compares SQL Server statement pieces with the default Oracle builder.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SQLBuilderFactoryTest
{
  @Test
  public void createsEachDialectByNameAndCachesIt()
  {
    // A null name yields the Oracle builder, and "oracle" returns the same cached instance.
    SQLBuilder oracle = SQLBuilderFactory.create(null);
    assertSame(OracleSQLBuilderImpl.class, oracle.getClass());
    assertSame(oracle, SQLBuilderFactory.create(null));
    assertSame(oracle, SQLBuilderFactory.create("oracle"));
    String[] names = {"SQLServer", "SQL92", "DB2", "OLite"};
    Class[] classes = {SQLServerSQLBuilderImpl.class, SQL92SQLBuilderImpl.class,
                       DB2SQLBuilderImpl.class, OLiteSQLBuilderImpl.class};
    for (int i = 0; i < names.length; i++)
    {
      SQLBuilder sb = SQLBuilderFactory.create(names[i]);
      assertSame(classes[i], sb.getClass());
      assertEquals(names[i], sb.getDbType());
      assertSame(sb, SQLBuilderFactory.create(names[i]));
    }
    // A fully qualified class name and its short dialect name resolve to the same instance.
    assertSame(SQLBuilderFactory.create("SQL92"),
               SQLBuilderFactory.create("oracle.jbo.server.SQL92SQLBuilderImpl"));
  }

  @Test(expected = RuntimeException.class)
  public void unknownBuilderClassRaises()
  {
    SQLBuilderFactory.create("no.such.BuilderImpl");
  }

  @Test
  public void sqlServerDialectPieces()
  {
    SQLServerSQLBuilderImpl sb = (SQLServerSQLBuilderImpl) SQLBuilderFactory.create("SQLServer");
    // SQL Server locks with a WITH (HOLDLOCK) table hint, where the Oracle builder appends FOR
    // UPDATE NOWAIT instead.
    assertEquals("SELECT ID FROM T WITH (HOLDLOCK) WHERE ID=?", sb.buildLockStatement("ID", "T", "ID=?"));
    assertEquals("SELECT ID FROM T WHERE ID=? FOR UPDATE NOWAIT",
                 ((BaseSQLBuilderImpl) SQLBuilderFactory.create(null)).buildLockStatement("ID", "T", "ID=?"));
    assertEquals("select getdate()", sb.getDbTimeQuery());
    // The driver class follows the URL prefix, so the two SQL Server prefixes differ and an H2 URL
    // still gets H2's driver.
    assertEquals("com.microsoft.sqlserver.jdbc.SQLServerDriver", sb.getJDBCDriverClassName("jdbc:sqlserver://h"));
    assertEquals("com.microsoft.jdbc.sqlserver.SQLServerDriver", sb.getJDBCDriverClassName("jdbc:microsoft:sqlserver://h"));
    assertEquals("org.h2.Driver", sb.getJDBCDriverClassName("jdbc:h2:mem:x"));
    assertTrue(!sb.getSupportsAliasInUpdateStatements());
  }
}
