package oracle.jbo.server;

import oracle.jbo.VariableValueManager;

/**
 * This class is used to preserve the RowSetImpl state during passivation
 */
class RowSetStateHolder extends IteratorStateHolder
{

    private void init() {
        // 2 marks "not captured". activateRowSet sets the view link mode only when the field holds
        // another value.
        mViewLinkMode = 2;
    }

    RowSetStateHolder() 
    {
        super();
        init();
    }
    
    RowSetStateHolder(ViewRowSetImpl vrs) 
    {
        super();
        init();
        mRowSet = vrs;
    }

    /**
     * restore the captured state into the given rowset
     */

    void activateRowSet(ViewRowSetImpl vrs) 
    {
      // install the state of the rangeset
      if (mVariables != null) {
        // Variables are restored before any params, so the name lookup in
        // activateWhereClauseParams sees them.
        vrs.ensureVariableManager().activatePassivatedVariables(mVariables);
      }
      if (mDiffParams) {
        // We have only "one" set of parameters since they are setup at ViewObject. 
        // Ignore the params passed by UI and use the passivated values. 
        vrs.setParamValues(mKeyParams);
          // Key and where params are restored only when mDiffParams is set. Execute params are
          // always handed over, together with that flag.
          activateWhereClauseParams(vrs, mWhereParams);
        }
       
      vrs.setExecuteParameters(mExecuteWhereParams, mExecuteKeyParams, mDiffParams);
      if (mViewLinkMode != 2) {
        vrs.setViewLinkMode(mViewLinkMode);  // handles detail rowsets
      }
      if (mForwardOnly) {
        vrs.setForwardOnly(true);
      }
                
      // Do not fetch the rowset during activation, fetching occurs when the rowset
      // is accessed....again!
      if (requiresIteratorCreation()) {
        // Set iterator activation required
        ViewRowSetIteratorImpl defaultRSI = (ViewRowSetIteratorImpl)vrs.getDefaultRowSetIterator();
        // Passivated iterators take precedence. Row set activation is marked only when there are
        // none and the set had been executed, and neither path fetches rows here.
        defaultRSI.setIteratorActivationRequired(this);
      } 
      else if (mExecuted) {
        // Set rowset activation required as there are no passivated iterators
        vrs.setRowSetActivationRequired(this);
      }
    }

    private void activateWhereClauseParams(ViewRowSetImpl vrs, Object[] whereParams) {
        // Cleared first, so no earlier params survive when the saved array is null or the binding
        // style is 2.
        vrs.setWhereClauseParams(null);
        ViewObjectImpl vo = vrs.getViewObjectImpl();
        // For binding styles other than 2 the saved array is positional and is installed as is.
        if(vo.getBindingStyle() != 2) {
            vrs.setWhereClauseParams(whereParams); 
        } else if(whereParams != null) {            
            VariableValueManager vm = vrs.ensureVariableManager();
            // Each entry is a {name, value} pair. Entries whose name does not match a
            // variable are set as positional where clause params.
            for(int i = 0; i < whereParams.length; i++) {
                String paramName = (String)((Object[])whereParams[i])[0];
                Object binding = ((Object[])whereParams[i])[1];
                if(vm.findVariable(paramName) == null) {
                    // The name is the 1-based position as text, so "3" sets index 2. Names
                    // matching a variable are skipped. A non-numeric unmatched name throws
                    // NumberFormatException.
                    vrs.setWhereClauseParam(Integer.parseInt(paramName) - 1, binding);
                }
            }            
        }
    }

    String mRSName;
    // where params in binding style
    Object[]      mWhereParams;
    Object[]      mKeyParams;
    Object[]      mExecuteWhereParams;
    Object[]      mExecuteKeyParams;
    byte        mViewLinkMode;
    boolean     mForwardOnly;
    boolean     mExecuted;
    boolean     mDiffParams;
    ViewRowSetImpl mRowSet;
    String        mVariables;
}
