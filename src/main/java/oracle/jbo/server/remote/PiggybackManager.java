package oracle.jbo.server.remote;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gathers the entries of the response to a remote client's request: the replies, and the events
 * of the server iterators that ride along with them. Its marshaller keeps the server objects the
 * client names by id.
 */
public class PiggybackManager
{
  private final ObjectMarshallerImpl mMarshaller = new ObjectMarshallerImpl(this);
  private final ArrayList mEntries = new ArrayList();
  private String mRequestName;

  public ObjectMarshallerImpl getMarshaller()
  {
    return mMarshaller;
  }

  /**
   * Starts the response to the request of that name: no entries, no objects marshalled in it yet.
   */
  public void startRequest(String requestName)
  {
    mRequestName = requestName;
    mEntries.clear();
    mMarshaller.startMessage();
  }

  public String getRequestName()
  {
    return mRequestName;
  }

  public void addEntry(Serializable entry)
  {
    mEntries.add(entry);
  }

  /**
   * The entries of the response, in the order they were added.
   */
  public Serializable[] getEntries()
  {
    return (Serializable[]) mEntries.toArray(new Serializable[mEntries.size()]);
  }
}
