/*
 * Runs one create, find, update and remove cycle on the Dept entity under each SQL builder chosen
 * by the jbo.SQLBuilder system property, against H2 in the matching compatibility mode. It also
 * checks that passivated state round-trips through the SQL Server builder's table. The property is
 * cleared in finally, so later tests use the default builder.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import oracle.jbo.Key;

import org.junit.Test;

public class DialectTest
{
  /**
   * Creates, finds, locks, updates and removes a row through the builder in the H2 mode of its
   * database.
   */
  private static void runOn(String builder, String mode) throws Exception
  {
    // Set before the database and transaction are created so the transaction picks this builder.
    System.setProperty("jbo.SQLBuilder", builder);
    try
    {
      String url = TestDb.create(mode);
      DBTransactionImpl txn = TestDb.txn(url);
      // The builder reports the property value itself as its type.
      assertEquals(builder, txn.getSQLBuilder().getDbType());
      assertNotNull(txn.getCurrentDbTime());
      EntityDefImpl dept = EntityDefImpl.findDefObject("model.Dept");
      AttributeListImpl values = new AttributeListImpl(2);
      values.setAttribute("Deptno", 10);
      values.setAttribute("Dname", "A");
      dept.createInstance2(txn, values);
      txn.commit();
      // A second transaction, so the row has to be found in the database after the first commit.
      DBTransactionImpl other = TestDb.txn(url);
      EntityImpl d = dept.findByPrimaryKey(other, new Key(new Object[]{10}));
      d.setAttribute("Dname", "B");
      other.commit();
      assertEquals("B", TestDb.query(url, "SELECT DNAME FROM DEPT"));
      d.remove();
      other.commit();
      assertEquals(0, ((Number) TestDb.query(url, "SELECT COUNT(*) FROM DEPT")).intValue());
    }
    finally
    {
      System.clearProperty("jbo.SQLBuilder");
    }
  }

  @Test
  public void buildersRunOnTheirDatabases() throws Exception
  {
    runOn("SQL92", "Regular");
    runOn("SQLServer", "MSSQLServer");
  }

  @Test
  public void sqlServerBuilderPassivatesOnItsDatabase() throws Exception
  {
    System.setProperty("jbo.SQLBuilder", "SQLServer");
    try
    {
      String url = TestDb.create("MSSQLServer");
      ApplicationModuleImpl am = (ApplicationModuleImpl) TestDb.txn(url).getRootApplicationModule();
      // The value passivateState returns is what activateState takes, and the client bytes come
      // back unchanged.
      assertEquals("client", new String(am.activateState(am.passivateState("client".getBytes()), true)));
      // CONTENT of PS_TXN is created as a binary column on this dialect.
      assertEquals("BINARY VARYING", TestDb.query(url, "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
                                                  + " WHERE TABLE_NAME = 'PS_TXN' AND COLUMN_NAME = 'CONTENT'"));
    }
    finally
    {
      System.clearProperty("jbo.SQLBuilder");
    }
  }
}
