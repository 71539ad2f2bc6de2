package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Passes values found among the values of the first column of a SQL query.
 */
public class JboSQLListValidator extends JboBaseValidator
{
  public JboSQLListValidator(boolean inverse, EntityDefImpl def, String operand)
  {
    super(inverse, def, operand);
  }

  public boolean validateValue(Object value)
  {
    return listContains(value, true);
  }
}
