package oracle.jbo.server.rules;

import oracle.jbo.rules.JboValidatorInterface;

/**
 * A rule that can also check a bare value, as the rules of a domain do.
 */
public interface JbiValidator extends JboValidatorInterface
{
  /**
   * True when value passes the rule.
   */
  boolean validateValue(Object value);
}
