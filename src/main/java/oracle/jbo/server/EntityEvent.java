package oracle.jbo.server;

import java.util.EventObject;

import oracle.jbo.Key;

/**
 * A change to an entity row; the source is the row. Types: 0 attribute values changed, 1 state
 * changed, 2 the row is about to be removed, 3 its primary key is about to change.
 */
public class EntityEvent extends EventObject
{
  private final int mType;
  private final int mNewState;
  private final int[] mColIndexes;
  private final Object[] mValues;
  private final Key mOrigKey;
  private boolean mMarkQCDirty;

  public EntityEvent(EntityImpl row, int type, int newState, int[] colIndexes, Object[] values)
  {
    this(row, type, newState, colIndexes, values, null);
  }

  public EntityEvent(EntityImpl row, int type, int newState, int[] colIndexes, Object[] values,
                     Key origKey)
  {
    super(row);
    mType = type;
    mNewState = newState;
    mColIndexes = colIndexes;
    mValues = values;
    mOrigKey = origKey;
  }

  public EntityImpl getRow()
  {
    return (EntityImpl) getSource();
  }

  public int getEventType()
  {
    return mType;
  }

  public int getNewState()
  {
    return mNewState;
  }

  public int[] getColumnIndexes()
  {
    return mColIndexes;
  }

  public Object[] getValues()
  {
    return mValues;
  }

  public Key getOrigKey()
  {
    return mOrigKey;
  }

  /**
   * Whether query collections holding the row must be checked again.
   */
  public boolean isMarkQCDirty()
  {
    return mMarkQCDirty;
  }

  void setMarkQCDirty(boolean markQCDirty)
  {
    mMarkQCDirty = markQCDirty;
  }
}
