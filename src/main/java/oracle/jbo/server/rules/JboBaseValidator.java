package oracle.jbo.server.rules;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.AttributeDefImpl;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * Base of the rules whose operand comes from the database: the values of the first column of a
 * SQL query, or the values of a view object attribute ("pkg.ViewDef.Attr"), read through the
 * transaction of the row being validated. A row-level rule checks the value of its validating
 * attribute when one is set, else the new value; an empty value is not checked. It fails with 27002 for a
 * row-level rule and 27011 for an attribute.
 */
public abstract class JboBaseValidator implements JbiValidator, VetoableChangeListener
{
  protected final boolean mInverse;
  protected final EntityDefImpl mEntityDef;
  protected final String mOperand;
  private AttributeDefImpl mValidatingAttr;
  /** The row being validated, while it is. */
  protected transient Row mSource;

  protected JboBaseValidator(boolean inverse, EntityDefImpl def, String operand)
  {
    mInverse = inverse;
    mEntityDef = def;
    mOperand = operand;
  }

  public void setValidatingAttribute(AttributeDefImpl attr)
  {
    mValidatingAttr = attr;
  }

  public void vetoableChange(PropertyChangeEvent ev)
  {
    boolean rowLevel = ev.getNewValue() == ev.getSource();
    check((Row) ev.getSource(), rowLevel ? 121 : 131, rowLevel ? null : ev.getPropertyName(),
          ev.getNewValue());
  }

  public void validate(JboValidatorContext ctx)
  {
    Object attr = ctx.getAttributeDef();
    check((Row) ctx.getSource(), ctx.getKind(),
          attr instanceof AttributeDefImpl ? ((AttributeDefImpl) attr).getName() : null,
          ctx.getNewValue());
  }

  private void check(Row source, int kind, String attrName, Object newValue)
  {
    boolean fromRow = mValidatingAttr != null && kind == 121;
    if (fromRow)
      attrName = mValidatingAttr.getName();
    Object value = fromRow ? source.getAttribute(mValidatingAttr.getIndex()) : newValue;
    if (value == null)
      return;
    mSource = source;
    if (validateValue(value))
      return;
    RulesBeanUtils.raiseException(CSMessageBundle.class, kind == 121 ? "27002" : "27011", this,
                                  kind, mEntityDef.getFullName(), attrName, source, value, null);
  }

  private DBTransaction getTransaction()
  {
    return ((EntityImpl) mSource).getDBTransaction();
  }

  /**
   * The values of the operand: the first column of the query, or the view object attribute.
   */
  protected Object[] getOperandValues(boolean fromQuery)
  {
    ArrayList values = new ArrayList();
    if (fromQuery)
    {
      Statement stmt = getTransaction().createStatement(DBTransaction.DEFAULT);
      try
      {
        ResultSet rs = stmt.executeQuery(mOperand);
        while (rs.next())
          values.add(rs.getObject(1));
        stmt.close();
      }
      catch (SQLException e)
      {
        throw new JboException(CSMessageBundle.class, "27120", new Object[]{mOperand}, e);
      }
    }
    else
    {
      int dot = mOperand.lastIndexOf('.');
      ViewObject vo = getTransaction().createViewObject(mOperand.substring(0, dot));
      try
      {
        String attr = mOperand.substring(dot + 1);
        vo.executeQuery();
        while (vo.hasNext())
          values.add(vo.next().getAttribute(attr));
      }
      finally
      {
        vo.remove();
      }
    }
    return values.toArray();
  }

  /**
   * Whether value compares with the first operand value as oper asks (JboCompareValidator's
   * operators); no operand value fails.
   */
  protected boolean compareWith(Object value, int oper, boolean fromQuery)
  {
    Object[] values = getOperandValues(fromQuery);
    boolean ok = values.length > 0 && values[0] != null
                 && JboCompareValidator.compare(oper, ((Comparable) value).compareTo(
                      TypeFactory.getInstance(value.getClass(), values[0])));
    return ok != mInverse;
  }

  /**
   * Whether value is one of the operand values.
   */
  protected boolean listContains(Object value, boolean fromQuery)
  {
    Object[] values = getOperandValues(fromQuery);
    boolean found = false;
    for (int i = 0; !found && i < values.length; i++)
      found = values[i] != null && value.equals(TypeFactory.getInstance(value.getClass(), values[i]));
    return found != mInverse;
  }
}
