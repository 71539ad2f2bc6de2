package oracle.jbo;

/**
 * Describes one attribute of a row structure.
 */
public interface AttributeDef
{
  String getName();

  int getIndex();

  Class getJavaType();

  /**
   * 0 for an attribute persisted in a column; other kinds are computed or accessor attributes.
   */
  byte getAttributeKind();

  /**
   * The database column, or null for an attribute without one.
   */
  String getColumnName();
}
