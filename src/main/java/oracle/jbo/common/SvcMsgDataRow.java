package oracle.jbo.common;

import java.io.Serializable;

import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.svcmsg.ResponseRef;

/**
 * A row in a message between a remote client and the server. Its operation (the message type)
 * tells what happened to the row or what to do with it; the row is named by its index in the
 * range, its handle, or its key on the server. A row message made from a server row carries the
 * values of the row's attributes (all but accessor attributes, or those of the indices given).
 */
public class SvcMsgDataRow implements Serializable
{
  private final int mOperation;
  private final int mRSIId;
  private final int mRowIndex;
  private final Object mHandle;
  private final byte mNewRowState;
  private int[] mAttrIndices;
  private Object[] mAttributes;
  private AccTravDef mAccTravDef;
  private int mAtIndex = -1;
  private int mViewDefId = -1;
  private boolean mRowSetExecuted;
  private boolean mRangeAtBottom;
  private boolean mRangeAtTop;
  private Object mOldHandle;
  private int mRangeStart;
  private boolean mRowCurrent;
  private Key mServerRowKey;
  private Object mRowFilterValues;
  private transient Row mServerObject;

  public SvcMsgDataRow(ObjectMarshaller mgr, int type, int rsiId, int rowIndex, Row row,
                       Object handle, byte newRowState, int[] changedIndices)
  {
    mOperation = type;
    mRSIId = rsiId;
    mRowIndex = rowIndex;
    mHandle = handle;
    mNewRowState = newRowState;
    if (row == null)
      return;
    int[] idx = changedIndices;
    if (idx == null)
    {
      AttributeDef[] attrs = row.getStructureDef().getAttributeDefs();
      idx = new int[attrs.length];
      int n = 0;
      for (int i = 0; i < attrs.length; i++)
      {
        byte kind = attrs[i].getAttributeKind();
        if (kind != AttributeDef.ATTR_ASSOCIATED_ROW && kind != AttributeDef.ATTR_ASSOCIATED_ROWITERATOR)
          idx[n++] = i;
      }
      idx = java.util.Arrays.copyOf(idx, n);
    }
    Object[] values = new Object[idx.length];
    for (int i = 0; i < idx.length; i++)
      values[i] = row.getAttribute(idx[i]);
    setAttributes(idx, values);
  }

  public SvcMsgDataRow(ObjectMarshaller mgr, int type, int rsiId, int rowIndex, Row row,
                       Object handle, byte newRowState, int[] changedIndices, AccTravDef def,
                       int atIndex)
  {
    this(mgr, type, rsiId, rowIndex, row, handle, newRowState, changedIndices);
    mAccTravDef = def;
    mAtIndex = atIndex;
  }

  /**
   * A value the client sent: a reference to a server object gives that object; any other value
   * is itself.
   */
  public static Object unMarshalValue(Object value, ObjectMarshaller mgr)
  {
    if (value instanceof ResponseRef)
      return mgr.getObject(Integer.valueOf(((ResponseRef) value).getRefId()), Object.class);
    return value;
  }

  public int getOperation()
  {
    return mOperation;
  }

  /**
   * The id of the iterator the row belongs to.
   */
  public int getRowRSIId()
  {
    return mRSIId;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public Object getHandle()
  {
    return mHandle;
  }

  public byte getNewRowState()
  {
    return mNewRowState;
  }

  public void setAttributes(int[] indices, Object[] values)
  {
    mAttrIndices = indices;
    mAttributes = values;
  }

  public int[] getAttributeIndices()
  {
    return mAttrIndices;
  }

  public Object[] getAttributes()
  {
    return mAttributes;
  }

  public void setViewDefId(int id)
  {
    mViewDefId = id;
  }

  public void setRowSetExecuted(boolean executed)
  {
    mRowSetExecuted = executed;
  }

  public void setRangeAtBottom(boolean atBottom)
  {
    mRangeAtBottom = atBottom;
  }

  public void setRangeAtTop(boolean atTop)
  {
    mRangeAtTop = atTop;
  }

  /**
   * The handle under which the client knew the row.
   */
  public void setOldHandle(Object handle)
  {
    mOldHandle = handle;
  }

  /**
   * The client's range start and whether the row is its current row.
   */
  public void setRangeStart(int rangeStart, boolean rowCurrent)
  {
    mRangeStart = rangeStart;
    mRowCurrent = rowCurrent;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public boolean isRowCurrent()
  {
    return mRowCurrent;
  }

  /**
   * Names the row by its key on the server, in the collection of the row filter values (an
   * Object[] or a MasterRowHandles; null: the current collection).
   */
  public void setServerRowKey(Key key, Object rowFilterValues)
  {
    mServerRowKey = key;
    mRowFilterValues = rowFilterValues;
  }

  public Key getServerRowKey()
  {
    return mServerRowKey;
  }

  public Object getRowFilterValues()
  {
    return mRowFilterValues;
  }

  /**
   * Names the row by the row itself, for a caller in the server.
   */
  public void setServerObject(Row row)
  {
    mServerObject = row;
  }

  public Row getServerObject()
  {
    return mServerObject;
  }
}
