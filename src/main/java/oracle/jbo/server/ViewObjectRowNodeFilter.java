package oracle.jbo.server;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Accepts the row elements of a view object: the elements named as its definition's row element.
 */
class ViewObjectRowNodeFilter implements NodeFilter
{
  private final String mTag;

  ViewObjectRowNodeFilter(ViewObjectImpl vo)
  {
    mTag = vo.getViewDef().getXMLRowElementTag();
  }

  public short acceptNode(Node n)
  {
    return n.getNodeName().equals(mTag) ? FILTER_ACCEPT : FILTER_SKIP;
  }
}
