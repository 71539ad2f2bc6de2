package oracle.jbo.pcoll;

/**
 * An element of a persistent collection that can be written to its store and read back: its
 * persistent id (0 until assigned), the id of the node that holds it, whether it has been
 * written, and whether it changed since.
 */
public interface PCollPersistable
{
  boolean canBePersisted();

  boolean getHasBeenPersisted();

  void setHasBeenPersisted(boolean hasBeenPersisted);

  boolean getPCollChanged();

  void setPCollChanged(boolean changed);

  long getPersistentId();

  void setPersistentId(long id);

  long getPCollParentId();

  void setPCollParentId(long id);
}
