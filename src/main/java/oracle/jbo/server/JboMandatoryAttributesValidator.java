package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttrValException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.RowValException;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;

/**
 * The entity rule that every mandatory attribute has a value (27027, with a 27014 detail for
 * each attribute that has none). The database fills attributes retrieved on insert, so a new
 * row may leave those empty.
 */
public class JboMandatoryAttributesValidator implements JboValidatorInterface
{
  private final ArrayList mAttrs;

  public JboMandatoryAttributesValidator(ArrayList mandatoryAttrs)
  {
    mAttrs = mandatoryAttrs;
  }

  public void validate(JboValidatorContext ctx)
  {
    EntityImpl row = (EntityImpl) ctx.getSource();
    boolean isNew = row.getEntityState() == EntityImpl.STATUS_NEW;
    ArrayList missing = null;
    for (int i = 0; i < mAttrs.size(); i++)
    {
      AttributeDefImpl attr = (AttributeDefImpl) mAttrs.get(i);
      if (row.getAttribute(attr.getIndex()) != null || (isNew && attr.mRetrievedOnInsert))
        continue;
      if (missing == null)
        missing = new ArrayList();
      missing.add(new AttrValException(121, CSMessageBundle.class, "27014", ctx.getOwnerName(),
                                       attr.getName(), null, null));
    }
    if (missing != null)
      throw new RowValException(CSMessageBundle.class, "27027", ctx.getOwnerName(), row.getKey(),
                                missing, false);
  }
}
