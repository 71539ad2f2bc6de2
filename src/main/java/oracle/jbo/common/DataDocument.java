package oracle.jbo.common;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.server.ViewObjectImpl;
import oracle.svcmsg.DataRow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named set of row-set iterators, written and read as one document with the criteria it holds
 * (the rows' own attributes, all rows). Its changed rows are those that have left the row sets:
 * the rows of each view's entities that are deleted in the transaction, with their original
 * values.
 */
public class DataDocument
{
  private final String mName;
  private final Criteria mCriteria = new XmlInterfaceCriteria(0, null, 0);
  private final LinkedHashMap mRowSetIterators = new LinkedHashMap();

  public DataDocument(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  public Criteria getCriteria()
  {
    return mCriteria;
  }

  /**
   * Adds the view object under its name.
   */
  public void addViewObject(ViewObject vo)
  {
    mRowSetIterators.put(vo.getName(), vo);
  }

  public Collection getAllRowSetIterators()
  {
    return mRowSetIterators.values();
  }

  /**
   * The names of the row sets that have deleted rows.
   */
  public String[] getChangedRowSetNames()
  {
    java.util.ArrayList names = new java.util.ArrayList();
    for (java.util.Iterator i = mRowSetIterators.keySet().iterator(); i.hasNext();)
    {
      String name = (String) i.next();
      if (!getChangedRowsForRowSet(name).isEmpty())
        names.add(name);
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  public String getElementTagNameForRowSet(String name)
  {
    return viewObject(name).getViewDef().getXMLRowElementTag();
  }

  /**
   * The deleted rows of the row set, as DataRows.
   */
  public List getChangedRowsForRowSet(String name)
  {
    return viewObject(name).getDeletedDataRows();
  }

  public Object getDataRowId(DataRow row)
  {
    return row.getHandle();
  }

  /**
   * Appends to node an element for each attribute of the row that has a value, holding the value
   * as text.
   */
  public void writeDataRowToXmlNode(XmlOutput writer, Element node, DataRow row)
  {
    Document doc = node.getOwnerDocument();
    String[] names = row.getAttributeNames();
    Object[] values = row.getAttributeValues();
    for (int i = 0; i < names.length; i++)
    {
      if (values[i] == null)
        continue;
      Element elem = doc.createElement(names[i]);
      elem.appendChild(doc.createTextNode(values[i].toString()));
      node.appendChild(elem);
    }
  }

  private ViewObjectImpl viewObject(String name)
  {
    return ViewObjectImpl.getImplObject((RowSetIterator) mRowSetIterators.get(name)).getRowSetImpl()
                         .getViewObjectImpl();
  }
}
