/*
 * Bridges one server-side view row set iterator and a remote client by turning iterator events
 * into service-message entries and by applying client requests back onto the iterator. Listener
 * callbacks (rangeRefreshed, rangeScrolled, navigated, rowInserted, rowDeleted, rowUpdated,
 * iteratorReset, iteratorClosed) build response objects and queue them through the
 * PiggybackManager; most of them number their entries with the shared mPBSeqId. processChanges and
 * syncIterator run client requests; while they do, they set batch-mode, filter and changed-row
 * fields so that callbacks fired in the middle can tag their messages, and cleanAfterBatchModeOper
 * clears those fields in finally blocks. mSuppressPiggyback silences every callback while it is
 * above zero. The public constructor registers the listeners, and close removes them.
 */
package oracle.jbo.server.remote;

import com.sun.java.util.collections.HashMap;

import java.io.Serializable;

import oracle.jbo.DeadViewRowAccessException;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewObject;
import oracle.jbo.common.AccTravDef;
import oracle.jbo.common.DataCollector;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.Marshallable;
import oracle.jbo.common.MasterRowHandles;
import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.SvcMsgDataRow;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.SvcMsgResponseEvent;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.SvcMsgResponseNavig;
import oracle.jbo.common.SvcMsgResponseRowEvent;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.domain.LobInterface;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;
import oracle.svcmsg.Request;
import oracle.svcmsg.RequestParams;
import oracle.svcmsg.Response;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;

// mSuppressPiggyback is a nesting counter used to turn off piggybacking temporarily.

