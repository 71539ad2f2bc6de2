package oracle.jbo.pcoll;

import java.io.Serializable;

/**
 * The key of an entity row that a stored element refers to, with the id of the entity
 * definition (-1 for none).
 */
public class PCollKeyInfo implements Serializable
{
  public int mKeyId;
  public Object mKey;

  public PCollKeyInfo(int keyId, Object key)
  {
    mKeyId = keyId;
    mKey = key;
  }
}
