package oracle.jbo.common;

import java.util.LinkedHashMap;

import oracle.jbo.Variable;
import oracle.jbo.VariableManager;
import oracle.jbo.VariableManagerOwner;
import oracle.jbo.VariableValueManager;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.server.ValidationBeanLoader;

/**
 * Holds variables by name, in the order added, and finds names it lacks in its parents. It is
 * named after its owner. Subclasses hold the values (accessValue).
 */
public abstract class VariableManagerImpl implements VariableManager
{
  private VariableManagerOwner mOwner;
  private VariableManager[] mParents;
  private LinkedHashMap mVariables = new LinkedHashMap();

  public VariableManagerImpl()
  {
  }

  public VariableManagerImpl(VariableManagerOwner owner, VariableManager[] parents)
  {
    mOwner = owner;
    mParents = parents;
  }

  public String getName()
  {
    return mOwner == null ? null : mOwner.getName();
  }

  /**
   * The parent managers; entries may be null.
   */
  protected VariableManager[] getVarMgrParents()
  {
    return mParents;
  }

  public Variable findVariable(String name)
  {
    return lookupVariable(name);
  }

  public Variable lookupVariable(String name)
  {
    Variable v = (Variable) mVariables.get(name);
    for (int i = 0; v == null && mParents != null && i < mParents.length; i++)
    {
      if (mParents[i] != null)
        v = mParents[i].lookupVariable(name);
    }
    return v;
  }

  public Variable[] getVariables()
  {
    LinkedHashMap all = new LinkedHashMap(mVariables);
    for (int i = 0; mParents != null && i < mParents.length; i++)
    {
      Variable[] vars = mParents[i] == null ? new Variable[0] : mParents[i].getVariables();
      for (int j = 0; j < vars.length; j++)
        all.putIfAbsent(vars[j].getName(), vars[j]);
    }
    return (Variable[]) all.values().toArray(new Variable[all.size()]);
  }

  /**
   * Adds v to this manager, which becomes its manager; it takes the place of a variable of the
   * same name.
   */
  public void addVariable(Variable v)
  {
    mVariables.put(v.getName(), v);
    ((VariableImpl) v).mVariableManager = this;
  }

  public Variable replaceVariable(Variable var)
  {
    Variable old = (Variable) mVariables.get(var.getName());
    addVariable(var);
    return old;
  }

  /**
   * Adds a copy of each of vars whose name is not known here or in a parent.
   */
  public void mergeVariables(Variable[] vars)
  {
    for (int i = 0; vars != null && i < vars.length; i++)
    {
      if (lookupVariable(vars[i].getName()) == null)
        addVariable((Variable) ((VariableImpl) vars[i]).clone());
    }
  }

  /**
   * This manager's own value for v, or null when it holds none.
   */
  protected abstract Object accessValue(Variable v);

  /**
   * The value of v held here, else by a parent, else (with useDefault) its default. A variable
   * handed in by the caller (isJsVar) is read through this manager's variable of the same name,
   * under which the values are kept.
   */
  protected Object getValueRaw(Variable v, boolean isJsVar, boolean useDefault)
  {
    if (isJsVar)
    {
      Variable own = lookupVariable(v.getName());
      if (own != null)
        v = own;
    }
    Object value = accessValue(v);
    for (int i = 0; value == null && mParents != null && i < mParents.length; i++)
    {
      if (mParents[i] instanceof VariableValueManager)
        value = ((VariableValueManager) mParents[i]).getVariableValueRaw(v, false);
    }
    return value == null && useDefault ? v.getDefaultValue() : value;
  }

  /**
   * Adds the variables of &lt;Variable Name= Type= DefaultValue= Updateable="false"&gt; elements,
   * with their *ValidationBean children as the rules on their values. Type defaults to
   * java.lang.String.
   */
  public void loadFromXML(DefElement[] elems)
  {
    for (int i = 0; i < elems.length; i++)
    {
      DefElement el = elems[i];
      Class type = el.readClassName("Type");
      VariableImpl v = new VariableImpl(el.readString("Name"), type == null ? String.class : type);
      String def = el.readString("DefaultValue");
      if (def != null)
      {
        v.mDefaultValue = v.convertToJava(def);
        v.mDefinedDefaultValue = true;
      }
      if ("false".equalsIgnoreCase(el.readString("Updateable")))
        v.mUpdateable = 0;
      v.mPassivationNeeded = false;
      v.mValidators = ValidationBeanLoader.loadFromXML(el);
      addVariable(v);
    }
  }
}
