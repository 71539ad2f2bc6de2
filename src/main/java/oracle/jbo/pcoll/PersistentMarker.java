package oracle.jbo.pcoll;

import java.io.Serializable;

/**
 * Stands in a node's element list for an element or child node that was written to the store:
 * its persistent id and the number of objects below it (-1 for an element).
 */
class PersistentMarker implements Serializable
{
  static final long serialVersionUID = 4417386213571183264L;

  long mPersistentId;
  long mNumOfObjs;

  PersistentMarker(long persistentId, long numOfObjs)
  {
    mPersistentId = persistentId;
    mNumOfObjs = numOfObjs;
  }

  public String toString()
  {
    return "id=" + mPersistentId + ",#Objs=" + mNumOfObjs;
  }
}
