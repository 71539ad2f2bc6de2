package oracle.jbo.rules;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;
import oracle.jbo.domain.NullValue;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.server.rules.JbiValidator;

/**
 * Base of the standard rules. A rule checks the value of its validating attribute, read from the
 * source row, when one is set and is not the attribute being set, else the new value of the
 * context; an empty value is not checked.
 * With inverse set a rule passes the values it would fail. A failure raises the rule's message,
 * by default 27002 for an entity row and 27011 for an attribute or variable value.
 */
public abstract class JboAbstractValidator extends AbstractValidator implements JbiValidator
{
  protected boolean mInverse;

  protected JboAbstractValidator(boolean inverse)
  {
    mInverse = inverse;
  }

  public void setValidatingAttribute(AttributeDef attr)
  {
    setValidatingAttributeName(attr.getName());
  }

  public void validate(JboValidatorContext ctx)
  {
    String attrName = getValidatingAttributeName();
    Object value = attrName != null && !attrName.equals(RulesBeanUtils.attrName(ctx))
                   ? ((Row) ctx.getSource()).getAttribute(attrName) : ctx.getNewValue();
    if (value == null || value instanceof NullValue || validateValue(ctx.getSource(), value))
      return;
    String id = getErrorMsgId();
    if (id == null)
      id = ctx.getKind() == 121 ? "27002" : "27011";
    RulesBeanUtils.raiseException(getErrorMessageClass(), id, this, ctx.getKind(),
                                  ctx.getOwnerName(),
                                  attrName != null ? attrName : RulesBeanUtils.attrName(ctx),
                                  ctx.getSource(), value, null);
  }

  /**
   * Checks value for the row or manager source; the value rules do not need the source.
   */
  protected boolean validateValue(Object source, Object value)
  {
    return validateValue(value);
  }

  /**
   * The literal converted to the type of value, to compare with it.
   */
  protected static Comparable convert(Object value, String literal)
  {
    if (value instanceof String)
      return literal;
    return (Comparable) TypeFactory.getInstance(value.getClass(), literal);
  }
}
