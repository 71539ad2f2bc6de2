/*
 * Round-trips view object changes in the .NET DataSet DiffGram format. One transaction modifies,
 * deletes and inserts orders and DotNetXmlDocumentWriter writes them out; DotNetXmlDocumentReader
 * then applies that output, or a DiffGram written by hand as a .NET client would, together with
 * the inline XSD for OrdSet, to an application module whose commit reaches the database. Reading
 * also covers a missing row, a schema without the Cust column, and a row element name cleared from
 * the definition.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.common.DataDocument;
import oracle.jbo.common.JboXMLUtil;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DotNetXmlTest
{
  /**
   * Inline XSD describing an OrdSet of OrdView rows with Ordno and Cust; Kind is not declared
   * although the writer outputs it.
   */
  private static final String SCHEMA =
    "<xs:schema id='OrdSet' xmlns:xs='http://www.w3.org/2001/XMLSchema' "
    + "xmlns:msdata='urn:schemas-microsoft-com:xml-msdata'><xs:element name='OrdSet' msdata:IsDataSet='true'>"
    + "<xs:complexType><xs:choice maxOccurs='unbounded'><xs:element name='OrdView'><xs:complexType><xs:sequence>"
    + "<xs:element name='Ordno' type='xs:int'/><xs:element name='Cust' type='xs:string'/></xs:sequence>"
    + "</xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>";

  private String mUrl;

  @Before
  public void setUp() throws Exception
  {
    // Each test gets a fresh database with three orders.
    mUrl = TestDb.create("Oracle");
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'INITECH', 'N', NULL)",
                "INSERT INTO ORD VALUES (3, 'ACME', 'N', NULL)");
  }

  /**
   * The DiffGram of order 1 modified, order 2 deleted and order 4 inserted, in a transaction of
   * its own, rolled back then.
   */
  private String writeChanges()
  {
    DBTransactionImpl txn = TestDb.txn(mUrl);
    ViewObjectImpl ords = (ViewObjectImpl) txn.createViewObject("model.OrdView");
    ords.executeQuery();
    ords.first().setAttribute("Cust", "INITECH");
    ords.next().remove();
    Row n = ords.createRow();
    n.setAttribute("Ordno", 4);
    n.setAttribute("Cust", "ACME");
    // insertRow places the new row at the current position, which after the removal puts order 4
    // before order 3 in the output.
    ords.insertRow(n);
    DataDocument doc = new DataDocument("OrdSet");
    doc.addViewObject(ords);
    // Written while the changes are pending, so the rows still carry their modified, inserted or
    // deleted state.
    Document d = new DotNetXmlDocumentWriter().writeDataDocument(doc);
    // Rolled back so the table still holds the seed rows for the readers to change.
    txn.rollback();
    // Returned as text so tests can edit it with string replacement before parsing it again.
    return JboXMLUtil.streamXMLNodeToString(d.getDocumentElement());
  }

  @Test
  public void writesInsertedModifiedAndDeletedRowsAsDiffGram()
  {
    // each id is the tag and the row order
    String xml = writeChanges().replaceAll(" xmlns:\\w+=\"[^\"]*\"", "")
      .replaceAll("id=\"OrdView(\\d+)\" msdata:rowOrder=\"\\1\"", "id");
    // Rows in data order: modified 1, inserted 4, untouched 3; the before block keeps the original
    // values of modified row 1 and deleted row 2, which appears only there.
    assertEquals("<diffgr:diffgram><OrdSet>"
                 + "<OrdView diffgr:hasChanges=\"modified\" diffgr:id><Ordno>1</Ordno><Cust>INITECH</Cust>"
                 + "<Kind>N</Kind></OrdView><OrdView diffgr:hasChanges=\"inserted\" diffgr:id><Ordno>4</Ordno>"
                 + "<Cust>ACME</Cust><Kind>N</Kind></OrdView>"
                 + "<OrdView diffgr:id><Ordno>3</Ordno><Cust>ACME</Cust><Kind>N</Kind></OrdView></OrdSet>"
                 + "<diffgr:before><OrdView diffgr:id><Ordno>1</Ordno><Cust>ACME</Cust><Kind>N</Kind></OrdView>"
                 + "<OrdView diffgr:id><Ordno>2</Ordno><Cust>INITECH</Cust><Kind>N</Kind></OrdView>"
                 + "</diffgr:before></diffgr:diffgram>", xml);
  }

  @Test
  public void readsDiffGramIntoApplicationModule() throws Exception
  {
    String diffgram = writeChanges();
    // only the insert: no diffgr:before
    String inserts = diffgram.replace(" diffgr:hasChanges=\"modified\"", "")
      .replaceAll("<diffgr:before>.*</diffgr:before>", "");
    ApplicationModule am = TestDb.txn(mUrl).createApplicationModule("I", "model.OrdModule");
    // Unmarked rows are left as they are, so only order 4 joins the three in the table, giving
    // four rows.
    new DotNetXmlDocumentReader(parse(SCHEMA + inserts)).readDataDocument(am);
    assertEquals(4, am.findViewObject("Ords").getRowCount());

    DBTransactionImpl txn = TestDb.txn(mUrl);
    am = txn.createApplicationModule("M", "model.OrdModule");
    // The full DiffGram touches one view object, so one row set iterator is returned.
    DataDocument read = new DotNetXmlDocumentReader(parse(SCHEMA + diffgram)).readDataDocument(am);
    assertEquals(1, read.getAllRowSetIterators().size());
    // Commit applies the modify, delete and insert to the table.
    txn.commit();
    assertEquals("INITECH", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 1"));
    // The deleted row no longer exists, so the query finds nothing.
    assertNull(TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 2"));
    assertEquals("ACME", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 4"));

    // a modified row that is not there: the view object is left out
    String missing = diffgram.replace("<Ordno>1</Ordno>", "<Ordno>9</Ordno>");
    am = TestDb.txn(mUrl).createApplicationModule("N", "model.OrdModule");
    // Reading does not fail; the returned document just lists no row set.
    assertTrue(new DotNetXmlDocumentReader(parse(SCHEMA + missing)).readDataDocument(am).getAllRowSetIterators()
               .isEmpty());
    try
    {
      // Fails already in the constructor, while reading the schema, with an
      // IllegalArgumentException as cause.
      new DotNetXmlDocumentReader(parse(SCHEMA.replace(" name='Cust'", "") + diffgram));
      fail();
    }
    catch (JboException e)
    {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  @Test
  public void appliesDiffGramOfDotNetClient() throws Exception
  {
    // Written as a .NET client sends it: single-quoted attributes, rowOrder counted from 0, and no
    // Kind element.
    String diffgram = "<diffgr:diffgram xmlns:msdata='urn:schemas-microsoft-com:xml-msdata' "
      + "xmlns:diffgr='urn:schemas-microsoft-com:xml-diffgram-v1'><OrdSet>"
      + "<OrdView diffgr:id='OrdView1' msdata:rowOrder='0' diffgr:hasChanges='modified'><Ordno>1</Ordno>"
      + "<Cust>INITECH</Cust></OrdView><OrdView diffgr:id='OrdView3' msdata:rowOrder='2' diffgr:hasChanges='inserted'>"
      + "<Ordno>4</Ordno><Cust>ACME</Cust></OrdView></OrdSet><diffgr:before>"
      + "<OrdView diffgr:id='OrdView1' msdata:rowOrder='0'><Ordno>1</Ordno><Cust>ACME</Cust></OrdView>"
      + "<OrdView diffgr:id='OrdView2' msdata:rowOrder='1'><Ordno>2</Ordno><Cust>INITECH</Cust></OrdView>"
      + "</diffgr:before></diffgr:diffgram>";
    DBTransactionImpl txn = TestDb.txn(mUrl);
    ApplicationModule am = txn.createApplicationModule("M", "model.OrdModule");
    // The missing Kind element does not stop the read or the commit.
    new DotNetXmlDocumentReader(parse(SCHEMA + diffgram)).readDataDocument(am);
    txn.commit();
    assertEquals("INITECH", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 1"));
    assertNull(TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 2"));
    assertEquals("ACME", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 4"));
  }

  @Test
  public void readsDiffGramWrittenInEarlierRun() throws Exception
  {
    String diffgram = writeChanges();
    // as after a restart: no writer has named the definition's rows
    ViewDefImpl.findDefObject("model.OrdView").setProperty("XML_ROW_ELEMENT", null);
    DBTransactionImpl txn = TestDb.txn(mUrl);
    ApplicationModule am = txn.createApplicationModule("M", "model.OrdModule");
    // The reader still matches the OrdView rows although the property was cleared.
    new DotNetXmlDocumentReader(parse(SCHEMA + diffgram)).readDataDocument(am);
    txn.commit();
    assertEquals("ACME", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 4"));
    // After reading, the default row set still writes its rows as OrdViewRow, not as the
    // DiffGram's OrdView.
    Node rows = ((ViewObjectImpl) am.findViewObject("Ords")).getDefaultRowSet().writeXML(0, 0);
    assertEquals("OrdViewRow", rows.getFirstChild().getNodeName());
  }

  private static Document parse(String body)
  {
    // The schema and the DiffGram are two top-level elements, so a root wraps them into one
    // document.
    return JboXMLUtil.convertStringToElement("<root>" + body + "</root>").getOwnerDocument();
  }
}
