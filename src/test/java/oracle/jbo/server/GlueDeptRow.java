package oracle.jbo.server;

/**
 * A custom entity row class with typed accessors; it counts the calls of its accessors.
 */
public class GlueDeptRow extends EntityImpl
{
  static int sGets;
  static int sSets;

  public String getDname()
  {
    sGets++;
    return (String) getAttributeInternal(1);
  }

  public void setDname(String value)
  {
    sSets++;
    setAttributeInternal(1, value);
  }
}
