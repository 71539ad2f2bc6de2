package oracle.jbo.server;

/**
 * Told of the changes to the rows of an entity cache.
 */
public interface EntityListener
{
  void sourceChanged(EntityEvent event);
}
