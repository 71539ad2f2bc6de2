package oracle.jbo.server;

import java.util.Iterator;

import oracle.jbo.RowSetIterator;
import oracle.jbo.common.DataDocument;
import oracle.jbo.common.Diagnostic;
import oracle.svcmsg.DataRow;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *   Dot.net DiffGram XML document writer.				
 */

public class DotNetXmlDocumentWriter extends XmlDataDocumentWriter {
  /**
   * Prefixes are written literally into element and attribute names. They resolve only through the
   * xmlns attributes set in initDocument.
   */
  private static final String DIFFGRAM_PREFIX = "diffgr:";
  private static final String MSDATA_PREFIX = "msdata:";
  private static final String ID = "id";
  private static final String ROWORDER = "rowOrder";
  private static final String HASCHANGES = "hasChanges";
  private static final String MODIFIED = "modified";
  private static final String INSERTED = "inserted";

  private DocumentFragment mSchemaDoc;
  private DocumentFragment mCurrentFragment;
  private DocumentFragment mBeforeFragment;
  private DataDocument mDataDocument;


  /**
   * Creates a DotNetXmlDocumentWriter that writes to an empty XML DOM Document
   */
  public DotNetXmlDocumentWriter() {
    this(new XMLDocument());
  }

  /**
   * Creates a DotNetXmlDocumentWriter that appends to the specified XML Document.
   */
  public DotNetXmlDocumentWriter(Document document) {
    super(document);
    // Appends the diffgram root, so the given document must not already have a document element.
    initDocument();
  }

  /**
   * Writes a DataDocument to the XML document given as an argument to the constructor.
   *
   * This method will not write the XML document declaration line at the top of the XML document.
   * Calling toString() or writing the XML document to some stream will capture the XML document 
   * declaration.
   */
  public Document writeDataDocument(DataDocument dataDoc) {
    mDataDocument = dataDoc;
    dataDoc.getCriteria();

    // Write the current data
    for (Iterator i = dataDoc.getAllRowSetIterators().iterator();
         i.hasNext(); ) {
      // Rows reach mCurrentFragment because createRowSetNode returns it. The returned node is
      // only logged.
      Node node =
          writeObject(ViewObjectImpl.getImplObject((RowSetIterator)i.next()).getRowSetImpl(),
                      dataDoc.getCriteria());

      Diagnostic.println("Appending node to current fragment.." + node);
    }

    // Write the original data
    writeDeletedRowDiffgram(dataDoc);

    Element dataTable =
      getXMLDocument().createElement(dataDoc.getName());
    // Appending a fragment moves its children, so the fragment is empty afterwards.
    dataTable.appendChild(mCurrentFragment);
    getXMLDocument().getDocumentElement().appendChild(dataTable);

    // The before section is written only when a row needed one. For example, a document with only
    // inserts has no diffgr:before.
    if (mBeforeFragment.hasChildNodes()) {
      Element before =
        getXMLDocument().createElement("diffgr:before");
      before.appendChild(mBeforeFragment);
      getXMLDocument().getDocumentElement().appendChild(before);
    }

    return getXMLDocument();
  }


  protected Node createRowSetNode(RowSetImpl rs) {
    ViewRowSetImpl vrs = (ViewRowSetImpl)rs;

    ViewDefImpl viewDefImpl = vrs.getViewObjectImpl().getViewDef();
    // set the Tag name should be pushed up to ViewDefImpl
    if (viewDefImpl.getProperty("XML_ROW_ELEMENT") ==
        null) {
      viewDefImpl.setProperty("XML_ROW_ELEMENT",
                              viewDefImpl.getName());
    }
    // Root is document fragment of toplelevel nodes (the actual data table)
    return mCurrentFragment;
  }

  protected Node createViewObjectNode(ViewObjectImpl vo) {
    // Do nothing here, only navigate down the default rowset
    return createRowSetNode(vo.getDefaultRowSet());
  }

