package oracle.jbo;

/**
 * Walks rows forward.
 */
public interface RowIterator
{
  boolean hasNext();

  Row next();
}
