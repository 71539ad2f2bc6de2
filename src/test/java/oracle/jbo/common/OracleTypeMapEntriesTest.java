/*
 * Checks what constructing OracleTypeMapEntries registers: JboTypeMap rows found by SQL type name,
 * SQL type id and Java class, and conversions TypeFactory uses between the Oracle TIMESTAMP, JDBC
 * Timestamp and Date, and strings. Lookups are static calls on JboTypeMap rather than on an
 * instance.
 */
package oracle.jbo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.TypeFactory;
import oracle.sql.TIMESTAMP;

import org.junit.Test;

public class OracleTypeMapEntriesTest
{
  @Test
  public void registersTypesAndConvertsTimestampsBothWays() throws Exception
  {
    // Constructed only for its registrations; the instance itself is discarded.
    new OracleTypeMapEntries();
    JboTypeMap varchar2 = JboTypeMap.findBySQLTypeName("VARCHAR2");
    assertEquals("java.lang.String", varchar2.getJavaTypeName());
    assertEquals(Types.VARCHAR, varchar2.getSQLTypeId());
    assertEquals(Types.VARCHAR, JboTypeMap.javaTypeToSQLTypeId("java.lang.String"));

    // Nine fractional digits show that the conversion keeps full nanosecond precision in both
    // directions.
    Timestamp ts = Timestamp.valueOf("2024-03-01 10:20:30.123456789");
    TIMESTAMP ora = (TIMESTAMP) TypeFactory.getInstance(TIMESTAMP.class, ts);
    assertEquals(new TIMESTAMP(ts), ora);
    assertEquals(ts, TypeFactory.getInstance(Timestamp.class, ora));
  }

  @Test
  public void firstRowRegisteredWinsAndUnknownJavaTypeIsOther()
  {
    // Where more than one row carries a SQL name or id, these lookups return the row registered
    // first.
    assertEquals("oracle.jbo.domain.Number",
                 JboTypeMap.findBySQLTypeName("NUMBER").getJavaTypeName());
    assertEquals("VARCHAR2", JboTypeMap.findBySQLTypeId(Types.VARCHAR).getSQLTypeName());
    // Long maps to FLOAT, not BIGINT.
    assertEquals(Types.FLOAT, JboTypeMap.javaTypeToSQLTypeId("java.lang.Long"));
    // A Java class with no row gives Types.OTHER rather than failing, while an unknown SQL name
    // gives null.
    assertEquals(Types.OTHER, JboTypeMap.javaTypeToSQLTypeId("java.util.UUID"));
    assertNull(JboTypeMap.findBySQLTypeName("NO SUCH TYPE"));
  }

  @Test
  public void otherPairsGoOnToTheBase()
  {
    OracleTypeMapEntries entries = new OracleTypeMapEntries();
    Object[] values = {"2024-03-01 10:20:30"};
    // id 200 with the classes the other way round, and an id nobody knows
    assertFalse(entries.convertValue(TIMESTAMP.class, Timestamp.class, values,
                                     OracleTypeMapEntries.STCONV_ORA_TIMESTAMP_2_SQL_TIMESTAMP));
    // False from convertValue means this class does not handle that pair or id and leaves it to
    // the base conversion.
    assertFalse(entries.convertValue(Timestamp.class, String.class, values, 999));
    // The string in values still converts through TypeFactory, so the pair is handled outside this
    // class.
    assertEquals(Timestamp.valueOf("2024-03-01 10:20:30"),
                 TypeFactory.getInstance(Timestamp.class, values[0]));
    // Surrounding spaces are trimmed before the date is parsed.
    assertEquals(Date.valueOf("2024-03-01"), TypeFactory.getInstance(Date.class, " 2024-03-01 "));
    assertEquals(Arrays.asList(Date.class, Timestamp.class), entries.getDomainsWithNoXMLFactory());
    try
    {
      TypeFactory.getInstance(Date.class, "1 March");
      fail();
    }
    catch (DataCreationException ex)
    {
      // Parameter 1 holds the rejected value, as in the 25009 message text.
      assertEquals("25009", ex.getErrorCode());
      assertEquals("1 March", ex.getErrorParameters()[1]);
    }
  }
}