public class RuntimeViewRowSetIteratorInfo implements DataCollector,
      Marshallable,
      RowSetManagementListener, RowSetListener {

    /**
     * Receives every queued entry through addEntry and supplies the request name stamped on each
     * response.
     */
    private PiggybackManager mMgr;
    /**
     * Taken from the manager at setup; used to marshal rows and view definitions, to test
     * working-set state and to look up other registered iterator infos.
     */
    private ObjectMarshallerImpl mMarshaller;
    /**
     * Implementation object behind the iterator passed in; this object is registered as both a row
     * set listener and a management listener on it.
     */
    private ViewRowSetIteratorImpl iter;
    /**
     * Used only to test bundled exception mode when deciding whether to send a revert after an
     * update.
     */
    private DBTransaction  mTrans;
    /**
     * Stays -1 until setIteratorId is called; stamped on every row, event and exception message so
     * the client can route it to its iterator.
     */
    private int            mRSIId;
    private boolean        mRefreshCache; // if true, the range is refreshed to the client on the next navigation
    /**
     * Every listener callback returns at once while this is above zero; each increment here is
     * paired with a decrement in a finally block so an exception cannot leave it raised.
     */
    private int            mSuppressPiggyback; 
    private int            mRefreshCounter; // bumped on every range refresh sent to the client.
    private int            mPBSeqId;       // Piggyback Sequence Id, used to order piggyback messages and svcmsg responses
    /**
     * When true, doRefreshCache stops after the first non-null row it adds.
     */
    private boolean        mIsForOneRow;    // used by ViewRowImpl accessor attributes
    /**
     * Set while a request carries working-set or filter data; it switches on range re-positioning,
     * row-filter handling and handle wrapping, and cleanAfterBatchModeOper clears it.
     */
    private boolean        mIsBatchModeOper;
    /**
     * When non-null, rangeRefreshed ignores events, rowDeleted reads the following row from it and
     * processChanges prepares its default iterator; cleanAfterBatchModeOper closes and clears it.
     */
    private ViewRowSetImpl mSurrogateVRS;
    private Object         mRowFilterValues; // tells client with the whereclause param when the new filter is applied.
    /**
     * Operation code of the client change in progress, -1 when none; rowDeleted compares it with
     * 10 and processNewRow with 1 to recognise rows the current request itself touched.
     */
    private int            mChangeOper; 
    /**
     * Row the current request is inserting or changing, matched by identity in rowDeleted and
     * processNewRow.
     */
    private Row            mChangedRow;
    /**
     * Handle the client knew the changed row by, possibly wrapped together with filter values;
     * sent as the old handle on delete and insert messages so the client can match its copy.
     */
    private Object         mChangedRowOldHandle;
    
    /**
     * Resets all state to defaults; mRefreshCache starts true so the first navigation after a
     * refreshed iterator pushes a full range to the client.
     */
    private void initFields()
    {
      mMgr = null;
      mMarshaller = null;
      mRSIId = -1; 
      mRefreshCache = true;
      mSuppressPiggyback = 0;
      mRefreshCounter = 0;
      mPBSeqId = 0;
      mIsForOneRow = false;
      mIsBatchModeOper = false;
      mSurrogateVRS =null;
      mRowFilterValues = null;

      mChangeOper = -1;
      mChangedRow = null;
      mChangedRowOldHandle = null;
    }


    
    /**
     * Leaves iter, mTrans and the listener registration unset, so every method that touches the
     * iterator needs initRowSetIterator to have run first.
     */
    RuntimeViewRowSetIteratorInfo() {    
        initFields();
    }
    
    public RuntimeViewRowSetIteratorInfo(PiggybackManager mgr,RowSetIterator iterator) { 
        initFields();
        initRowSetIterator(mgr,iterator);
    }

    // the index parameter is not used
    RuntimeViewRowSetIteratorInfo(PiggybackManager mgr,RowSetIterator iterator,int index[]) {
        initFields();
        initRowSetIterator(mgr,iterator);
    }

    /**
     * Must run before any other method that touches the iterator; the marshaller comes from the
     * manager, and registering both listener kinds is what makes the callbacks below fire.
     */
    private void initRowSetIterator(PiggybackManager mgr,RowSetIterator iterator) {
        mMgr = mgr;
        mMarshaller = mgr.getMarshaller();
        iter = ViewObjectImpl.getImplObject(iterator);
        mTrans = iter.getViewObject().getDBTransaction();

        iter.addListener(this);
        iter.addManagementListener(this);            
    }

    public boolean isRefreshCache() {
        return mRefreshCache;
    }

    /**
     * Only processRangeRefresh clears the flag, and only after it has queued a range.
     */
    public void setRefreshCache(boolean refresh) {
        // sets the value only to true, cannot be reset to false
        if (refresh) { 
          mRefreshCache = refresh;
        }
    }

    /**
     * Works as a nesting counter: true, true, false leaves it at 1, so piggybacking stays off; a
     * false call at zero leaves it at zero.
     */
    public void setSuppressPiggyback(boolean suppress) {
        if (suppress) {
            mSuppressPiggyback++;
        } else {
            if (mSuppressPiggyback > 0) {
                mSuppressPiggyback--;
            }
        }
    }

    public boolean isSuppressPiggyback() {
        return mSuppressPiggyback > 0;        
    }

    public void setIteratorId(int iterId)
    {
        mRSIId = iterId;
    }
    
    public void addEntry(Serializable obj)
    {
        mMgr.addEntry(obj);
    }

    /**
     * Called from finally blocks in processChanges, syncIterator and insertRow so that batch state
     * never leaks into the next row or request; the surrogate row set loses this listener before
     * it is closed, so closing it cannot call back here.
     */
    private void cleanAfterBatchModeOper()
    {
        if (mSurrogateVRS != null) {
          mSurrogateVRS.removeListener(this);
          mSurrogateVRS.closeRowSet();
        }

        mIsBatchModeOper = false;
        mSurrogateVRS= null;
        mRowFilterValues = null;

        mChangedRow = null;
        mChangedRowOldHandle = null;
        mChangeOper = -1;
    }

    /**
     * Returns -1 for a null row or one using its standard definition; otherwise it marshals the
     * extended definition, queues it on the svcmsg manager and returns its reference id. The cast
     * means the marshaller passed in must be an ObjectMarshallerImpl.
     */
    static int checkViewDefForRow(ObjectMarshaller mgr, ViewRowImpl changedRow)
    {
        int id = -1;
        // for a row with an extended ViewDef, marshal the def and return its ref id
        if ((changedRow != null) && (changedRow.hasExtendedViewDef()))
        {
            ViewDefImpl viewDef = changedRow.getViewDef();
            ObjectMarshallerImpl marshaller = (ObjectMarshallerImpl) mgr;
            ResponseValues resp = marshaller.marshalViewDef(viewDef);
            id = ((ResponseRef) resp).getRefId();
            marshaller.getSvcMsgManager().addEntry(resp);
        }
        return id;
    }
    
    /**
     * Same as sMakeSvcMsgRow, but the row also carries the accessor traversal definition and
     * accessor index used when rows are collected for accessor attributes.
     */
    static SvcMsgDataRow sMakeSvcMsgRowForAcc(ObjectMarshaller mgr,
                                              int type, int rsiId,
                                              int rowIndex, 
                                              ViewRowImpl row,
                                              Object handle,
                                              byte newRowState,
                                              int[] changedIndices,
                                              AccTravDef def, int atIndex)
    {
        // The extended definition, if any, is queued before the row message is built and returned,
        // and its id is attached only when it is zero or more.
        int viewDefId = checkViewDefForRow(mgr, row);
        SvcMsgDataRow data = new SvcMsgDataRow(mgr,type,rsiId,
                                               rowIndex,
                                               row,
                                               handle,
                                               newRowState,
                                               changedIndices,
                                               def, atIndex);
        if (viewDefId >= 0) {
          data.setViewDefId(viewDefId);
        }
        return data;
    }
        
    static SvcMsgDataRow sMakeSvcMsgRow(ObjectMarshaller mgr,
                                        int type, int rsiId,
                                        int rowIndex, 
                                        ViewRowImpl row,
                                        Object handle,
                                        byte newRowState,
                                        int[] changedIndices)
    {
        int viewDefId = checkViewDefForRow(mgr, row);
        SvcMsgDataRow data = new SvcMsgDataRow(mgr, type,rsiId, 
                                               rowIndex,
                                               row, 
                                               handle,
                                               newRowState,
                                               changedIndices);
        if (viewDefId >= 0) {
          data.setViewDefId(viewDefId);
        }
        return data;
    }

    /**
     * Shorthand using this iterator's id together with the row's own current handle and new-row
     * state.
     */
    SvcMsgDataRow makeSvcMsgRow(int type,
                                int rowIndex, 
                                ViewRowImpl row,
                                int[] changedIndices)
    {
        return sMakeSvcMsgRow(mMarshaller, type,mRSIId,rowIndex,row,
                              row.getHandle(),
                              row.getNewRowState(),
                              changedIndices);
    }
        
    /* Applies the row changes sent over by the client.
     */
    public boolean processChanges(RequestParams reqParams) 
    {
        // Stays true unless some row fails; the loop keeps going after a failure so every
        // remaining row is still tried, and each failure is queued through addException.
        boolean result = true;

        Object objs[] = reqParams.getObjectParams();
        // No object params means there are no changes, so the call succeeds without touching the
        // iterator.
        if (objs == null) return result;

        for (int i=0;i<objs.length;i++) {
            SvcMsgDataRow svcRow = (SvcMsgDataRow) objs[i];
            int operation  = svcRow.getOperation();
            Row     changedRow = null; 
            try {
                switch (operation) {
                    // Both codes go through insertRow, but only code 1 inserts the row into the
                    // iterator; code 7 creates and fills the row and reports it with
                    // processNewRow.
                    case 1:
                    case 7:{
                        if (!insertRow(svcRow,operation ==  1))
                            result = false;
                        break;
                    }
                    default: {
                        try {
                            // Only an update (code 0) demands the row, so a missing row at a range
                            // index throws; for the other codes getRowForSvcMsg may return null
                            // and the row is skipped.
                            boolean isUpdate = operation ==  0;
                            // Recorded before the lookup so that rowDeleted, fired from within
                            // remove, can recognise the row this request is removing.
                            mChangeOper = operation;
                            changedRow = getRowForSvcMsg(svcRow,isUpdate);
                            if (changedRow != null) {
                                // Positions the range at the client's row index and range start
                                // before the change, using the surrogate's default iterator when
                                // there is one.
                                if (mIsBatchModeOper) {
                                    RowSetIterator tempIter = (mSurrogateVRS != null)?mSurrogateVRS.getDefaultRowSetIterator(): iter;
                                    tempIter.prepareRangeForBatchMode(true,svcRow.getRowIndex(),svcRow.getRangeStart(),iter.getRangeSize(),true);
                                }

                                // Codes 11, 12 and 10 pick removeFromCollection, removeAndRetain
                                // and remove; any other code reaches the update branch, where only
                                // code 0 applies attributes.
                                if (operation == 11) {
                                    changedRow.removeFromCollection(); 
                                } else if (operation == 12) {
                                    changedRow.removeAndRetain();                           
                                } else if (operation == 10){     
                                    changedRow.remove();
                                } else {    // row update operation
                                    try {
                                        if (operation == 0 && !updateRow(changedRow,svcRow))
                                            result = false;
                                    }                                
                                    catch (DeadViewRowAccessException dvrae) {
                                        // ignore the dead row, it was removed during this remote call
                                        Diagnostic.println("Ignoring DeadRowException. Row was deleted during this remote call.");
                                    }
                                }
                            }
                        }
                        finally {
                            // Runs once per row, so filter values, the surrogate row set and
                            // changed-row tracking from one row never carry into the next.
                            cleanAfterBatchModeOper();
                        }
                        break;
                    }
                }
            }
            catch (Exception ex) {
                // Any failure marks the batch as failed, and the loop continues with the next row.
                result = false;                     
                // a failed remove other than a missing row sends the row back to the client
                if ((operation == 10) && (!(ex instanceof RowNotFoundException))) {     
                    if (changedRow == null) {
                        throw new RowNotFoundException(iter.getRowSet(),
                                                       svcRow.getRowIndex());
                    } else {
                        addEntry(makeSvcMsgRow(20,
                                               svcRow.getRowIndex(),
                                               (ViewRowImpl) changedRow,null));
                    }                    
                }
                addException(ex);
            }
        }    // end for
        return result;        
    }       

    /**
     * Looks the row up in priority order: by server key (which also enables batch mode and records
     * the changed row), then by a server object carried in the message, then by range index when
     * the index is zero or more, otherwise by handle, which throws if nothing matches.
     */
    Row getRowForSvcMsg(SvcMsgDataRow svcRow,boolean findOrMatchHandle)
    {
        Row     changedRow;
        Object  handle = svcRow.getHandle();
        Key     key;
        if ((key = svcRow.getServerRowKey()) != null) {
            Object[] values = (Object[]) svcRow.getRowFilterValues();
            
            // Filter values switch the row set to the matching collection and wrap the handle as
            // {values, handle}; mRowFilterValues keeps them for the navigation message.
            if (values != null) {
                ViewRowSetImpl rowSet = iter.getRowSetImpl();
                rowSet.setCollectionForRowFilter(values,
                                                 rowSet.getViewLinkMode());
                handle = new Object[] { values, handle };
                mRowFilterValues = values;  // on clean up, this will tell the
                                // client that filter is unset
            }
            
            
            // Passes the unwrapped handle from the message, not the wrapped one built above;
            // getRowFromKey throws rather than returning null.
            changedRow = getRowFromKey((Object[]) svcRow.getRowFilterValues(),
                                       key,svcRow.getHandle());
            // Recorded so that delete and insert messages fired during this change carry the
            // handle the client originally used.
            mIsBatchModeOper = true;
            mChangedRow = changedRow;
            mChangedRowOldHandle = handle;
        } else if (svcRow.getServerObject() != null) {
            changedRow = svcRow.getServerObject();
            
        } else {
            int idx;
            if ((idx = svcRow.getRowIndex()) >=0 ) {
                changedRow = iter.getRowAtRangeIndexInternal(idx);
                // For non-update operations a null result is returned as it is and processChanges
                // skips the row.
                if (findOrMatchHandle && changedRow == null) {
                    throw new RowNotFoundException(iter.getRowSet(), 
                                                   svcRow.getRowIndex());
                }
            } else {
                changedRow = getRowFromHandle(svcRow.getHandle());
            }
        }
        return changedRow;
    }

    /**
     * Searches the view object's query collections using the filter values and key; it never
     * returns null and throws RowNotFoundException instead.
     */
    public Row getRowFromKey(Object[] values, Key key,Object handle) {
        Row toReturn = iter.getViewObject().findRowInQCs(
                                                                   values,key,handle);
        if (toReturn == null) {
            throw new RowNotFoundException(false, iter.getViewObject().getName(), key);
        }
        return toReturn;
    }
    /** Returns the row at a specific range index. If there is no such
     *  row, throws a row not found exception.
     */
    public Row getRowAtRangeIndex(int index)
    {
        Row row = iter.getRowAtRangeIndexInternal(index);
        if (row == null) {
          throw new RowNotFoundException(iter.getRowSet(),index);
        }
        return row;
    }

    /** Returns the row for a handle. If there is no such
     *  row, throws a row not found exception.
     */
    public Row getRowFromHandle(Object handle)
    {
        Row row = iter.getRowFromHandle(handle);

        if (row == null) {
          throw new RowNotFoundException(iter.getRowSet(), handle);
        }
        return row;
    }

    /**
     * The error map, keyed by request, may already hold a resolved row or a JboException, which is
     * rethrown; with no entry, the first int param is boxed and used as a row handle.
     */
    private Row getRowFromReq(Request req, HashMap errorMap)
    {
        Object row = null;
        if (errorMap != null) { 
          row = errorMap.get(req);
        }
        
        if (row == null) {
          RequestParams r = (RequestParams) req;
          return getRowFromHandle(new Integer(r.getIntParams()[0]));
        } else if (row instanceof JboException) {
          throw (JboException) row;
        } else {
          return (Row) row;
        }
    }
    
    /**
     * Replays one client navigation opcode on the iterator and queues a SvcMsgResponseValues
     * holding the opcode's message code and one index. Filter values and working-set state are
     * applied first, then the refresh flag, then batch preparation for range-set moves. An unknown
     * opcode asserts and returns false without queuing a reply.
     */
    public boolean syncIterator(RequestParams appReq, HashMap errorMap)
    {
        // call methods on the iterator here
        ViewRowSetImpl vRS = iter.getRowSetImpl();
        int msg;        
        int opcode   = appReq.getOperation();             
        int index    = -1;
        boolean[] blnParams = appReq.getBooleanParams();
        Object[] objParams = appReq.getObjectParams();

        // The first boolean param asks for a range refresh; passing false cannot clear a refresh
        // that is already pending.
        boolean isRangeRefresh = false;
        if ((blnParams != null) && (blnParams.length > 0)) {
            isRangeRefresh  = appReq.getBooleanParams()[0];
        }
        
        SvcMsgIteratorState wsi = null;
        try {
            // Object param 0 holds filter values, which may be null, and param 1 holds the
            // working-set iterator state; having both params turns on batch mode even when the
            // filter values are null.
            if ((objParams != null) && (objParams.length >= 2)) {
                Object[] params = (Object[]) objParams[0];
                wsi = (SvcMsgIteratorState) objParams[1];                   
                // set the filter param values for the rowset filter so the
                // row fetch uses it.
                if (params != null) {
                    vRS.setCollectionForRowFilter(params,vRS.getViewLinkMode());                             
                    mRowFilterValues = params;
                }
                // set up the working set of rows that was passed into here
                mIsBatchModeOper = true;
            }
            setRefreshCache(isRangeRefresh);
            // Only the next-range-set and previous-range-set opcodes load the client's working-set
            // state into the iterator.
            if (mIsBatchModeOper && ((opcode == 17) ||
                                     (opcode == 18)))  {                  
                iter.prepareForBatchMode(wsi,false);
            }
            
            switch (opcode) {
                // For each of the four moves the index stays -1 when no row results; otherwise it
                // is the new current row's absolute index.
                case 9:{ // first
                    if (iter.first() != null) {
                       index = iter.getCurrentRowIndex();
                    }
                    msg = 4105;
                    break;
                }
                case 10:{ // previous
                    if (iter.previous() != null) {
                       index = iter.getCurrentRowIndex();
                    }
                    msg = 4106;
                    break;
                }
                case 11: { // next
                    if (iter.next() != null) {
                        index = iter.getCurrentRowIndex();
                    }
                    msg = 4107;               
                    break;
                }
                case 12:{ // last
                    if (iter.last() != null) {
                        index = iter.getCurrentRowIndex();
                    }
                    msg = 4108;
                    break;
                }
                case 13: { // current row at range index
                    // The int param is a range-relative index; processCurrentRow is asked not to
                    // send the row, so only its absolute index comes back.
                    if (iter.setCurrentRowAtRangeIndex(appReq.getIntParams()[0])) {
                      index = processCurrentRow(true,false);
                    }
                    msg = 4109;
                    break;
                }
                case 14: { // current row from handle
                    // The target row comes from the error map or from the handle in the first int
                    // param; on success the reply carries the absolute index.
                    if (iter.setCurrentRow(getRowFromReq(appReq,errorMap))) {  
                         index = processCurrentRow(false,false);
                    }

                    msg = 4110;
                    break; }
                case 15: { // refresh current row
                    // Sends the current row with message type 4, but the reply's index stays -1
                    // because the returned value is not used.
                    processCurrentRow(false,true); 
                    msg = 4111;
                    break;
                }
                case 16: { // refresh row
                    ViewRowImpl row = (ViewRowImpl) getRowFromReq(appReq,errorMap);
                    // The refreshed row is always sent with range index 0.
                    int rowIndex = 0;

                    addEntry(makeSvcMsgRow(2, rowIndex, row, null));
                    msg = 4112;
                    break;
                }
                case 17: { // next range set
                    // In batch mode cnt is the number of rows the client removed from the working
                    // set; outside batch mode it stays 0.
                    int cnt = 0;
                    if (mIsBatchModeOper) {
                      cnt = wsi.getRowsRemoved();                      
                    }
                    int oldDirection = appReq.getIntParams()[0];
                    // When the direction param is zero or more and not 2 while the current slot is
                    // 2, the first row of the range becomes current before moving.
                    if ((oldDirection >= 0) && (oldDirection != 2)) {
                        if (iter.getCurrentRowSlot() == 2) {
                            iter.setCurrentRowAtRangeIndex(0);
                        }
                    }
                    Row rows[];
                    // If the removed count equals the range size, the range is refreshed in place
                    // and its first row made current; otherwise the next set is shifted back by
                    // the removed count, for example range size 10 and 3 removed gives
                    // getNextRangeSetWithAdjustment(-3). Outside batch mode a range size of 0 also
                    // matches cnt 0.
                    if (cnt == iter.getRangeSize()) {
                      refreshCache();
                      rows = iter.getAllRowsInRange();
                      iter.setCurrentRowAtRangeIndex(0);
                    } else {
                      rows = iter.getNextRangeSetWithAdjustment(-cnt);                      
                    }
                    // For range-set moves the reply's index is the number of rows in the new range
                    // rather than a row position.
                    index = rows.length;
                    msg = 4113;
                    if (mIsBatchModeOper) {
                       // Closes the working-set sync on the application module wrapper once the
                       // range has moved.
                       mMarshaller.getAMWrapper().finishSyncWorkingSet(null,false);  
                    }
                    break;
                }
                case 18: { // previous range set
                    int newDirection = appReq.getIntParams()[0];
                    // When the current slot is 3 and the new direction is not 3, the first row of
                    // the range becomes current before paging back.
                    if ((newDirection != 3) && (iter.getCurrentRowSlot() == 3)) {
                      iter.setCurrentRowAtRangeIndex(0);
                    }

                    
                    Row rows[] = iter.getPreviousRangeSet();
                    index = rows.length;
                    msg = 4114;
                    if (mIsBatchModeOper) {
                      mMarshaller.getAMWrapper().finishSyncWorkingSet(null,false);  
                    }
                    break;
                }
                case 19: { // reset
                    iter.reset();
                    msg = 4115;
                    break;
                }
                case 20: { // refresh iterator
                    // Always pushes the full range; the current row is also sent unless the
                    // marshaller is in working-set mode.
                    refreshCache();
                    if (! mMarshaller.isInWorkingSet()) {
                      processCurrentRow(false,true);
                    }
                    msg = 4116;
                    break;              
                }
                case 21:{ // set range start
                    // temporarily suppress piggyback while moving the range start
                    int newRangeStart = appReq.getIntParams()[0]; 
                    try {
                        // Raising the counter directly silences the scroll and navigation
                        // callbacks that moving the range start would trigger; the finally
                        // restores it even if setRangeStart throws.
                        mSuppressPiggyback++;  
                        iter.setRangeStart(newRangeStart);
                    }
                    finally {
                        mSuppressPiggyback--;  
                    }
                    msg = 4119;                    
                    break;              
                }
                default: 
                    Diagnostic.ASSERT(false,"Unrecognized sync iterator request: " + Integer.toHexString(opcode));                    
                    return false;
            }
            // Every recognised opcode reaches this reply; for example a successful next that lands
            // on absolute row 12 replies with message 4107 and value 12.
            addEntry( new SvcMsgResponseValues(msg,mMgr.getRequestName()).setIntValues(new int[] {index}));                                  
            return true;
            
        } finally
        {
            // Clears batch state whether the switch finished or threw; exceptions still propagate
            // to the caller.
            cleanAfterBatchModeOper();
        }
    }
    
    /**
     * Finds or creates the row for a client insert, applies its attributes with view-link mode
     * off, then either inserts it into the iterator at the client's index or only reports it. When
     * the row carries another iterator's id, that iterator's info is fetched from the marshaller
     * and used only for the handle lookup done outside working-set mode.
     */
    private boolean insertRow(SvcMsgDataRow svcRow,boolean doInsertRow) {
        boolean         result;
        byte            savedViewLinkMode = 0;
        boolean         qcSwappedBecauseOfDirtyParamValues = false;
        ViewRowSetImpl  rowSet;
        Row             newRow = null; // the row the client is creating
        ViewRowSetIteratorImpl vRSI = iter;
        int             rowRSIId = svcRow.getRowRSIId();
        RuntimeViewRowSetIteratorInfo pbInfo = rowRSIId >= 0? 
      (RuntimeViewRowSetIteratorInfo) mMarshaller.getObject(new Integer(rowRSIId),
                                                            RuntimeViewRowSetIteratorInfo.class):this;
                                      
        rowSet = vRSI.getRowSetImpl();     
                
        Object  handle = svcRow.getHandle();
        Object  originalHandle = handle;
        // The handle is expected to be an Integer; a null handle counts as 0, which leads to a new
        // row being created.
        int     tmpHandle = (handle == null) ? 0 : ((Integer) handle).intValue();            
        Object  rowFilterValues = svcRow.getRowFilterValues();
        boolean saveRowCurrent = svcRow.isRowCurrent();
        try {
          // Lets processNewRow recognise callbacks for this very row, and it also applies when the
          // row is only looked up by handle.
          mChangeOper = 1;
              // if the client knew the handle, look the row up by it
              if ((tmpHandle > 0) && !mMarshaller.isInWorkingSet()) {   
                  newRow = pbInfo.getRowFromHandle(handle);
              } else {
                  // check if the RowFilter values were sent, if so, set the collection
                  if ((rowFilterValues != null) && (rowFilterValues instanceof MasterRowHandles)) {
                      // make the rows with the given handles current on the master iterators
                       MasterRowHandles mrh = ((MasterRowHandles) rowFilterValues);
                                 
                       int[] ohvs = mrh.getMasterRowHandleValues();
                       RowSetIterator ris[] = rowSet.getMasterRowSetIterators();
                       for (int i=0;i<ohvs.length;i++) {
                           ViewRowSetIteratorImpl iMaster = ViewObjectImpl.getImplObject(ris[i]);
                           Row masterRow= iMaster.getRowFromHandle(new Integer(ohvs[i]));
                           if ((masterRow != null) && !masterRow.equals(iMaster.getCurrentRow())) {
                               try {
                                  mSuppressPiggyback++;
                                  iMaster.setCurrentRow(masterRow);
                               }
                               finally {
                                  mSuppressPiggyback--;
                               }
                           }
                       }
                       // Wrapped as {filter values, handle} so that messages about this row match
                       // the client's filtered identity.
                       handle = new Object[] { rowFilterValues, handle };                 
                  } else if (rowFilterValues != null) {
                      rowSet.setCollectionForRowFilter((Object[]) rowFilterValues, rowSet.getViewLinkMode());
                      // Plain filter values switch the row set to the matching collection; the
                      // ownership flag is reset in the outer finally.
                      rowSet.setOwnedByQC(true);  // the newRow becomes part of the finder floating collection
                      handle = new Object[] { rowFilterValues, handle };  
                      mRowFilterValues = rowFilterValues;
                 }
                  
                  // A handle of zero or less always creates a row; a positive handle reuses the
                  // row already known by the unwrapped handle and creates one only if it is gone.
                  if (tmpHandle <= 0) {   
                      newRow = vRSI.createRow();
                  } else { // see if the row can be found by its handle
                      newRow = vRSI.getRowFromHandle(originalHandle);
                      if (newRow == null) {
                          newRow = vRSI.createRow(); 
                      }
                  }
                  // Any insert reaching this branch runs in batch mode, even without filter
                  // values.
                  mIsBatchModeOper = true;                
              }  // else
              mChangedRow = newRow;
              mChangedRowOldHandle = handle;
          
              // remember the current view link mode, it is turned off while the changes are applied
              savedViewLinkMode = rowSet.getViewLinkMode();
              try {
                  // Link mode is restored in the finally below even if applying attributes throws.
                  rowSet.setViewLinkMode((byte) 0);
                  if (mIsBatchModeOper) {
                    // if the row's values no longer qualify for the current filter, move to the matching collection
                    QueryCollection qc = rowSet.getQueryCollection();
                    // The filter values are recomputed from the row plus the incoming attributes;
                    // if the current filter rejects them, the row set switches collections, and
                    // the flag is set only when the collection object actually changed.
                    RowFilter rf = qc == null? null: qc.getRowFilter();
                    Object[] passedInValues = qc == null? null:
                       qc.getFilterParamValues((ViewRowImpl) newRow,svcRow.getAttributes(),
                                               svcRow.getAttributeIndices());
                    if ((rf != null) && !rf.whereClauseParamQualifies(passedInValues)) {
                          rowSet.setCollectionForRowFilter(passedInValues,savedViewLinkMode);
                          qcSwappedBecauseOfDirtyParamValues = qc != rowSet.getQueryCollection();
                    }
                  }
              
                  // apply the attrs; errors are collected as exceptions
                  result = updateRow(newRow,svcRow);
                  // A state of 127 leaves the row's new-row state untouched; otherwise it is
                  // applied only when it differs.
                  byte newRowState;
                  if (((newRowState = svcRow.getNewRowState()) != 127) &&
                      (((ViewRowImpl) newRow).getNewRowState() != newRowState))
                  {
                      newRow.setNewRowState(newRowState);
                  }
              }
              finally
              {
                  // Restores the original filter collection, with view-link mode 0, before the
                  // saved link mode itself is restored.
                  if (qcSwappedBecauseOfDirtyParamValues) {
                       rowSet.setCollectionForRowFilter((Object[]) rowFilterValues, 
                                                  (byte) 0);   
                   }
                  rowSet.setViewLinkMode(savedViewLinkMode);          
              }   
              // Outside batch mode a failed attribute update stops the insert; in batch mode the
              // row is still inserted and the failures are already queued as exceptions.
              if (!result && !mIsBatchModeOper) {
                  return false;
              }              

              if (!doInsertRow) {
                  // Code 7 reports the row with index -1 and never adds it to the iterator.
                  processNewRow(7,-1,(ViewRowImpl) newRow,vRSI);
            
              } else {
                  int i = svcRow.getRowIndex();
                  if (i >= 0) { 
                      // In batch mode the client's index is absolute and is rebased to the range:
                      // with range start 20 and size 10, index 25 becomes 5, while index 40 moves
                      // the range start to 40 and becomes 0. A negative range start counts as 0.
                      if (mIsBatchModeOper) {
                        // the row went to another collection, tell the client to drop it from this range
                        if (qcSwappedBecauseOfDirtyParamValues) {
                          // The early return still runs the outer finally, so batch state and
                          // ownership are cleared.
                          processDeleteRow(10,i,(ViewRowImpl) newRow,null,vRSI);
                          return result;
                        }
                        int rs = vRSI.getRangeSize();
                        int rsStart = vRSI.getRangeStart();
                        if (rsStart < 0) {
                            rsStart =0;  
                        }
                        // move the range so that it contains the client's index
                        if ((rs > 0) && ((i < rsStart) || (i >= rsStart + rs))) {
                            vRSI.setRangeStart(i);
                            i = 0;
                        } else {
                            i = i - rsStart; // the rangeindex that client can process
                        }
                      }
                      vRSI.insertRowAtRangeIndex(i,newRow);
                      // The row becomes current if the client had it current; otherwise, in batch
                      // mode, its detail row sets are refreshed.
                      if (saveRowCurrent) { 
                          vRSI.setCurrentRowAtRangeIndex(i);
                      } else if (mIsBatchModeOper) {
                          vRSI.refreshDetailRowSet(newRow);  
                      }                                 
                  } else {
                    // With no index, filtered or batch inserts go through doInsertRow, which
                    // honours the current-row flag, and all others use insertRow.
                    if (rowFilterValues != null || mIsBatchModeOper) {
                          vRSI.doInsertRow(newRow,saveRowCurrent);
                    } else { // the row should be added to the view collection
                      vRSI.insertRow(newRow);                      
                    }
                  }
              }
         
            
        } finally
        {
            // Runs on every exit, including both early returns, leaving batch state cleared and
            // the row set no longer owned by the query collection.
            cleanAfterBatchModeOper();
            rowSet.setOwnedByQC(false);
        }        
        return result;
    }


    private void revertUpdate(int rowIndex,int[] attrIndices,Row row)
    {
        // send the row back to the client so it reverts the values of this
        // set of attrs
        addEntry(makeSvcMsgRow(21, rowIndex, (ViewRowImpl) row, attrIndices));

    }

    /**
     * Applies each attribute by its index, unmarshalling Response values and syncing LOBs with the
     * row's current locator. A failing attribute does not stop the others: for indices {2,5,7}
     * where 5 fails, 2 and 7 are still set, one revert for {2,5,7} is queued, and one exception is
     * queued. The result is false if any attribute failed.
     */
    private boolean updateRow(Row row, SvcMsgDataRow svcRow) {
        int[] newValIndices;                
        boolean result = true;
        if ((newValIndices = svcRow.getAttributeIndices()) != null) {                
            Object[] newVals = svcRow.getAttributes();
            boolean revert = false;
            for (int j=0;j<newValIndices.length;j++) {
                try {
                    Object newVal = newVals[j];
                    if (newVal instanceof Response ) {
                        newVal = SvcMsgDataRow.unMarshalValue(newVal,mMarshaller);                                         
                    }

                    // if the new value is a LOB, sync it up with the
                    // row's current LOB reference.
                    if (newVal instanceof LobInterface) {
                      // The LOB is synced only when the row already holds a locator for that
                      // attribute; otherwise the new value is set as it is.
                      LobInterface locator = (LobInterface) row.getAttribute(newValIndices[j]);
                      if (locator != null) {
                        ((LobInterface) newVal).syncServerLob(locator);
                      }
                    }
                    
                    row.setAttribute(newValIndices[j],newVal);
                } catch (Exception ex) {
                    // collect exceptions to send back
                    result = false;
                    if (!revert) {
                        revert = true;   // do a revert update only once.
                        revertUpdate(svcRow.getRowIndex(),newValIndices, row);
                    }
                    addException(ex);
                }
            }
            // in bundled exception mode, deferred exceptions on the row also revert the client's values
            if (!revert && (newValIndices.length > 0) && mTrans.isBundledExceptionMode() && 
                ((ViewRowImpl) row).hasDeferredExceptions()) { 
                revertUpdate(svcRow.getRowIndex(),newValIndices, row);
                revert = true;            
            }
        }
        byte newRowState;
        // The new-row state is applied even when attribute errors occurred, using the same 127
        // rule as insertRow.
        if (((newRowState = svcRow.getNewRowState()) != 127) &&
            (((ViewRowImpl) row).getNewRowState() != newRowState))
        {
            row.setNewRowState(newRowState);
        }
        return result;
    }
 
    public RowSetIterator getRowSetIterator(){
        return iter;
    }
   
    /**
     * Before queuing, a JboException gets its entity details mapped onto this iterator's view
     * object and application module; the queued message carries the request name and this
     * iterator's id.
     */
    public void addException(Exception ex) {
        // save the exception for return with the acknowledgement
        ex.printStackTrace();    
        if (ex instanceof JboException) {
            ViewObject vo = iter.getViewObject();                
            ((JboException) ex).doEntityToVOMapping(vo.getApplicationModule(), new ViewObject[]{vo});
        }        
        addEntry( new SvcMsgResponseException(mMgr.getRequestName(),ex, mRSIId)); 
    }

    public void refreshCache() {
       // Fetching the range may fire rangeRefreshed, which sends a range and bumps the counter;
       // for example if it goes from 4 to 5 during the fetch, no second refresh is queued.
       int oldRefreshCounter = mRefreshCounter; // if a refresh was already sent by processRangeRefresh
                                                // while fetching the range, dont send another one
       int start = iter.getRangeStart();
       int rowsInRange = iter.getRowCountInRange();
       Row newRows[] = iter.getAllRowsInRange();
       
       if (oldRefreshCounter == mRefreshCounter) {
         // Top and bottom flags are read after the fetch, so they reflect the range just loaded.
         processRangeRefresh(iter,
                           start, rowsInRange,newRows,null,false,false, iter.isRangeAtBottom(),iter.isRangeAtTop());    
       }
    }

    /**
     * Queues event 4176 with the next sequence number only when the row set has gone past its max
     * fetch size and piggybacking is not suppressed.
     */
    void processMaxFetchSizeReached() {
      if (mSuppressPiggyback > 0) return;
      if (iter.getRowSet().isMaxFetchSizeExceeded()) {
        addEntry(new SvcMsgResponseEvent(4176,mMgr.getRequestName(),mRSIId,++mPBSeqId));
      }
    }

    public void rangeRefreshed(RangeRefreshEvent event) {
        if (mSuppressPiggyback > 0) return;
        // if there is a surrogate viewrowset set up, then dont service this
        // event.
        if (mSurrogateVRS != null) return;
        if (Diagnostic.isOn()) {
            Diagnostic.println(event.toString());
        }
        boolean reset = event.isReset();
        boolean posChange = event.isPosReset();
        // Range data comes from the event, but the top and bottom flags are read from this
        // iterator.
        processRangeRefresh(event.getSource(),event.getRangeStart(),event.getRowCountInRange(),event.getAllRowsInRange(),
                            event.getMasterRows(),reset,posChange,iter.isRangeAtBottom(),iter.isRangeAtTop());
    }

    /**
     * Returns the current row's absolute index, or -1 with no current row. When bRangeIndex is set
     * the row is sent with a range-relative index under type 3, otherwise with the absolute index
     * under type 4; for example absolute 23 with range start 20 returns 23 and sends index 3.
     */
    int processCurrentRow(boolean bRangeIndex,boolean sendRow) {
        Row curRow = iter.getCurrentRow();
        int index = -1;
        int msgType = bRangeIndex?3:4;
        if (curRow != null) {                
           int rowIndex = iter.getCurrentRowIndex();
           index = rowIndex;
            if (bRangeIndex) {
               rowIndex -= iter.getRangeStart();     
            }                                
            if (sendRow) {
                addEntry(makeSvcMsgRow(msgType,rowIndex,(ViewRowImpl) curRow,null));            
            }
        }
        return index;
    }
    
    /**
     * The range entry is queued before the max-fetch event, so its sequence number is lower;
     * clearing mRefreshCache and bumping mRefreshCounter is what lets refreshCache and navigated
     * skip duplicate sends.
     */
    void processRangeRefresh(Object source,int start, int count, Row[] rows,Row[] masterRows,
                             boolean reset,boolean posChange, boolean bottom, boolean top) {
        addEntry(doRefreshCache(source,start,count,rows,masterRows,reset,posChange, bottom,top,
                                null,-1));
        processMaxFetchSizeReached();
        mRefreshCache = false;  
        mRefreshCounter++;        
    }

    /**
     * Returns null when the row set has no query collection or its collection has no row filter.
     */
    static Object[] getRowFilterValues(ViewRowSetImpl vrsImpl) {
          QueryCollection qc = vrsImpl.getQueryCollection();
          if (qc != null) {
            RowFilter rf = qc.getRowFilter();
            if (rf != null) {
                return rf.getWhereClauseParams();
            }
          }
          return null;
    }

    private Object[] getRowFilterValues() {
      return getRowFilterValues(iter.getRowSetImpl());
    }
    
    /**
     * Sends the old and new range starts plus only the rows that became visible, starting at the
     * first new range index; for example a first new index of 7 with 3 new rows sends indices 7, 8
     * and 9 as type 6, skipping nulls.
     */
    public void rangeScrolled(ScrollEvent event) {
        if (mSuppressPiggyback > 0) return;        
       if (Diagnostic.isOn()) {
           Diagnostic.println(event.toString());
       }
        ViewRowSetIteratorImpl iterServed = 
            ViewObjectImpl.getImplObject(event.getSource());
        int rsiId = mRSIId;
        int rowsInSet=  event.getRowCountInRange();
        int rangeStart = event.getRangeStart();
        int rangeStartBefore = event.getRangeStartBefore();
        int newRowCount = event.getNewRowCountInRange();
        int rangeIndex = event.getFirstNewRowRangeIndex();
        
        SvcMsgResponseRowEvent refRows = new SvcMsgResponseRowEvent(4098,
          mMgr.getRequestName(),rsiId,rowsInSet,rangeStartBefore,rangeStart, ++mPBSeqId, 
          false, false, iterServed.isRangeAtBottom(), iterServed.isRangeAtTop());

        // With range paging on, the whole range is fetched before individual rows are read by
        // range index.
        if (iterServed.getRowSetImpl().isRangePaging()) {
            iterServed.getAllRowsInRange();           
        }
        for (int i=0;i<newRowCount;i++,rangeIndex++) {
           ViewRowImpl row = (ViewRowImpl) iterServed.getRowAtRangeIndexInternal(rangeIndex);
           if (row != null) {
               refRows.addRow(sMakeSvcMsgRow(mMarshaller,6,rsiId,
                                             rangeIndex,row,row.getHandle(),
                                             row.getNewRowState(),null));
            }
        }
        refRows.setRowFilterValues(getRowFilterValues());
        addEntry(refRows);        
        processMaxFetchSizeReached();
    }
    
    public void rowUpdated(UpdateEvent event) {
        if (mSuppressPiggyback > 0) return;
        if (Diagnostic.isOn()) {
            Diagnostic.println(event.toString());
        }
        Object handle;
        ViewRowImpl changedRow = (ViewRowImpl) event.getRow();
        // With no row in the event, the message carries a null handle and state 127.
        byte newRowState = (changedRow != null)? changedRow.getNewRowState(): 
                                                   (byte) 127;

         int[] indices = event.getChangedAttrIndices();
         Object[] whereClauseParams;
         // In working-set mode, a row whose filter has non-empty where-clause params is identified
         // by {params, handle} rather than its plain handle.
         if ((changedRow != null) && mMarshaller.isInWorkingSet() &&
              ((whereClauseParams = changedRow.getQueryCollection(null).getRowFilter().getWhereClauseParams()) != null) && 
              (whereClauseParams.length > 0)) {
              handle = new Object[] { whereClauseParams, changedRow.getHandle() };  
         } else {
             handle = (changedRow != null)? changedRow.getHandle(): null;
         }
         addEntry(sMakeSvcMsgRow(mMarshaller, 0,mRSIId,event.getRowIndex(),changedRow ,
                                 handle,
                                 newRowState,
                                 indices));     
    }

    public void navigated(NavigationEvent event) {
        if (mSuppressPiggyback > 0) return;        
        if (Diagnostic.isOn()) {
            Diagnostic.println(event.toString());
        }
        // A pending refresh on a refreshed iterator is sent before the navigation message, so the
        // client has the range before it moves within it.
        if (mRefreshCache && iter.isRefreshed()) {
            refreshCache();
        }
        
        RowSetIterator tempIter = (RowSetIterator) event.getSource();
        int slot = tempIter.getCurrentRowSlot();
        int rsIndex;
        int gIndex;
            
        // Slots 2 and 3 report -1 for both indices; a negative range size means the absolute index
        // is also the range index.
        if ((slot == 2) ||
            (slot == 3))
        {
            rsIndex = -1;
            gIndex = -1;
        }
        else
        {
          int rangeSize = tempIter.getRangeSize();
          int rangeStart = tempIter.getRangeStart();
          gIndex = tempIter.getCurrentRowIndex();
          if (rangeSize < 0)
          {
              rsIndex = gIndex;
          }
          else
          {
            // For example, with range start 10 and size 10, absolute index 15 gives range index 5,
            // while 25 gives -1.
            if ((rangeStart < 0) || (gIndex < rangeStart) 
                || (gIndex >= rangeStart + rangeSize))
            {
                rsIndex = -1;
            }
            else
            {
                rsIndex = gIndex - rangeStart;
            }
          }
        }
          
        // A current row outside the range is sent by itself, since the client's range does not
        // hold it.
        if ((rsIndex < 0) && (gIndex >= 0)) {
          // currentRow is outside the current range. So send back the row
            processCurrentRow(false,true);
        }
        // Filter values set during this request take precedence over those of the row set's
        // current filter.
        Object whereClauseParams = mRowFilterValues != null?mRowFilterValues:getRowFilterValues();
        addEntry(new SvcMsgResponseNavig(mMgr.getRequestName(), mRSIId, gIndex, rsIndex, slot,(Object[]) whereClauseParams));              
    }

 
    
    public void rowDeleted(DeleteEvent event) {
        if (mSuppressPiggyback > 0) return;
        if (Diagnostic.isOn()) {
            Diagnostic.println("Delete " + event.toString());
        }    
          
        int rowCountInRange = event.getRowCountInRange();
        ViewRowSetIteratorImpl vRSIImpl =
            ViewObjectImpl.getImplObject(event.getSource());
        ViewRowImpl deletedRow = (ViewRowImpl) event.getRow();
        ViewRowImpl newCurrentRow = null;
        
        // The candidate new current row is the one just past the range after the delete: with
        // range start 0 and 9 rows left, absolute row 9 is read, from the surrogate row set if
        // there is one.
        newCurrentRow = (ViewRowImpl) ((mSurrogateVRS != null)?mSurrogateVRS:vRSIImpl.getRowSetImpl()).getRow(
            vRSIImpl.getRangeStart() + rowCountInRange);
        int deleteMsg = 10;

        // Only the row this request is removing with code 10 switches the message to 13 or 14,
        // chosen by the marshaller's sync and marshalled-in-this-message state; every other delete
        // sends 10.
        if ((mChangeOper == 10) && (event.getRow() == mChangedRow)) {
           
            if (mMarshaller.hasSyncROTOccurred() && mMarshaller.isMarshalledInThisMsg(mRSIId)) {
              deleteMsg = 14;          
            } else {
              deleteMsg = 13;          
            }
        }
        
        processDeleteRow(deleteMsg,event.getRowIndex(), deletedRow, newCurrentRow, vRSIImpl);
              
    }

      /**
       * Also called directly from insertRow with a null new current row when an inserted row moved
       * to another collection.
       */
      private void processDeleteRow(int deleteMsg, int rowIndex, ViewRowImpl deletedRow, ViewRowImpl newCurrentRow, 
                                    ViewRowSetIteratorImpl vRSIImpl) 
      {
        Object handle = null;
        byte newRowState = 127;        
        boolean inWorkingSet = mMarshaller.isInWorkingSet();
        // The message identifies the following row by its handle and state, wrapping the handle
        // with filter params in working-set mode.
        if (newCurrentRow != null) {
            handle = newCurrentRow.getHandle();
            newRowState = newCurrentRow.getNewRowState();
            Object[] whereClauseParams;
            if (inWorkingSet && ((whereClauseParams = newCurrentRow.getQueryCollection(null).getRowFilter().getWhereClauseParams()) != null) && 
                (whereClauseParams.length > 0)) {
                handle = new Object[] { whereClauseParams, handle };  
            }                
        } else if (inWorkingSet) { // no row follows the deleted one
            Object[] whereClauseParams;
            if ((whereClauseParams = deletedRow.getQueryCollection(null).getRowFilter().getWhereClauseParams()) != null &&
                (whereClauseParams.length > 0)) {
                handle = new Object[] { whereClauseParams, null };
            }              
        }
        SvcMsgDataRow msg = sMakeSvcMsgRow(mMarshaller,deleteMsg,mRSIId,rowIndex,newCurrentRow,handle,newRowState,
                                           null);
        // Top and bottom flags are attached only when the row set has been executed.
        boolean executed = vRSIImpl.getRowSetImpl().isExecuted();
        msg.setRowSetExecuted(executed);
        if (executed) {
          msg.setRangeAtBottom(vRSIImpl.isRangeAtBottom());
          msg.setRangeAtTop(vRSIImpl.isRangeAtTop());
        }
        // Null unless a change is being tracked, since cleanAfterBatchModeOper clears it after
        // each change.
        msg.setOldHandle(mChangedRowOldHandle);
        addEntry(msg);
             
    }

    public void rowInserted(InsertEvent event) {    
        if (mSuppressPiggyback > 0) return;
        
          if (Diagnostic.isOn()) {
               Diagnostic.println("Insert " + event.toString());
          }        
          ViewRowImpl newRow = (ViewRowImpl) event.getRow();
          // Client-visible inserts use message code 1 with the event's row index.
          processNewRow(1,event.getRowIndex(), newRow,ViewObjectImpl.getImplObject(event.getSource()));    
    }

    private void processNewRow(int msg, int rowIndex, ViewRowImpl newRow,ViewRowSetIteratorImpl vRSIImpl) {
        // In working-set mode the handle is wrapped with non-empty filter params, in the same way
        // as updates and deletes.
        Object handle = newRow.getHandle();   
        if (mMarshaller.isInWorkingSet()) {
            if ((mSurrogateVRS != null) && 
                (newRow == mChangedRow) && (mChangeOper == 1)
                && (iter == vRSIImpl))   {
                // the row being inserted in this call on this same iterator is not sent
                return;
            }
            RowFilter rowFilter = newRow.getQueryCollection(null).getRowFilter();
            if (rowFilter != null) {
                Object[] whereClauseParams ;
                if (((whereClauseParams = rowFilter.getWhereClauseParams()) != null) && 
                    (whereClauseParams.length > 0)) {
                    handle = new Object[] { whereClauseParams, handle };  
                }
            }
        }
        
        SvcMsgDataRow rowMsg= sMakeSvcMsgRow(mMarshaller,msg,mRSIId,rowIndex,newRow,
                                            handle,
                                            newRow.getNewRowState(),
                                            null);
        // Identity comparison with the tracked row decides whether the client's original handle is
        // sent along.
        if (newRow == mChangedRow) {
          rowMsg.setOldHandle(mChangedRowOldHandle);
        }
        addEntry(rowMsg);
    }

    public void iteratorReset(RowSetManagementEvent event) {
        if (mSuppressPiggyback > 0) return;
        if (Diagnostic.isOn()) {
            Diagnostic.println(event.toString());
        }
        // Carries the current filter values so the client can tell which filtered collection was
        // reset.
        int type = 4100;
        SvcMsgResponseEvent response = new SvcMsgResponseEvent(type,mMgr.getRequestName(),mRSIId,++mPBSeqId);
        response.setObjectValues(getRowFilterValues());
        addEntry(response);
    }
    
    public void iteratorClosed(RowSetManagementEvent event) {
        if (mSuppressPiggyback > 0) return;
        if (Diagnostic.isOn()) {
            Diagnostic.println(event.toString());
        }    
        int type = 4101;
        SvcMsgResponseEvent response = new SvcMsgResponseEvent(type, mMgr.getRequestName(),mRSIId,++mPBSeqId);
        response.setObjectValues(getRowFilterValues());
        addEntry(response);
        // Unregisters this object from the marshaller after queuing the close event; the iterator
        // listeners stay in place until close is called.
        mMarshaller.removeObject(this);  // remove from the marshaller's maps
    }
    
    /*----------------------- Implementation of Marshallable interface ---------------------*/

    void close() {
        // Undoes both registrations made in initRowSetIterator.
        iter.removeListener(this);
        iter.removeManagementListener(this);
    }

  public void unMarshalled() {
     // Iterator state is reactivated only when a row set is attached.
     if (iter.getRowSetImpl() != null) {
       iter.activateIteratorState(null,true);
     }
  }

    public void marshalled() {
        // not implemented
    }
    
    /**
     * Retrieves DataRows from the iterator
     * @param travDef the accessor traversal definition
     * @param atIndex the accessor index
     * @param initializeObjects passed as the reset and position change flags
     * @return the range rows as a SvcMsgResponseRowEvent
     */
    public Object collectDataRows(AccTravDef travDef,int atIndex,boolean initializeObjects)
    {
        // suppress events while collecting the rows
        SvcMsgResponseRowEvent rowRange;
        try {
            // Raised so that fetching the range fires no piggyback messages; the result is
            // returned to the caller rather than queued, and mRefreshCache and mRefreshCounter are
            // left unchanged.
            mSuppressPiggyback++;
            int rangeStart   = iter.getRangeStart();
            int rowCount     = iter.getRowCountInRange();
            Row[] allRows    = iter.getAllRowsInRange();
            rowRange = doRefreshCache(iter,rangeStart, rowCount,allRows,null,
                         initializeObjects,initializeObjects,iter.isRangeAtBottom(), iter.isRangeAtTop(),travDef,atIndex);
        } finally {
            mSuppressPiggyback--;
        }
        return rowRange;

    }
    
    private SvcMsgResponseRowEvent   doRefreshCache(Object source, int start, int count, Row[] rows,Row[] masterRows,
                                               boolean reset,boolean posChange, boolean bottom,boolean top,
                                               AccTravDef travDef,int atIndex)
    {
        // Executed state is 0 for an executed row set and -1 otherwise.
        int executedState = iter.getRowSetImpl().isExecuted()?0:-1;
        SvcMsgResponseRowEvent refRows = new SvcMsgResponseRowEvent(4097,
                                                                    mMgr.getRequestName(),mRSIId,count, executedState,
                                                                    start,++mPBSeqId, reset, posChange,bottom,top);
        // A count of 0 sends no rows even if the array holds some; otherwise each non-null row is
        // added as type 5 at its array position.
        if (count != 0) {
            for (int i=0;i<rows.length;i++) {
                ViewRowImpl row = (ViewRowImpl) rows[i];
                if (row != null) {
                    refRows.addRow( sMakeSvcMsgRowForAcc(mMarshaller,5,
                                                     mRSIId,i,row,row.getHandle(),
                                                     row.getNewRowState(),
                                                     null,travDef,atIndex));  
                    if (mIsForOneRow) {
                        break;
                    }
                }
            }
        }
        // Every range message also carries the filter values and range size, so the client can
        // size and key its cache.
        refRows.setRowFilterValues(getRowFilterValues()); 
        refRows.setRangeSize(iter.getRangeSize());
        if (masterRows != null) {
            int[] mrt = new int[masterRows.length];
            for (int i=0;i<masterRows.length;i++) {
                ViewRowImpl row = (ViewRowImpl) masterRows[i];            
                // a master row may be null
                if (row != null) {
                    // Master handles must be Integers; a null master row leaves 0 in its slot.
                    mrt[i]=((Integer) row.getHandle()).intValue();
                }
            }
            refRows.setMasterRowHandles(mrt);            
        }
        return refRows;
    }    

    /**
     * Sends a range refresh if the row set has been executed.
     */
    void refreshIfExecuted()  {
      
      // A row set that has not been executed sends nothing, leaving the client's cache as it was.
      if (iter.getRowSetImpl().isExecuted()) {
        refreshCache();
      }
    }

    /**
     * Return whether this DataCollector is meant to gather up
     * only one row (for accessor attributes).
     */
    public boolean isForOneRow() {
        return mIsForOneRow;
    }

    public void setForOneRow(boolean forOneRow) {
       // Takes effect for every later range collection until it is set back to false.
       this.mIsForOneRow = forOneRow;
    }
    
}
