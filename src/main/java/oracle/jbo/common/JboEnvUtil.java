package oracle.jbo.common;

import java.util.List;

public class JboEnvUtil
{
  /**
   * Whether the framework runs inside the application server container, which sets the system
   * property oracle.oc4j.instancename.
   */
  public static boolean inOC4J()
  {
    return System.getProperty("oracle.oc4j.instancename") != null;
  }

  /**
   * Pads the list with nulls up to size; a longer list is left as it is.
   */
  public static void setSizeInArrayList(List list, int size)
  {
    while (list.size() < size)
      list.add(null);
  }
}
