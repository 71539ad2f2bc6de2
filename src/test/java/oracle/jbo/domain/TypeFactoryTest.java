/*
 * Checks TypeFactory.getInstance on JDK value types: null passes through, a value already of the
 * target class comes back as the same object, strings are trimmed and parsed, and numbers and
 * booleans convert across types. Any value that cannot be converted raises DataCreationException
 * with code 25009.
 */
package oracle.jbo.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import org.junit.Test;

public class TypeFactoryTest
{
  @Test
  public void convertsCommonJdkValues()
  {
    assertNull(TypeFactory.getInstance(Integer.class, null));
    Integer seven = Integer.valueOf(7);
    // assertSame shows the Integer, already a Number, is returned without a copy.
    assertSame(seven, TypeFactory.getInstance(Number.class, seven));
    assertEquals(Integer.valueOf(12), TypeFactory.getInstance(Integer.class, " 12 "));
    assertEquals(new BigDecimal("2.5"),
                 TypeFactory.getInstance(BigDecimal.class, Double.valueOf(2.5)));
    assertEquals(BigInteger.TEN, TypeFactory.getInstance(BigInteger.class, Long.valueOf(10)));
    assertEquals("7", TypeFactory.getInstance(String.class, seven));
    assertEquals(Boolean.TRUE, TypeFactory.getInstance(Boolean.class, "TRUE"));
    // Zero converts to FALSE.
    assertEquals(Boolean.FALSE, TypeFactory.getInstance(Boolean.class, Integer.valueOf(0)));
    assertEquals("ab", TypeFactory.getInstance(StringBuilder.class, "ab").toString());
  }

  @Test
  public void failsWithDataCreationException()
  {
    // 1.5 has a fraction an Integer cannot hold, x is not a number, and an Integer cannot become a
    // Locale.
    Object[][] cases = {{Integer.class, "1.5"}, {Long.class, "x"},
                        {Locale.class, Integer.valueOf(1)}};
    for (Object[] c : cases)
    {
      try
      {
        TypeFactory.getInstance((Class) c[0], c[1]);
        fail(c[0] + " from " + c[1]);
      }
      catch (DataCreationException ex)
      {
        // The English message names the target class by its full name and the value by its
        // toString.
        assertEquals("JBO-25009: Cannot create an object of type: " + ((Class) c[0]).getName()
                     + " with value: " + c[1], ex.getLocalizedMessage(Locale.ENGLISH));
      }
    }
  }
}
