package oracle.jbo;

/**
 * The structure of rows: their attribute definitions.
 */
public interface StructureDef
{
  String getName();

  String getFullName();

  String getDefName();

  String getDefFullName();

  AttributeDef[] getAttributeDefs();

  int getAttributeCount();

  /**
   * The attribute of this name, or null.
   */
  AttributeDef lookupAttributeDef(String attrName);

  /**
   * The attribute of this name; NoDefException when there is none.
   */
  AttributeDef findAttributeDef(String attrName);

  AttributeDef getAttributeDef(int index);
}
