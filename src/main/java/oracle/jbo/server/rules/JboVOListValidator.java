package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Passes values found among the values of a view object attribute ("pkg.ViewDef.Attr").
 */
public class JboVOListValidator extends JboBaseValidator
{
  public JboVOListValidator(boolean inverse, EntityDefImpl def, String operand)
  {
    super(inverse, def, operand);
  }

  public boolean validateValue(Object value)
  {
    return listContains(value, false);
  }
}
