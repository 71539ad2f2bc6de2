package oracle.jbo.common;

/**
 * Gathers rows to send to a remote client.
 */
public interface DataCollector
{
  /**
   * The rows, as the rows of the accessor at atIndex of travDef (null: the collector's own rows).
   */
  Object collectDataRows(AccTravDef travDef, int atIndex, boolean initializeObjects);

  /**
   * Whether only one row is gathered (for an accessor attribute).
   */
  boolean isForOneRow();
}
