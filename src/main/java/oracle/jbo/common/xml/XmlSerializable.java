package oracle.jbo.common.xml;

import org.w3c.dom.Node;

/**
 * An object that an XmlOutput can write.
 */
public interface XmlSerializable
{
  /** The tag of the element that stands for this object. */
  String getElementTagName();

  /** Writes the parts of this object that the criteria select below the given node. */
  void writeAsXml(XmlOutput output, Node node, Criteria criteria);
}
