/*
 * Covers validation rules: a range check failing at row level raises RowValException,
 * validateObject either stops at the first failing rule or bundles every failure under one
 * exception, and loadValidatorBean builds a custom rule bean from an XML element, setting its
 * properties from the element's attributes.
 */
package oracle.jbo.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.AttrValException;
import oracle.jbo.RowValException;
import oracle.jbo.mom.xml.DefElement;

import org.junit.Test;
import org.xml.sax.InputSource;

public class RulesTest
{
  /**
   * Rule bean whose setters receive the Limit and Label attributes; its validate accepts
   * everything.
   */
  public static class LimitBean implements JboValidatorInterface
  {
    int mLimit;
    String mLabel;

    public void setLimit(int limit)
    {
      mLimit = limit;
    }

    public void setLabel(String label)
    {
      mLabel = label;
    }

    public void validate(JboValidatorContext ctx)
    {
    }
  }

  @Test
  public void rowLevelFailureRaisesRowValException()
  {
    try
    {
      // 7 lies outside 1 to 5, and with these arguments the failure comes as RowValException
      // naming the entity.
      new JboRangeValidator(false, "1", "5")
        .validate(new JboValidatorContext(121, null, "model.Dept", null, "7", "7"));
      fail();
    }
    catch (RowValException e)
    {
      assertEquals("JBO-27002: Entity validation with key null failed in entity object model.Dept",
                   e.getLocalizedMessage(Locale.ENGLISH));
    }
  }

  @Test
  public void bundledValidationCollectsAllFailures()
  {
    // abcd is the value every rule in the list checks.
    JboValidatorContext ctx = new JboValidatorContext(131, null, "Dept", null, null, "abcd");
    // abcd fails all three rules.
    java.util.List rules = Arrays.asList(new JboRegExpValidator(false, "[0-9]+", null),
                                         new JboLengthValidator(true, 0, 0, "4"),
                                         new JboLengthValidator(false, 1, 0, "3"));
    // With false the first failure is returned alone: code 27011 and no details.
    AttrValException one = RulesBeanUtils.validateObject(rules.iterator(), ctx, false);
    assertEquals("27011", one.getErrorCode());
    assertNull(one.getDetails());
    // With true every failure is collected under code 27025, one detail per failed rule.
    AttrValException all = RulesBeanUtils.validateObject(rules.iterator(), ctx, true);
    assertEquals("27025", all.getErrorCode());
    assertEquals(3, all.getDetails().length);
    // An empty rule list gives null, meaning no failure.
    assertNull(RulesBeanUtils.validateObject(rules.subList(2, 2).iterator(), ctx, true));
  }

  @Test
  public void customBeanGetsItsProperties() throws Exception
  {
    // BeanClass names the nested class in binary form with $; Limit and Label reach setLimit and
    // setLabel, the text 5 becoming an int.
    DefElement el = new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader(
        "<ValidationBean BeanClass='oracle.jbo.rules.RulesTest$LimitBean' Version='2'"
        + " Limit='5' Label='max'/>"))).getDocumentElement());
    LimitBean bean = (LimitBean) RulesBeanUtils.loadValidatorBean(el);
    assertEquals(5, bean.mLimit);
    assertEquals("max", bean.mLabel);
  }
}
