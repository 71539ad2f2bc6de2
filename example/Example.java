/*
 * Creates the DEPT table over plain JDBC, then opens a framework transaction on the same database
 * and works through model.Dept. It inserts three rows, commits, changes row 20, removes row 30 and
 * commits again. It then prints the rows that the query of model.DeptView returns. The order
 * matters because each step works on the rows that the step before it left.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.server.AttributeListImpl;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.DatabaseTransactionFactory;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;

/**
 * Creates a table in an in-memory H2 database, loads the entity definition model.Dept from
 * model/Dept.xml, creates and commits rows, finds, updates and removes one by key, and lists
 * the rows through the view object model.DeptView.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the JDBC connection below is
    // closed, so the table still exists when the transaction connects. MODE=Oracle lets H2 accept
    // NUMBER and VARCHAR2.
    String url = "jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE DEPT (DEPTNO NUMBER(2) PRIMARY KEY, DNAME VARCHAR2(14), LOC VARCHAR2(13))");
    }
    System.out.println("Created table DEPT");

    DBTransaction txn = DatabaseTransactionFactory.getFactory().create(url, "sa", "");
    EntityDefImpl dept = EntityDefImpl.findDefObject("model.Dept");
    System.out.println("Loaded " + dept.getFullName() + " on table " + dept.getSource() + " with "
                       + dept.getAttributeCount() + " attributes");

    Object[][] rows = {{10, "ACCOUNTING", "NEW YORK"}, {20, "RESEARCH", "DALLAS"}, {30, "SALES", "CHICAGO"}};
    for (Object[] r : rows)
    {
      AttributeListImpl values = new AttributeListImpl(3);
      values.setAttribute("Deptno", r[0]);
      values.setAttribute("Dname", r[1]);
      values.setAttribute("Loc", r[2]);
      System.out.println("Created " + dept.createInstance2(txn, values));
    }
    txn.commit();
    System.out.println("Committed " + rows.length + " rows");

    // DEPTNO is the table's only primary key column, so the key holds one value.
    EntityImpl d20 = dept.findByPrimaryKey(txn, new Key(new Object[]{20}));
    System.out.println("Found by key 20: " + d20.getAttribute("Dname") + " in " + d20.getAttribute("Loc"));
    d20.setAttribute("Loc", "BOSTON");
    dept.findByPrimaryKey(txn, new Key(new Object[]{30})).remove();
    txn.commit();
    System.out.println("Updated 20 to BOSTON, removed 30, committed");

    ViewObject vo = txn.createViewObject("model.DeptView");
    vo.executeQuery();
    System.out.println("Rows of model.DeptView:");
    while (vo.hasNext())
    {
      Row row = vo.next();
      System.out.println("  " + row.getAttribute("Deptno") + " " + row.getAttribute("Dname") + " "
                         + row.getAttribute("Loc"));
    }
    txn.closeTransaction();
  }
}
