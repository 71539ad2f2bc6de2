package oracle.jbo.domain;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;

/**
 * A value could not be made into an object of the named class (25009); the cause says why.
 */
public class DataCreationException extends JboException
{
  public DataCreationException(String className, Object value, Exception cause)
  {
    super(CSMessageBundle.class, "25009", new Object[]{className, value}, cause);
  }
}