  /**
   * Creates an XML node that represents the row argument.
   * @param row The instance whose values will be written to an XML document.
   * @return An XML Node object representing the row argument.
   */
  protected Node createRowNode(RowImpl row) {
    ViewRowImpl vri = (ViewRowImpl)row;
    String hasChangesAttribute = null;
    Element rowElement =
      getXMLDocument().createElement(vri.getElementTagName());
    // The handle serves as both id suffix and row order. For example, definition "Emp" with handle
    // 7 gives diffgr:id="Emp7" and msdata:rowOrder="7".
    Integer rowOrderAttribute = (Integer)vri.getHandle();
    boolean needToWriteBeforeNode = false;

    // A deleted row gets a before copy but no hasChanges. Any other state gets neither.
    switch (vri.getViewRowState()) {
    case EntityImpl.STATUS_NEW:
      hasChangesAttribute = INSERTED;
      break;

    case EntityImpl.STATUS_MODIFIED:
      hasChangesAttribute = MODIFIED;
      needToWriteBeforeNode = true;
      break;

    case EntityImpl.STATUS_DELETED:
      needToWriteBeforeNode = true;
      break;
    }
    rowElement.setAttribute(DIFFGRAM_PREFIX + ID,
                            vri.getViewDef().getName() +
                            rowOrderAttribute.intValue());
    rowElement.setAttribute(MSDATA_PREFIX + ROWORDER,
                            rowOrderAttribute.toString());

    if (hasChangesAttribute != null)
      rowElement.setAttribute(DIFFGRAM_PREFIX + HASCHANGES,
                              hasChangesAttribute);

    if (needToWriteBeforeNode)
      writeBeforeElement(vri);

    return rowElement;
  }


  public DocumentFragment getBeforeDataFragment() {
    return mBeforeFragment;
  }


  public DocumentFragment getCurrentDataFragment() {
    return mCurrentFragment;
  }


  /** Writes all deleted Rows to a seperate DOM for deleted beforediffgram nodes.
   */
  protected void writeDeletedRowDiffgram(DataDocument dataDoc) {
    String rowSetNames[] = dataDoc.getChangedRowSetNames();

    for (int i = 0; i < rowSetNames.length; i++) {
      String tagName = dataDoc.getElementTagNameForRowSet(rowSetNames[i]);
      Iterator deletedRows =
          dataDoc.getChangedRowsForRowSet(rowSetNames[i]).iterator();

      while (deletedRows.hasNext()) {
        Element deletedElement =
          getXMLDocument().createElement(tagName);
        DataRow dr = (DataRow)deletedRows.next();
        Object drId = dataDoc.getDataRowId(dr);
        // Here the id prefix is the tag name. For example, tag "Emp" with row id 3 gives "Emp3".
        deletedElement.setAttribute(DIFFGRAM_PREFIX + ID,
                                    tagName + drId.toString());
        deletedElement.setAttribute(MSDATA_PREFIX + ROWORDER,
                                    drId.toString());
        dataDoc.writeDataRowToXmlNode(this, deletedElement, dr);
        this.mBeforeFragment.appendChild(deletedElement);
      }
    }
  }

  private void writeBeforeElement(ViewRowImpl vri) {
    Element beforeElement =
      getXMLDocument().createElement(vri.getElementTagName());
    Integer rowOrderAttribute = (Integer)vri.getHandle();

    beforeElement.setAttribute(DIFFGRAM_PREFIX + ID,
                               vri.getViewDef().getName() +
                               rowOrderAttribute.intValue());
    beforeElement.setAttribute(MSDATA_PREFIX + ROWORDER,
                               rowOrderAttribute.toString());

    vri.writeAsXml(this, beforeElement, mDataDocument.getCriteria(), EntityImpl.ORIGINAL_VERSION);
    this.mBeforeFragment.appendChild(beforeElement);
  }

  private void initDocument() {
    Document doc = getXMLDocument();
    // create the diffgram root node
    Element diffgram =
      doc.createElement("diffgr:diffgram");
    // Declared as plain attributes, so the prefixed names bind to these namespaces when
    // serialized.
    diffgram.setAttribute("xmlns:msdata", "urn:schemas-microsoft-com:xml-msdata");
    diffgram.setAttribute("xmlns:diffgr", "urn:schemas-microsoft-com:xml-diffgram-v1");

    doc.appendChild(diffgram);

    mCurrentFragment = getXMLDocument().createDocumentFragment();
    mBeforeFragment = getXMLDocument().createDocumentFragment();

  }

}
