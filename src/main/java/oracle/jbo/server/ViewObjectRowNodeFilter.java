package oracle.jbo.server;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Accepts the row elements of a view object: the elements named as DotNetXmlDocumentWriter names
 * them, after the property XML_ROW_ELEMENT, else after the definition.
 */
class ViewObjectRowNodeFilter implements NodeFilter
{
  private final String mTag;

  ViewObjectRowNodeFilter(ViewObjectImpl vo)
  {
    mTag = tag(vo.getViewDef());
  }

  static String tag(ViewDefImpl def)
  {
    String tag = def.getProperty("XML_ROW_ELEMENT");
    return tag != null ? tag : def.getName();
  }

  public short acceptNode(Node n)
  {
    return n.getNodeName().equals(mTag) ? FILTER_ACCEPT : FILTER_SKIP;
  }
}
