package oracle.jbo.rules;

import java.nio.charset.StandardCharsets;

/**
 * Compares the length of the value's text, in characters (DataType CHARACTER) or in UTF-8 bytes
 * (BYTE), with a length, by the operators of JboCompareValidator.
 */
public class JboLengthValidator extends JboAbstractValidator
{
  public static final int CHARACTER = 0;
  public static final int BYTE = 1;

  private int mOperType;
  private int mDataType;
  private int mLength;

  public JboLengthValidator(boolean inverse, int operType, int dataType, String length)
  {
    super(inverse);
    mOperType = operType;
    mDataType = dataType;
    mLength = Integer.parseInt(length);
  }

  public static int convertOperType(String name)
  {
    return JboCompareValidator.convertOperType(name);
  }

  public static int convertDataType(String name)
  {
    return "BYTE".equalsIgnoreCase(name) ? BYTE : CHARACTER;
  }

  public boolean validateValue(Object value)
  {
    String text = value.toString();
    int len = mDataType == BYTE ? text.getBytes(StandardCharsets.UTF_8).length : text.length();
    return mInverse != JboCompareValidator.compare(mOperType, Integer.compare(len, mLength));
  }
}
