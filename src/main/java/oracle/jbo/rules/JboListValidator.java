/*
 * Checks a value against a list of literal strings, converting each literal with the base class's
 * convert before comparing it to the value with compareTo.
 */
package oracle.jbo.rules;

import java.util.Vector;

/**
 * Passes values equal to one of a list of literals.
 */
public class JboListValidator extends JboAbstractValidator
{
  private Vector mList;

  public JboListValidator(boolean inverse, Vector list)
  {
    super(inverse);
    mList = list;
  }

  public boolean validateValue(Object value)
  {
    boolean found = false;
    // The loop stops at the first literal that compares equal, and the value must be Comparable.
    for (int i = 0; !found && i < mList.size(); i++)
      found = ((Comparable) value).compareTo(convert(value, (String) mList.get(i))) == 0;
    // An inverse rule passes only when no literal matches, and an empty list fails every
    // non-inverse rule.
    return mInverse != found;
  }
}
