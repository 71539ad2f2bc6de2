package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Compares a value with the first value of the first column of a SQL query.
 */
public class JboSQLCompareValidator extends JboBaseValidator
{
  private final int mOperType;

  public JboSQLCompareValidator(boolean inverse, int operType, EntityDefImpl def, String operand)
  {
    super(inverse, def, operand);
    mOperType = operType;
  }

  public boolean validateValue(Object value)
  {
    return compareWith(value, mOperType, true);
  }
}
