package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Compares a value with the first value of a view object attribute ("pkg.ViewDef.Attr").
 */
public class JboVOCompareValidator extends JboBaseValidator
{
  private final int mOperType;

  public JboVOCompareValidator(boolean inverse, int operType, EntityDefImpl def, String operand)
  {
    super(inverse, def, operand);
    mOperType = operType;
  }

  public boolean validateValue(Object value)
  {
    return compareWith(value, mOperType, false);
  }
}
