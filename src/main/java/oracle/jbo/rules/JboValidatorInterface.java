package oracle.jbo.rules;

/**
 * A validation rule; it raises a JboException when the value or row in the context fails it.
 */
public interface JboValidatorInterface
{
  void validate(JboValidatorContext ctx);
}
