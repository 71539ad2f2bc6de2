/*
 * Keeps a value for each variable on top of the definitions that VariableManagerImpl manages, in a
 * map keyed by Variable. Reads go through the inherited getValueRaw and turn the NullValue marker
 * back into null. Writes convert the value, run the variable's validators, and only then store it.
 * clearValue and replaceVariable fall back to parent managers when this one holds no entry.
 * Passivation writes the variable definitions and the values that differ from their defaults as a
 * Base64 string of a Java-serialized array, and activation reads that array back and applies
 * definitions before values.
 */
package oracle.jbo.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.AttrValException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Variable;
import oracle.jbo.VariableManager;
import oracle.jbo.VariableManagerOwner;
import oracle.jbo.VariableValueManager;
import oracle.jbo.domain.NullValue;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.RulesBeanUtils;

public class VariableValueManagerImpl extends VariableManagerImpl implements Serializable, VariableValueManager
{
    /**
     * Creates no value map; only the two-argument constructor allocates mValues.
     */
    public VariableValueManagerImpl()
    {
    }

    public VariableValueManagerImpl(VariableManagerOwner vmo, VariableManager[] var_mgrs)
    {
        super(vmo, var_mgrs);
        // Holds only values set on this manager; parent managers keep their own.
        mValues = new HashMap(4);
    }

    /**
     * Hook used by accessValue and populateVariableValue; clearValue and replaceVariable use
     * mValues directly instead.
     */
    protected Map values()
    {
        return mValues;
    }

    /**
     * Returns the stored entry as is, which may be a NullValue marker, or null when nothing is
     * stored locally.
     */
    protected Object accessValue(Variable v)
    {
        return values().get(v);
    }

    /**
     * Asks for the value with defaults applied; a NullValue means null was set on purpose and is
     * reported as plain null.
     */
    Object getValue(Variable v, boolean isJsVar)
    {
        Object result = getValueRaw(v, isJsVar, true);
        if (result instanceof NullValue)
            result = null;
        return result;
    }

    /**
     * Null or empty input gives null, not an empty array; each slot goes through getVariableValue,
     * so markers come back as null.
     */
    public Object[] getVariableValues(Variable[] vars)
    {
        Object[] values = null;
        if ((vars != null) && (vars.length > 0))
        {
            values = new Object[vars.length];
            for (int i = 0; i < vars.length; i++)
            {
                values[i] = getVariableValue(vars[i]);
            }
            return values;
        }
        else
        {
            return values;
        }
    }

    /**
     * Unlike getVariableValues, slots may hold NullValue markers, and defaults are applied only
     * when useDefault is true.
     */
    public Object[] getVariableValuesRaw(Variable[] vars, boolean useDefault)
    {
        Object[] values = null;
        if ((vars != null) && (vars.length > 0))
        {
            values = new Object[vars.length];
            for (int i = 0; i < vars.length; i++)
            {
                values[i] = getVariableValueRaw(vars[i], useDefault);
            }
            return values;
        }
        else
        {
            return values;
        }
    }

    public Object getVariableValue(Variable v)
    {
        // Variable overloads pass true as isJsVar; the name overloads pass false.
        return getValue(v, true);
    }

    public Object getVariableValue(String name)
    {
        return getValue(findVariable(name), false);
    }

    public Object getVariableValueRaw(Variable v, boolean useDefault)
    {
        return getValueRaw(v, true, useDefault);
    }

    public Object getVariableValueRaw(String name, boolean useDefault)
    {
        return getValueRaw(findVariable(name), false, useDefault);
    }

    /**
     * Stores without conversion, validation or read-only check; used by doSetVariableValue and by
     * activation.
     */
    protected void populateVariableValue(Variable v, Object val)
    {
        values().put(v, val);
    }

    /**
     * Does not check the updateable flag, so mergeVariableValues can reach it directly; a null
     * argument is stored as a new NullValue so an explicit null differs from an unset variable.
     */
    void doSetVariableValue(Variable v, Object o)
    {
        Object val = o != null ? v.convertToJava(o) : new NullValue();
        VariableImpl vi = (VariableImpl) v;
        ArrayList validators = vi.getValidators();
        if (validators != null && validators.size() > 0)
        {
            // The old value is read before the store so validators see both the previous and the
            // proposed value.
            JboValidatorContext vc = new JboValidatorContext(132, this, this.getName(), vi, getVariableValue(v), val);
            // The first failing validator's exception is thrown and the value is not stored.
            AttrValException e = RulesBeanUtils.validateObject(validators.iterator(), vc, false);
            if (e != null)
            {
                throw e;
            }
        }

        populateVariableValue(v, val);
    }

