package oracle.jbo.mom.xml;

import com.sun.java.util.collections.ArrayList;

import java.util.Vector;

import oracle.jbo.common.JBOClass;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of definition metadata XML. Settings are read from the element's attributes; an
 * absent or empty attribute reads as null (false for a boolean).
 */
public class DefElement
{
  private final Element mElement;

  public DefElement(Element element)
  {
    mElement = element;
  }

  public Element getElement()
  {
    return mElement;
  }

  public String getElementName()
  {
    return mElement.getTagName();
  }

  public String getNodeName()
  {
    return mElement.getNodeName();
  }

  public String readString(String name)
  {
    String value = mElement.getAttribute(name);
    return value.length() == 0 ? null : value;
  }

  public boolean readBoolean(String name)
  {
    return "true".equalsIgnoreCase(readString(name));
  }

  /**
   * The class the attribute names, or null when it names none.
   */
  public Class readClassName(String name)
  {
    String className = readString(name);
    return className == null ? null : JBOClass.findCustomClass(className, null);
  }

  /**
   * The Value of each Item child of the child element named name, or null when there is no such
   * child. Example: &lt;List&gt;&lt;Item Value="A"/&gt;&lt;Item Value="B"/&gt;&lt;/List&gt; gives [A, B].
   */
  public Vector readStringArray(String name)
  {
    ArrayList lists = getChildrenList(name);
    if (lists.size() == 0)
      return null;
    ArrayList items = ((DefElement) lists.get(0)).getChildrenList("Item");
    Vector values = new Vector(items.size());
    for (int i = 0; i < items.size(); i++)
      values.add(((DefElement) items.get(i)).readString("Value"));
    return values;
  }

  /**
   * The direct child elements with this tag; an empty list when there are none.
   */
  public ArrayList getChildrenList(String tag)
  {
    ArrayList list = new ArrayList();
    for (Node n = mElement.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && ((Element) n).getTagName().equals(tag))
        list.add(new DefElement((Element) n));
    }
    return list;
  }

  /**
   * The direct child elements of the family of tag, in document order; an empty list when there
   * are none. "Attribute" also gives CMPAttribute, AccessorAttribute and CustomAttribute elements,
   * and "ValidationBean" every tag ending with ValidationBean.
   */
  public ArrayList getSimilarChildrenList(String tag)
  {
    ArrayList list = new ArrayList();
    for (Node n = mElement.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && isSimilar(((Element) n).getTagName(), tag))
        list.add(new DefElement((Element) n));
    }
    return list;
  }

  private static boolean isSimilar(String name, String tag)
  {
    if (tag.equals("Attribute"))
      return name.equals("Attribute") || name.equals("CMPAttribute")
             || name.equals("AccessorAttribute") || name.equals("CustomAttribute");
    if (tag.equals("ValidationBean"))
      return name.endsWith("ValidationBean");
    return name.equals(tag);
  }
}
