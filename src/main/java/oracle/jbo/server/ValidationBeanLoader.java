package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.rules.JboAbstractValidator;
import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.rules.JboLengthValidator;
import oracle.jbo.rules.JboListValidator;
import oracle.jbo.rules.JboRangeValidator;
import oracle.jbo.rules.JboRegExpValidator;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * Loads rules from metadata: the value rules of a domain or variable, and custom vetoable beans.
 */
public class ValidationBeanLoader
{
  /**
   * The rules of the element's Compare, Range, List, Length and RegExp ValidationBean children
   * whose operand is a literal (Compare and List need OperandType="LITERAL"), in document order.
   * A ResId is the message of a failure, from the bundle that the root element's MsgBundleClass
   * names.
   */
  public static ArrayList loadFromXML(DefElement el)
  {
    ArrayList rules = new ArrayList();
    ArrayList beans = el.getSimilarChildrenList("ValidationBean");
    for (int i = 0; i < beans.size(); i++)
    {
      DefElement item = (DefElement) beans.get(i);
      String tag = item.getElementName();
      boolean literal = "LITERAL".equals(item.readString("OperandType"));
      boolean inverse = item.readBoolean("Inverse");
      JboAbstractValidator rule = null;
      if (tag.equals("CompareValidationBean") && literal)
        rule = new JboCompareValidator(inverse,
                 JboCompareValidator.convertOperType(item.readString("CompareType")),
                 item.readString("CompareValue"));
      else if (tag.equals("RangeValidationBean"))
        rule = new JboRangeValidator(inverse, item.readString("MinValue"),
                                     item.readString("MaxValue"));
      else if (tag.equals("ListValidationBean") && literal && item.readStringArray("List") != null)
        rule = new JboListValidator(inverse, item.readStringArray("List"));
      else if (tag.equals("LengthValidationBean"))
        rule = new JboLengthValidator(inverse,
                 JboLengthValidator.convertOperType(item.readString("CompareType")),
                 JboLengthValidator.convertDataType(item.readString("DataType")),
                 item.readString("CompareLength"));
      else if (tag.equals("RegExpValidationBean"))
        rule = new JboRegExpValidator(inverse, item.readString("Pattern"),
                                      item.readString("Flags"));
      if (rule == null)
        continue;
      if (item.readString("ResId") != null)
      {
        rule.setErrorMsgId(item.readString("ResId"));
        rule.setErrorMessageClass(new DefElement(el.getElement().getOwnerDocument()
                                    .getDocumentElement()).readClassName("MsgBundleClass"));
      }
      rules.add(rule);
    }
    return rules;
  }

  /**
   * A custom rule bean that vetoes changes, loaded as RulesBeanUtils.loadValidatorBean does.
   */
  public static VetoableChangeListener loadValidatorBean(DefElement el)
  {
    return (VetoableChangeListener) RulesBeanUtils.loadValidatorBean(el);
  }
}
