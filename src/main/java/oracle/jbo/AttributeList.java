package oracle.jbo;

/**
 * Attribute values by name, as they are handed to a new row.
 */
public interface AttributeList
{
  int getAttributeCount();

  String[] getAttributeNames();

  Object getAttribute(int index);

  Object getAttribute(String name);
}
