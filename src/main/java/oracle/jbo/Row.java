package oracle.jbo;

/**
 * A row of attribute values, read and written by attribute index or name.
 */
public interface Row
{
  Object getAttribute(int index);

  Object getAttribute(String name);

  void setAttribute(int index, Object value);

  void setAttribute(String name, Object value);

  Key getKey();

  /**
   * The attributes of the row.
   */
  StructureDef getStructureDef();

  /**
   * Removes the row; it is deleted from the database when the transaction is posted.
   */
  void remove();

  /**
   * Takes the row out of its row sets without removing it; the row is dead afterwards.
   */
  void removeFromCollection();

  /**
   * Takes the row out of its row sets without removing it; it may be inserted again.
   */
  void removeAndRetain();

  /**
   * Sets whether the row is new (0) or initialized (-1), its state before its first change.
   */
  void setNewRowState(byte state);
}
