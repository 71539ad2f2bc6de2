package oracle.jbo;

/**
 * A variable manager that also holds the variables' values.
 */
public interface VariableValueManager extends VariableManager
{
  /**
   * The value set for v here or in a parent; its default when none is set and useDefault.
   */
  Object getVariableValueRaw(Variable v, boolean useDefault);

  /**
   * Removes the value set for var here, else in a parent; returns it.
   */
  Object clearValue(Variable var);

  Object getVariableValue(String name);

  void setVariableValue(String name, Object value);

  /**
   * The variables and their values as text, for activatePassivatedVariables.
   */
  String getPassivatableVariables();

  /**
   * Restores variables and values from the text that getPassivatableVariables gave.
   */
  void activatePassivatedVariables(String serializedVars);
}
