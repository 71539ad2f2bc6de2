/*
 * Checks that a view row set turns into XML and back against an in-memory H2 database in Oracle
 * mode. Order rows are written with their item rows nested inside, and the output is shaped by
 * depth, range, an attribute map or an XSL stylesheet. The written tree is then edited as DOM and
 * read back, so a commit reaches the tables. A second test sends XML whose second row holds a
 * value the attribute refuses: readXML raises, and only the first row is posted. TestDb gives each
 * test a fresh database and its own transaction.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.ReadXMLException;
import oracle.jbo.common.JboXMLUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.junit.Test;
import org.w3c.dom.Element;

public class RowSetXmlTest
{
  @Test
  public void rowSetIsWrittenAsXmlAndReadBack() throws Exception
  {
    String url = TestDb.create("Oracle");
    TestDb.exec(url, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'INITECH', 'N', NULL)",
                "INSERT INTO ITEM VALUES (1, 1, 5, 2.50)", "INSERT INTO ITEM VALUES (1, 2, 1, 10)",
                "INSERT INTO ITEM VALUES (2, 1, 7, 1)");
    DBTransactionImpl txn = TestDb.txn(url);
    ViewRowSetImpl rs = ((ViewObjectImpl) txn.createApplicationModule("M", "model.OrdModule")
                         .findViewObject("Ords")).getDefaultRowSet();
    rs.executeQuery();
    // The private iterator list is read by reflection so its size can be compared before and after
    // writeXML.
    java.lang.reflect.Field iterators = ViewRowSetImpl.class.getDeclaredField("mIterators");
    iterators.setAccessible(true);
    int open = ((java.util.List) iterators.get(rs)).size();
    // With -1 as first argument the element holds both orders and all three items nested under
    // them.
    Element all = (Element) rs.writeXML(-1, 0);
    // the walk's own iterator is closed after it
    assertEquals(open, ((java.util.List) iterators.get(rs)).size());
    assertEquals("OrdView", all.getTagName());
    assertEquals(2, all.getElementsByTagName("OrdViewRow").getLength());
    assertEquals(3, all.getElementsByTagName("ItemViewRow").getLength());
    // With a range size of 1 and a first argument of 0, only order 1 is written and it has no
    // Items element; NOTE is NULL and so gets no element at all.
    rs.setRangeSize(1);
    assertEquals("<OrdView><OrdViewRow><Ordno>1</Ordno><Cust>ACME</Cust><Kind>N</Kind></OrdViewRow></OrdView>",
                 str(rs.writeXML(0, 1)));

    // Keys can be a full definition name or a short one, and each lists the attributes to write;
    // naming Items brings detail rows in even at depth 0, each showing only Lineno.
    HashMap map = new HashMap();
    map.put("model.OrdView", new String[]{"Ordno", "Items"});
    map.put("ItemView", new String[]{"Lineno"});
    assertEquals("<OrdView><OrdViewRow><Ordno>1</Ordno><Items><ItemViewRow><Lineno>1</Lineno></ItemViewRow>"
                 + "<ItemViewRow><Lineno>2</Lineno></ItemViewRow></Items></OrdViewRow><OrdViewRow><Ordno>2</Ordno>"
                 + "<Items><ItemViewRow><Lineno>1</Lineno></ItemViewRow></Items></OrdViewRow></OrdView>",
                 str(rs.writeXML(0, map)));
    // The stylesheet is parsed from a string, and writeXML returns the transformed output: one id
    // per OrdViewRow, holding its Ordno.
    XSLStylesheet xsl = new XSLStylesheet((XMLDocument) JboXMLUtil.convertStringToElement(
      "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
      + "<ids><xsl:for-each select='//OrdViewRow'><id><xsl:value-of select='Ordno'/></id></xsl:for-each></ids>"
      + "</xsl:template></xsl:stylesheet>").getOwnerDocument(), null);
    assertEquals("<ids><id>1</id><id>2</id></ids>", str(rs.writeXML(0, 0, xsl)));

    // change order 1 and its first item; add order 3, with an item, as a copy of order 2
    Element ord1 = (Element) all.getElementsByTagName("OrdViewRow").item(0);
    ord1.getElementsByTagName("Cust").item(0).setTextContent("INITECH");
    ord1.getElementsByTagName("Qty").item(0).setTextContent("9");
    // A deep clone copies order 2's item too: Ordno item(0) is the order's key and item(1) is the
    // Ordno inside its one item row, so both are set to 3.
    Element ord3 = (Element) all.getElementsByTagName("OrdViewRow").item(1).cloneNode(true);
    ord3.getElementsByTagName("Ordno").item(0).setTextContent("3");
    ord3.getElementsByTagName("Ordno").item(1).setTextContent("3");
    all.appendChild(ord3);
    // The expected results are three rows, then, after commit, order 1's new customer and Qty 9,
    // plus order 3 with an item of Qty 7 copied from order 2.
    rs.readXML(all, 1);
    assertEquals(3, rs.getRowCount());
    txn.commit();
    assertEquals("INITECH", TestDb.query(url, "SELECT CUST FROM ORD WHERE ORDNO = 1"));
    assertEquals(9, ((Number) TestDb.query(url, "SELECT QTY FROM ITEM WHERE ORDNO = 1 AND LINENO = 1")).intValue());
    assertEquals("INITECH", TestDb.query(url, "SELECT CUST FROM ORD WHERE ORDNO = 3"));
    assertEquals(7, ((Number) TestDb.query(url, "SELECT QTY FROM ITEM WHERE ORDNO = 3 AND LINENO = 1")).intValue());

    // A non-numeric Qty makes the same read fail; its second error parameter names the attribute.
    ord1.getElementsByTagName("Qty").item(0).setTextContent("many");
    try
    {
      rs.readXML(all, 1);
      fail();
    }
    catch (ReadXMLException e)
    {
      assertEquals("25027", e.getErrorCode());
      assertEquals("Qty", e.getErrorParameters()[1]);
    }
  }

  @Test
  public void rowWithValueNotTakenIsNotPosted() throws Exception
  {
    String url = TestDb.create("Oracle");
    DBTransactionImpl txn = TestDb.txn(url);
    ViewRowSetImpl rs = ((ViewObjectImpl) txn.createViewObject("model.ItemView")).getDefaultRowSet();
    try
    {
      // Row 1 holds a valid Qty and row 2's "lots" is refused, so readXML throws only after row 1
      // has been taken.
      rs.readXML(JboXMLUtil.convertStringToElement("<ItemView><ItemViewRow><Ordno>1</Ordno><Lineno>1</Lineno>"
        + "<Qty>5</Qty></ItemViewRow><ItemViewRow><Ordno>1</Ordno><Lineno>2</Lineno><Qty>lots</Qty></ItemViewRow>"
        + "</ItemView>"), 0);
      fail();
    }
    catch (ReadXMLException e)
    {
      assertEquals("25027", e.getErrorCode());
    }
    // Committing after the failed read posts just the first row, so ITEM counts 1.
    txn.commit();
    assertEquals(1, ((Number) TestDb.query(url, "SELECT COUNT(*) FROM ITEM")).intValue());
  }

  private static String str(Object node)
  {
    return JboXMLUtil.streamXMLNodeToString((org.w3c.dom.Node) node);
  }
}
