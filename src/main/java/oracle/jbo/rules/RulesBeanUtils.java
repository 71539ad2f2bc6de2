package oracle.jbo.rules;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowValException;
import oracle.jbo.Variable;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.mom.xml.DefElement;
import org.w3c.dom.NamedNodeMap;

/**
 * Loading of custom rule beans, and raising and collecting rule failures.
 */
public class RulesBeanUtils
{
  /**
   * A new instance of the bean class that the element's BeanClass names, with each of its other
   * attributes set on the writable JavaBean property of that name (first letter lowered), the
   * text converted to the property's type through the type's valueOf(String).
   */
  public static Object loadValidatorBean(DefElement el)
  {
    Object bean = JBOClass.newInstance(JBOClass.findCustomClass(el.readString("BeanClass"), null));
    NamedNodeMap attrs = el.getElement().getAttributes();
    try
    {
      PropertyDescriptor[] props = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        String name = Introspector.decapitalize(attrs.item(i).getNodeName());
        for (int j = 0; j < props.length; j++)
        {
          Method setter = props[j].getWriteMethod();
          if (setter == null || !props[j].getName().equals(name))
            continue;
          Object value = attrs.item(i).getNodeValue();
          Class type = MethodType.methodType(props[j].getPropertyType()).wrap().returnType();
          if (type != String.class)
            value = type.getMethod("valueOf", String.class).invoke(null, value);
          setter.invoke(bean, value);
        }
      }
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
    return bean;
  }

  /**
   * Throws the failure of rule: an AttrValException for an attribute (131) or variable (132)
   * value, a RowValException for an entity row (121) with the row's key. The message is id of
   * msgClass (CSMessageBundle when null); detail, when given, is added to it.
   */
  public static void raiseException(Class msgClass, String id, Object rule, int kind,
                                    String ownerName, String attrName, Object source,
                                    Object newValue, Exception detail)
  {
    if (Diagnostic.isOn())
      Diagnostic.println("Rule " + rule + " failed: " + ownerName + " " + attrName);
    if (msgClass == null)
      msgClass = CSMessageBundle.class;
    if (kind == 121)
    {
      ArrayList details = new ArrayList();
      if (detail != null)
        details.add(detail);
      throw new RowValException(msgClass, id, ownerName,
                                source instanceof Row ? ((Row) source).getKey() : null, details,
                                false);
    }
    throw new AttrValException(kind, msgClass, id, ownerName, attrName, newValue, detail);
  }

  /**
   * Runs the rules (JboValidatorInterface) on the context. Returns null when all pass, else the
   * first failure, or in bundled mode one failure (27025) holding all of them as details.
   */
  public static AttrValException validateObject(Iterator validators, JboValidatorContext ctx,
                                                boolean bundled)
  {
    ArrayList errors = new ArrayList();
    while (validators.hasNext())
    {
      try
      {
        ((JboValidatorInterface) validators.next()).validate(ctx);
      }
      catch (AttrValException e)
      {
        if (!bundled)
          return e;
        errors.add(e);
      }
    }
    if (errors.isEmpty())
      return null;
    AttrValException e = new AttrValException(ctx.getKind(), CSMessageBundle.class, "27025",
                                              ctx.getOwnerName(), attrName(ctx),
                                              ctx.getNewValue(), null);
    e.setDetails(errors.toArray());
    return e;
  }

  /**
   * The name of the attribute or variable of the context, or null.
   */
  static String attrName(JboValidatorContext ctx)
  {
    Object def = ctx.getAttributeDef();
    if (def instanceof AttributeDef)
      return ((AttributeDef) def).getName();
    return def instanceof Variable ? ((Variable) def).getName() : null;
  }
}
