package oracle.jbo;

import com.sun.java.util.collections.HashMap;

import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An object that writes itself as an XML element and reads itself back from one, optionally
 * through an XSL stylesheet.
 */
public interface XMLInterface
{
  /** Writes this object to the given depth of its children; options select the rows. */
  Node writeXML(int depth, long options);

  /** Writes this object with the attributes the map names for each definition. */
  Node writeXML(long options, HashMap attrMap);

  /** As writeXML(int, long), the result transformed by the stylesheet. */
  Node writeXML(int depth, long options, XSLStylesheet xslt);

  /** As writeXML(long, HashMap), the result transformed by the stylesheet. */
  Node writeXML(long options, HashMap attrMap, XSLStylesheet xslt);

  /** Reads this object from the element, to the given depth of its children. */
  void readXML(Element elem, int depth);

  /** As readXML(Element, int), the element first transformed by the stylesheet. */
  void readXML(Element elem, int depth, XSLStylesheet xslt);
}
