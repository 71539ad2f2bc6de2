package oracle.jbo.pcoll;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads an element of a persistent collection back, with the collection, its listener and the
 * keys stored beside the bytes.
 */
public class PCollInputStream extends ObjectInputStream
{
  private final PCollection mColl;
  private final PCollListener mListener;
  private final PCollKeyInfo[] mKeyArr;

  public PCollInputStream(PCollection coll, PCollListener listener, PCollKeyInfo[] keyArr,
                          InputStream in) throws IOException
  {
    super(in);
    mColl = coll;
    mListener = listener;
    mKeyArr = keyArr;
  }

  public PCollection getCollection()
  {
    return mColl;
  }

  public PCollListener getListener()
  {
    return mListener;
  }

  public PCollKeyInfo[] getKeyArr()
  {
    return mKeyArr;
  }
}
