package oracle.jbo.common;

/**
 * Keeps the server objects that a remote client names by id.
 */
public interface ObjectMarshaller
{
  /**
   * The object kept under id, or null when there is none of that class.
   */
  Object getObject(Integer id, Class cls);
}