    public void setVariableValue(Variable v, Object o)
    {
        // A flag of 0 marks the variable read-only; the exception names this manager and the
        // variable.
        if (v.getUpdateableFlag() == 0)
        {
            throw new ReadOnlyAttrException(132, CSMessageBundle.class, "27028", getName(), v.getName());
        }
        doSetVariableValue(v, o);
    }

    public void setVariableValue(String name, Object o)
    {
        setVariableValue(findVariable(name), o);
    }

    /**
     * Definitions are merged first so each source name resolves here; a value is written only when
     * it differs from the current one, so e.g. current 1 and source 1 is skipped, source 2 is
     * written, and null against null is skipped. srcValues needs at least as many entries as
     * srcVars.
     */
    public void mergeVariableValues(Variable[] srcVars, Object[] srcValues)
    {
        mergeVariables(srcVars);
        if (srcVars != null)
        {
            for (int i = 0; i < srcVars.length; i++)
            {
                String vName = srcVars[i].getName();
                // This read includes defaults, so a source value equal to the default is not
                // written.
                Object destObj = getVariableValue(vName);
                if (destObj == null)
                {
                    if (srcValues[i] != null)
                    {
                        doSetVariableValue(findVariable(vName), srcValues[i]);
                    }
                }
                else if (!destObj.equals(srcValues[i]))
                {
                    doSetVariableValue(findVariable(vName), srcValues[i]);
                }
            }
        }
    }

    public Variable replaceVariable(Variable var)
    {
        // The name must already resolve to a variable here or in a parent, since oldVar is
        // dereferenced.
        Variable oldVar = findVariable(var.getName());

        // The definition is swapped in whichever manager owns it.
        if (this == oldVar.getVariableManager())
        {
            super.replaceVariable(var);
        }
        else
        {
            oldVar.getVariableManager().replaceVariable(var);
        }

        // Moves the stored value from the old key to the new one; a value taken from a parent ends
        // up in this manager's map.
        Object oldV = clearValue(oldVar);
        if (oldV != null)
        {
            mValues.put(var, oldV);
        }

        return oldVar;
    }

    public Object clearValue(String name)
    {
        return clearValue(findVariable(name));
    }

