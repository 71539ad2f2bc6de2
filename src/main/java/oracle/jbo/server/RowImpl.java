package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.util.Hashtable;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;
import oracle.jbo.StructureDef;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A row that writes itself as XML: one element per attribute with a value, holding the value as
 * text; an accessor attribute holds the element of its row set, down to the depth asked for
 * (a negative depth: all levels).
 */
public abstract class RowImpl implements Row, XmlSerializable
{
  public abstract StructureDef getStructureDef();

  /**
   * The tag of this row's element.
   */
  abstract String getXMLElementTag();

  public String getElementTagName()
  {
    return getXMLElementTag();
  }

  /**
   * Appends below node an element for each attribute with a value, but for accessors.
   */
  public void writeAsXml(XmlOutput output, Node node, Criteria criteria)
  {
    AttributeDef[] attrs = getStructureDef().getAttributeDefs();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getAttributeKind() != AttributeDef.ATTR_ASSOCIATED_ROWITERATOR)
        appendValue(node, attrs[i].getName(), getAttribute(i));
    }
  }

  /**
   * Appends to node an element of that name holding the value as text, unless the value is null.
   */
  static void appendValue(Node node, String name, Object value)
  {
    if (value == null)
      return;
    Document doc = node.getOwnerDocument();
    Element elem = doc.createElement(name);
    elem.appendChild(doc.createTextNode(value.toString()));
    node.appendChild(elem);
  }

  void appendXMLElementNodes(Document doc, Node rowNode, int depth, long rowOptions,
                             HashMap attributeMap, ViewAttributeDefImpl[] attrs)
  {
    for (int i = 0; i < attrs.length; i++)
    {
      ViewAttributeDefImpl attr = attrs[i];
      Object value = getAttribute(attr.getIndex());
      if (value == null)
        continue;
      Element elem = doc.createElement(attr.getName());
      if (value instanceof RowSetImpl)
      {
        if (depth == 0)
          continue;
        ((RowSetImpl) value).getXMLElementNode(doc, elem, depth < 0 ? depth : depth - 1, rowOptions,
                                                attributeMap);
        if (!elem.hasChildNodes())
          continue;
      }
      else
        elem.appendChild(doc.createTextNode(value.toString()));
      rowNode.appendChild(elem);
    }
  }

  /**
   * Prints the DTD declarations of this row's element and its attributes' elements that
   * elementTable does not hold yet; returns the row element's name.
   */
  String printXMLDefinition(Hashtable elementTable, PrintWriter out, int depth)
  {
    String tag = getXMLElementTag();
    if (elementTable.containsKey(tag))
      return tag;
    elementTable.put(tag, tag);
    AttributeDef[] attrs = getStructureDef().getAttributeDefs();
    StringBuffer children = new StringBuffer();
    for (int i = 0; i < attrs.length; i++)
    {
      String name = attrs[i].getName();
      children.append(i > 0 ? ", " : "").append(name).append('?');
      Object value = attrs[i].getAttributeKind() == AttributeDef.ATTR_ASSOCIATED_ROWITERATOR && depth != 0
                     ? getAttribute(i) : null;
      if (value instanceof RowSetImpl)
      {
        String rowTag = ((RowSetImpl) value).printXMLDefinition(elementTable, out, depth - 1);
        out.println("<!ELEMENT " + name + " (" + (rowTag == null ? "#PCDATA" : rowTag + "*") + ")>");
      }
      else if (!elementTable.containsKey(name))
        out.println("<!ELEMENT " + name + " (#PCDATA)>");
      elementTable.put(name, name);
    }
    out.println("<!ELEMENT " + tag + " (" + children + ")>");
    return tag;
  }
}
