package oracle.jbo;

/**
 * Holds variables by name; a name unknown to a manager is looked up in its parents.
 */
public interface VariableManager
{
  /**
   * The variable of this name here or in a parent, or null.
   */
  Variable findVariable(String name);

  Variable lookupVariable(String name);

  /**
   * This manager's variables and then those of its parents that it does not hide.
   */
  Variable[] getVariables();

  /**
   * Puts var in place of this manager's variable of the same name; returns the one replaced.
   */
  Variable replaceVariable(Variable var);
}
