package oracle.jbo.common;

import java.io.Serializable;

/**
 * An accessor traversal: the accessor attribute names that lead from the rows sent to a remote
 * client to the rows sent with them.
 */
public class AccTravDef implements Serializable
{
  private final String[] mAccessorNames;

  public AccTravDef(String[] accessorNames)
  {
    mAccessorNames = accessorNames;
  }
}
