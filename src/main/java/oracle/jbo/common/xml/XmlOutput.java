package oracle.jbo.common.xml;

import org.w3c.dom.Node;

/**
 * Writes XmlSerializable objects as XML nodes.
 */
public interface XmlOutput
{
  /** The node written for the object as the criteria select. */
  Node writeObject(XmlSerializable obj, Criteria criteria);
}
