package oracle.jbo.common;

/**
 * The base of row sets: their name.
 */
public class RowSetHelper
{
  private String mName;

  protected RowSetHelper()
  {
  }

  public String getName()
  {
    return mName;
  }

  protected void setName(String name)
  {
    mName = name;
  }
}
