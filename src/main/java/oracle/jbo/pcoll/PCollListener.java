package oracle.jbo.pcoll;

/**
 * The owner of a persistent collection's elements: it gives ids to new elements and is told
 * before an element is written and after one is read back.
 */
public interface PCollListener
{
  long getNextObjId();

  void beforePassivateElement(PCollection coll, PCollPersistable elem);

  void afterActivateElement(PCollection coll, PCollPersistable elem);
}
