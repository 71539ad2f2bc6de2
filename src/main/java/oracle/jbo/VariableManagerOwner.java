package oracle.jbo;

/**
 * The object whose variables a variable manager holds; the manager takes its name.
 */
public interface VariableManagerOwner
{
  String getName();
}
