package oracle.jbo;

/**
 * Describes one attribute of a row structure.
 */
public interface AttributeDef
{
  /** Kinds of attribute. */
  byte ATTR_PERSISTENT = 0;
  byte ATTR_SQL_DERIVED = 1;
  byte ATTR_ASSOCIATED_ROW = 2;
  byte ATTR_TRANSIENT = 4;
  byte ATTR_ASSOCIATED_ROWITERATOR = 6;

  String getName();

  int getIndex();

  Class getJavaType();

  /**
   * One of the ATTR_ kinds; kind 0 is persisted in a column.
   */
  byte getAttributeKind();

  /**
   * The database column, or null for an attribute without one.
   */
  String getColumnName();
}
