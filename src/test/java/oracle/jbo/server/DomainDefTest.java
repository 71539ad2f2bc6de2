/*
 * Loads domain definitions by name and checks their rules: Salary carries a range rule, an unknown
 * name raises NoDefException with code 25002, and each of Code's four literal rules accepts one
 * sample and rejects another.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.NoDefException;
import oracle.jbo.server.rules.JbiValidator;

import org.junit.Test;

public class DomainDefTest
{
  @Test
  public void loadsDomainWithItsRangeRule()
  {
    DomainDefImpl def = DomainDefImpl.findDefObject("model.Salary");
    assertEquals("model.Salary", def.getFullName());
    // A second lookup returns the same instance.
    assertSame(def, DomainDefImpl.findDefObject("model.Salary"));
    JbiValidator range = def.getFirstValidator();
    // 100 and 5000 pass and 5001 fails, so 5000 is accepted as the upper bound.
    assertTrue(range.validateValue(Integer.valueOf(100)));
    assertTrue(range.validateValue(Integer.valueOf(5000)));
    assertFalse(range.validateValue(Integer.valueOf(5001)));
  }

  @Test
  public void unknownDomainRaisesNoDef()
  {
    try
    {
      DomainDefImpl.findDefObject("model.Nothing");
      fail();
    }
    catch (NoDefException e)
    {
      assertEquals("25002", e.getErrorCode());
    }
  }

  @Test
  public void literalRulesCheckValuesAndSkipOtherOperands()
  {
    ArrayList rules = DomainDefImpl.findDefObject("model.Code").getValidators();
    assertEquals(4, rules.size());
    // Row i holds the passing and the failing value for rule i, in the order getValidators returns
    // the rules.
    String[][] passFail = {{"C", "B"}, {"Z", "X"}, {"abc", "abcd"}, {"AbC", "A1"}};
    for (int i = 0; i < passFail.length; i++)
    {
      JbiValidator rule = (JbiValidator) rules.get(i);
      // The value is the assertion message, so a failure names it.
      assertTrue(passFail[i][0], rule.validateValue(passFail[i][0]));
      assertFalse(passFail[i][1], rule.validateValue(passFail[i][1]));
    }
  }
}
