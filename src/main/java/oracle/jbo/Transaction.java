package oracle.jbo;

/**
 * The client's view of a database transaction.
 */
public interface Transaction
{
  /** No locking. */
  int LOCK_NONE = 0;
  /** A row is locked in the database when it is first changed. */
  int LOCK_PESSIMISTIC = 1;
  /** A row is locked when it is posted, and it must then still hold the values read. */
  int LOCK_OPTIMISTIC = 2;
  /** As optimistic, but the change-indicator attributes of a row are compared. */
  int LOCK_OPTUPDATE = 3;

  void connect(String url, String user, String password);

  void disconnect();

  /**
   * Validates the changed rows, posts them, and commits the database transaction.
   */
  void commit();

  /**
   * Rolls back the database transaction and returns the rows to the state they had at its start.
   */
  void rollback();

  /**
   * Writes the changes to the database without committing them.
   */
  void postChanges();

  /**
   * Validates every row that needs it.
   */
  void validate();

  boolean isDirty();

  int getLockingMode();

  void setLockingMode(int mode);
}