    /**
     * Removes the local entry first; when none exists, asks each parent that is a
     * VariableValueManager in array order and stops at the first that returns a value. A NullValue
     * marker counts as a value.
     */
    public Object clearValue(Variable var)
    {
        Object v = mValues.remove(var);
        if (v == null)
        {
            VariableManager[] parentVMgrs = getVarMgrParents();
            if (parentVMgrs != null)
            {
                for (int i = 0; i < parentVMgrs.length; i++)
                {
                    if (parentVMgrs[i] instanceof VariableValueManager)
                    {
                        v = ((VariableValueManager) parentVMgrs[i]).clearValue(var);
                        if (v != null)
                        {
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            return v;
        }
        return v;
    }

    public String getPassivatableVariables()
    {
        // True keeps only variables that have a stored value; the local form below passes false
        // and saves every variable.
        return getPassivatableVariablesInternal(true);
    }


    public String getLocalPassivatableVariables()
    {
        return getPassivatableVariablesInternal(false);
    }

    /**
     * Returns null when there is nothing to save.
     */
    private String getPassivatableVariablesInternal(boolean passivatedHierarchically)
    {
        Object data = doPassivateVariables(passivatedHierarchically);
        if (data == null)
        {
            return null;
        }
        OutputStream bos = Base64.getOutputStream(1275);
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);
            // The stream is closed before toString so the encoded text is complete.
            bos.close();
        }
        catch (IOException ie)
        {
            // Serialization failures surface unchecked as JboException.
            throw new JboException(ie);
        }
        return bos.toString();
    }


    /**
     * Failures of any kind are swallowed and only logged when diagnostics are on, so definitions
     * applied before the failure stay applied.
     */
    public void activatePassivatedVariables(String serializedVars)
    {
        try
        {
            ObjectInputStream is = new ObjectInputStream(Base64.getInputStream(serializedVars));
            Object data = is.readObject();
            is.close();
            doActivateVariables(data);
        }
        catch (Exception ee)
        {
            if (Diagnostic.isOn())
            {
                Diagnostic.println("Failed to activate variables: Component=" + getName() + " msg:\n" + ee.getMessage() + "\nBase64: " + serializedVars);
            }
        }
    }

    private Object doPassivateVariables(boolean passivatedHierarchically)
    {
        // Takes every variable, inherited ones included.
        Variable[] vars = getVariables(); // we need all the variables.
        if ((vars == null) || (vars.length == 0))
        {
            return null;
        }

        Object[] values;
        Object[] passivatedVarsArray = null;
        if (passivatedHierarchically)
        {
            List passivatedVars = new ArrayList();
            List varValues = new ArrayList();
            // Values are read without defaults, so only variables with something stored are kept.
            for (int i = 0; i < vars.length; i++)
            {
                Object locValue = getVariableValueRaw(vars[i], false);
                if (locValue != null)
                {
                    passivatedVars.add(vars[i]);
                    varValues.add(locValue);
                }
            }
            passivatedVarsArray = passivatedVars.toArray(new Object[passivatedVars.size()]);
            // toArray produced Object[], so the kept variables are copied into a Variable[] for
            // the loop below.
            vars = new Variable[passivatedVars.size()];
            System.arraycopy(passivatedVarsArray, 0, vars, 0, passivatedVarsArray.length);
            values = varValues.toArray();
        }
        else
        {
            values = getVariableValuesRaw(vars, false);
        }

        ArrayList defVarsVects = new ArrayList(vars.length);
        ArrayList defValuesVects = new ArrayList(vars.length);
        ArrayList allVarsVects = new ArrayList(vars.length);

        for (int i = 0; i < vars.length; i++)
        {
            Variable tmpVar = vars[i];
            Object tmpValue = values[i];
            // Variables flagged as needing passivation have their whole definition saved in
            // data[0].
            if (tmpVar.isPassivationNeeded())
            {
                defVarsVects.add(tmpVar);
            }
            // A value is saved when the variable has no defined default, even if that value is
            // null; otherwise only a non-null value unlike the default, so default 10 with value
            // 10 is skipped and value 5 is saved.
            if (!tmpVar.isDefinedDefaultValue())
            {
                allVarsVects.add(tmpVar.getName());
                defValuesVects.add(tmpValue);
            }
            else if (tmpValue != null && !tmpValue.equals(tmpVar.getDefaultValue()))
            {
                allVarsVects.add(tmpVar.getName());
                defValuesVects.add(tmpValue);
            }
        }
        if (defVarsVects.size() == 0 && allVarsVects.size() == 0)
        {
            return null;
        }
        else
        {
            // Layout read by doActivateVariables: [0] definitions, [1] names, [2] values, where
            // [1] and [2] grow together and stay the same length.
            Object[] data = new Object[3];
            if (defVarsVects.size() > 0)
                data[0] = defVarsVects.toArray(new Variable[defVarsVects.size()]);
            if (allVarsVects.size() > 0)
            {
                data[1] = allVarsVects.toArray(new String[allVarsVects.size()]);
                data[2] = defValuesVects.toArray(new Object[allVarsVects.size()]);
            }
            return data;
        }
    }

    /**
     * Definitions are applied first so the saved names resolve to them when values are restored.
     */
    private void doActivateVariables(Object data)
    {
        if (((Object[]) data)[0] != null)
        {
            Variable[] defVars = (Variable[]) ((Object[]) data)[0];
            for (int i = 0; i < defVars.length; i++)
            {
                Variable var = lookupVariable(defVars[i].getName());
                // An unknown name is added; a known one is replaced in the manager that owns it.
                if (var == null)
                {
                    addVariable(defVars[i]);
                }
                else
                {
                    var.getVariableManager().replaceVariable(defVars[i]);
                }
            } // end of for.
        }

        if (((Object[]) data)[1] != null)
        {
            String[] defVarNames = (String[]) ((Object[]) data)[1];
            Object[] defValues = (Object[]) ((Object[]) data)[2];
            for (int i = 0; i < defVarNames.length; i++)
            {
                Variable var = lookupVariable(defVarNames[i]);
                // Values go in as saved, markers included, with no conversion, validation or
                // read-only check.
                populateVariableValue(var, defValues[i]);
            }
        }
    }

    /**
     * Keys are Variable instances; values are converted Java objects or NullValue markers.
     */
    private HashMap mValues;
}
