package oracle.jbo.pcoll;

/**
 * The store of the persistent collections of a PCollManager: one row per written element or node,
 * keyed by collection id and persistent id, with the id of its parent node, the keys of the
 * entity rows it refers to and its serialized bytes. The manager loads the implementation by
 * class name and hands itself over through init.
 */
public interface PersistManager
{
  void init(PCollManager mgr);

  /**
   * Makes sure the manager's data table, its sequence and the control table exist, creating them
   * when missing.
   */
  void createTables();

  /**
   * The next value of the manager's sequence, the first of a block of the sequence's increment.
   */
  long nextSequenceValue();

  /**
   * The highest persistent id stored in the collection, 0 for none.
   */
  long getMaxId(int collId);

  /**
   * {PCollKeyInfo[], InputStream of the bytes} of the row, with its parent id put in
   * parentOut[0]; null when there is no such row.
   */
  Object[] retrieve(long id, int collId, boolean removeAfterRead, long[] parentOut);

  void insert(long id, long parentId, int collId, PCollKeyInfo[] keys, byte[] data);

  void update(long id, long parentId, int collId, PCollKeyInfo[] keys, byte[] data);

  void delete(long id, int collId);

  void changeParent(long id, long newParentId, int collId);

  /**
   * Deletes every row of the collection.
   */
  void deleteAll(int collId);

  void commit();
}
