package oracle.jbo.pcoll;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes an element of a persistent collection; the keys of the entity rows the element refers
 * to are handed on beside the bytes.
 */
public class PCollOutputStream extends ObjectOutputStream
{
  private PCollKeyInfo[] mKeyArr;

  public PCollOutputStream(ByteArrayOutputStream out) throws IOException
  {
    super(out);
  }

  public PCollKeyInfo[] getKeyArr()
  {
    return mKeyArr;
  }

  public void setKeyArr(PCollKeyInfo[] keyArr)
  {
    mKeyArr = keyArr;
  }
}
