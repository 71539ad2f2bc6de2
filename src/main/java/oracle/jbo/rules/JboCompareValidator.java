package oracle.jbo.rules;

/**
 * Compares the value with a literal by one of the operators EQUALTO, LESSTHAN, GREATERTHAN,
 * LESSTHANEQUALTO, GREATERTHANEQUALTO, NOTEQUALTO (CompareType in metadata).
 */
public class JboCompareValidator extends JboAbstractValidator
{
  public static final int EQUALTO = 0;
  public static final int LESSTHAN = 1;
  public static final int GREATERTHAN = 2;
  public static final int LESSTHANEQUALTO = 3;
  public static final int GREATERTHANEQUALTO = 4;
  public static final int NOTEQUALTO = 5;

  private static final String[] sOperNames = {"EQUALTO", "LESSTHAN", "GREATERTHAN",
                                              "LESSTHANEQUALTO", "GREATERTHANEQUALTO",
                                              "NOTEQUALTO"};

  private int mOperType;
  private String mValue;

  public JboCompareValidator(boolean inverse, int operType, String value)
  {
    super(inverse);
    mOperType = operType;
    mValue = value;
  }

  /**
   * The operator constant of a name; -1 for an unknown name, which no value passes.
   */
  public static int convertOperType(String name)
  {
    return java.util.Arrays.asList(sOperNames).indexOf(name == null ? null : name.toUpperCase());
  }

  public boolean validateValue(Object value)
  {
    return mInverse != compare(mOperType, ((Comparable) value).compareTo(convert(value, mValue)));
  }

  /**
   * Whether the result of comparing a value with its operand (as compareTo gives it) meets oper.
   */
  public static boolean compare(int oper, int result)
  {
    switch (oper)
    {
      case EQUALTO: return result == 0;
      case LESSTHAN: return result < 0;
      case GREATERTHAN: return result > 0;
      case LESSTHANEQUALTO: return result <= 0;
      case GREATERTHANEQUALTO: return result >= 0;
      case NOTEQUALTO: return result != 0;
      default: return false;
    }
  }
}
