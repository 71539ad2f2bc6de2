package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Reads rows from an XML document into view objects. A subclass finds a view object's row
 * elements, current and deleted, and the child element of an attribute in a state of a row
 * (0: its current values, 1: its values before the changes). A row element marked inserted
 * (diffgr:hasChanges) becomes a new row; one marked modified finds its row by its values before
 * the changes and gives it its current ones; a deleted row element's row is removed.
 */
public abstract class XmlDocumentReader
{
  private final Document mDocument;

  protected XmlDocumentReader(Document xmlDoc)
  {
    mDocument = xmlDoc;
  }

  public Document getXMLDocument()
  {
    return mDocument;
  }

  public abstract Element getChildElement(Element node, String name, int state);

  public abstract NodeIterator createRowNodeIterator(ViewObjectImpl vo, Node ref);

  /**
   * The deleted row elements, or null when the document has none.
   */
  public abstract NodeIterator createDeletedRowNodeIterator(ViewObjectImpl vo, Node ref);

  /**
   * Reads the view object's rows below ref into its default row set.
   */
  void readRows(ViewObjectImpl vo, Node ref)
  {
    ViewRowSetImpl rs = vo.getDefaultRowSet();
    NodeIterator rows = createRowNodeIterator(vo, ref);
    for (Node n = rows.nextNode(); n != null; n = rows.nextNode())
    {
      String changes = ((Element) n).getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "hasChanges");
      if ("inserted".equals(changes))
        vo.readXMLRow(rs, null, values(vo, (Element) n, 0));
      else if ("modified".equals(changes))
        vo.readXMLRow(rs, vo.findRowForXML(rs, values(vo, (Element) n, 1), true), values(vo, (Element) n, 0));
    }
    NodeIterator deleted = createDeletedRowNodeIterator(vo, ref);
    for (Node n = deleted == null ? null : deleted.nextNode(); n != null; n = deleted.nextNode())
      vo.findRowForXML(rs, values(vo, (Element) n, 0), true).remove();
  }

  /**
   * The text of each attribute's child element in the state, by attribute.
   */
  private HashMap values(ViewObjectImpl vo, Element node, int state)
  {
    HashMap values = new HashMap();
    ViewAttributeDefImpl[] attrs = vo.getViewAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
    {
      Element child = attrs[i].mViewLinkName == null ? getChildElement(node, attrs[i].getName(), state) : null;
      if (child != null)
        values.put(attrs[i], child.getTextContent());
    }
    return values;
  }
}
