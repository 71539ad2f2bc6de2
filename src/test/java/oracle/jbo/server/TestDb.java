package oracle.jbo.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A fresh in-memory H2 database per call of create, with the tables the tests use.
 */
class TestDb
{
  private static int sCount;

  static final String[] TABLES = {
    "CREATE TABLE DEPT (DEPTNO NUMBER(2) PRIMARY KEY, DNAME VARCHAR2(14), LOC VARCHAR2(13))",
    "CREATE TABLE ORD (ORDNO NUMBER(6) PRIMARY KEY, CUST VARCHAR2(20), KIND CHAR(1), NOTE VARCHAR2(20))",
    "CREATE TABLE ITEM (ORDNO NUMBER(6), LINENO NUMBER(3), QTY NUMBER(5), PRICE NUMBER(8,2), PRIMARY KEY (ORDNO, LINENO))",
    "CREATE TABLE CUST (NAME VARCHAR2(20))",
    "INSERT INTO CUST VALUES ('ACME')",
    "INSERT INTO CUST VALUES ('INITECH')"};

  /**
   * A new database in the H2 mode given (Oracle, MSSQLServer, Regular); its URL.
   */
  static String create(String mode) throws Exception
  {
    String url = "jdbc:h2:mem:db" + (++sCount) + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
    exec(url, TABLES);
    return url;
  }

  static void exec(String url, String... sql) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement())
    {
      for (String q : sql)
        s.execute(q);
    }
  }

  /**
   * The first column of the first row of a query, read on a connection of its own.
   */
  static Object query(String url, String sql) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery(sql))
    {
      return rs.next() ? rs.getObject(1) : null;
    }
  }

  static DBTransactionImpl txn(String url)
  {
    return DatabaseTransactionFactory.getFactory().create(url, "sa", "");
  }
}
