// Stand-in for oracle.sql.TIMESTAMP, a JDBC driver's timestamp value: a database timestamp built
// from a java.sql.Timestamp and handed back as one; equal by value.
package oracle.sql;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TIMESTAMP implements Serializable
{
  private final Timestamp mValue;

  public TIMESTAMP(Timestamp value)
  {
    mValue = (Timestamp) value.clone();
  }

  public Timestamp timestampValue() throws SQLException
  {
    return (Timestamp) mValue.clone();
  }

  public boolean equals(Object o)
  {
    return o instanceof TIMESTAMP && mValue.equals(((TIMESTAMP) o).mValue);
  }

  public int hashCode()
  {
    return mValue.hashCode();
  }
}
