package oracle.jbo;

/**
 * A named, typed bind variable held by a variable manager.
 */
public interface Variable
{
  String getName();

  /**
   * The value converted to this variable's Java type.
   */
  Object convertToJava(Object value);

  Object getDefaultValue();

  /**
   * True when the definition gives a default value.
   */
  boolean isDefinedDefaultValue();

  /**
   * 0 when the variable is read only.
   */
  byte getUpdateableFlag();

  /**
   * True when the variable itself must be saved with the values: it was added at run time, not
   * loaded from a definition.
   */
  boolean isPassivationNeeded();

  VariableManager getVariableManager();
}
