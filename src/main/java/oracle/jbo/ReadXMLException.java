package oracle.jbo;

/**
 * XML that could not be read into rows: a row element whose row is not there, or a value that
 * the row does not take (25026, 25027); the cause, where there is one, says why.
 */
public class ReadXMLException extends JboException
{
  public ReadXMLException(String errorCode, Object[] params, Throwable cause)
  {
    super(CSMessageBundle.class, errorCode, params, cause);
  }
}
