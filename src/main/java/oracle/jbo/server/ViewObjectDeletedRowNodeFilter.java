package oracle.jbo.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Accepts the before copies of a view object's rows that have no current row of the same
 * diffgr:id in the DiffGram: the deleted rows.
 */
class ViewObjectDeletedRowNodeFilter extends ViewObjectRowNodeFilter
{
  private final DotNetXmlDocumentReader mReader;

  ViewObjectDeletedRowNodeFilter(ViewObjectImpl vo, DotNetXmlDocumentReader reader)
  {
    super(vo);
    mReader = reader;
  }

  public short acceptNode(Node n)
  {
    if (super.acceptNode(n) != FILTER_ACCEPT)
      return FILTER_SKIP;
    String id = ((Element) n).getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");
    return mReader.findCurrentNodeById(n.getNodeName(), id) == null ? FILTER_ACCEPT : FILTER_SKIP;
  }
}
