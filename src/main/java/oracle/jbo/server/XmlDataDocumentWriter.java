package oracle.jbo.server;

import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Writes view objects, row sets and rows into an XML document: a subclass makes the node of each
 * object, which the object then fills with its parts (a row set with its rows, a view object with
 * its default row set's rows).
 */
public abstract class XmlDataDocumentWriter implements XmlOutput
{
  private final Document mDocument;

  protected XmlDataDocumentWriter(Document document)
  {
    mDocument = document;
  }

  public Document getXMLDocument()
  {
    return mDocument;
  }

  public Node writeObject(XmlSerializable obj, Criteria criteria)
  {
    Node node;
    if (obj instanceof ViewObjectImpl)
      node = createViewObjectNode((ViewObjectImpl) obj);
    else if (obj instanceof RowSetImpl)
      node = createRowSetNode((RowSetImpl) obj);
    else
      node = createRowNode((RowImpl) obj);
    obj.writeAsXml(this, node, criteria);
    return node;
  }

  protected abstract Node createViewObjectNode(ViewObjectImpl vo);

  protected abstract Node createRowSetNode(RowSetImpl rs);

  protected abstract Node createRowNode(RowImpl row);
}
