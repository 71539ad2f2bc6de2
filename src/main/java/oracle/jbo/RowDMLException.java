/*
 * A DMLException that also names the entity row that failed and its definition's full name; the
 * constructor records both through setEntityRow.
 */
package oracle.jbo;

import java.sql.SQLException;

/**
 * A failure of a database operation on one entity row, which it names.
 */
public class RowDMLException extends DMLException
{
  private Row mEntityRow;
  private String mEntityDefName;
  private int mEntityRowHandle;

  public RowDMLException(int operation, String message, SQLException cause, Row row, String defFullName)
  {
    super(operation, message, cause);
    setEntityRow(row, defFullName);
  }

  public void setEntityRow(Row row, String defFullName)
  {
    mEntityRow = row;
    mEntityDefName = defFullName;
  }

  public Row getEntityRow()
  {
    return mEntityRow;
  }

  public String getEntityDefName()
  {
    return mEntityDefName;
  }

  /**
   * The handle is not set by the constructor and stays 0 until this is called.
   */
  public void setEntityRowHandle(int handle)
  {
    mEntityRowHandle = handle;
  }

  public int getEntityRowHandle()
  {
    return mEntityRowHandle;
  }
}
