package oracle.jbo.server.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.server.ViewDefImpl;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;

/**
 * Keeps the server objects a remote client names by id (its object table), and knows which of
 * them were marshalled in the current response and whether a working set is being synced.
 */
public class ObjectMarshallerImpl implements ObjectMarshaller
{
  private final PiggybackManager mSvcMsgManager;
  private final AMWrapper mAMWrapper = new AMWrapper(this);
  private final HashMap mObjects = new HashMap();
  private final ArrayList mMarshalledInMsg = new ArrayList();
  private int mLastId;
  private boolean mInWorkingSet;

  ObjectMarshallerImpl(PiggybackManager mgr)
  {
    mSvcMsgManager = mgr;
  }

  public PiggybackManager getSvcMsgManager()
  {
    return mSvcMsgManager;
  }

  public AMWrapper getAMWrapper()
  {
    return mAMWrapper;
  }

  /**
   * Keeps obj under a new id, which it returns; the object counts as marshalled in this response.
   */
  public int putObject(Object obj)
  {
    Integer id = Integer.valueOf(++mLastId);
    mObjects.put(id, obj);
    mMarshalledInMsg.add(id);
    return mLastId;
  }

  public Object getObject(Integer id, Class cls)
  {
    Object obj = mObjects.get(id);
    return cls.isInstance(obj) ? obj : null;
  }

  public void removeObject(Object obj)
  {
    for (Iterator i = mObjects.entrySet().iterator(); i.hasNext();)
    {
      if (((Map.Entry) i.next()).getValue() == obj)
        i.remove();
    }
    if (obj instanceof RuntimeViewRowSetIteratorInfo)
      ((RuntimeViewRowSetIteratorInfo) obj).close();
  }

  /**
   * A reference to the view definition, kept under a new id; its value is the definition's name.
   */
  public ResponseValues marshalViewDef(ViewDefImpl def)
  {
    ResponseRef ref = new ResponseRef(mSvcMsgManager.getRequestName(), putObject(def));
    ref.setObjectValues(new Object[]{def.getFullName()});
    return ref;
  }

  void startMessage()
  {
    mMarshalledInMsg.clear();
  }

  /**
   * Whether the client's object table changed in this response: objects were marshalled in it.
   */
  public boolean hasSyncROTOccurred()
  {
    return !mMarshalledInMsg.isEmpty();
  }

  public boolean isMarshalledInThisMsg(int id)
  {
    return mMarshalledInMsg.contains(Integer.valueOf(id));
  }

  public boolean isInWorkingSet()
  {
    return mInWorkingSet;
  }

  void setInWorkingSet(boolean flag)
  {
    mInWorkingSet = flag;
  }
}
