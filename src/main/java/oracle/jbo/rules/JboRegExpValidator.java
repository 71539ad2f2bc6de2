package oracle.jbo.rules;

import java.util.regex.Pattern;

/**
 * Passes values whose whole text matches a pattern. Flags are the letters of Java's inline flags
 * (i, m, s, x, u, d).
 */
public class JboRegExpValidator extends JboAbstractValidator
{
  private Pattern mPattern;

  public JboRegExpValidator(boolean inverse, String pattern, String flags)
  {
    super(inverse);
    mPattern = Pattern.compile(flags == null ? pattern : "(?" + flags + ")" + pattern);
  }

  public boolean validateValue(Object value)
  {
    return mInverse != mPattern.matcher(value.toString()).matches();
  }
}
