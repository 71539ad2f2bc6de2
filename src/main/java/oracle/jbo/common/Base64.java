package oracle.jbo.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams in Base64 text: what is written to getOutputStream is read back as Base64 text by its
 * toString(), and getInputStream reads the bytes that such a text encodes.
 */
public class Base64
{
  public static OutputStream getOutputStream(int initialSize)
  {
    return new ByteArrayOutputStream(initialSize)
    {
      public synchronized String toString()
      {
        return java.util.Base64.getEncoder().encodeToString(toByteArray());
      }
    };
  }

  public static InputStream getInputStream(String encoded)
  {
    return new ByteArrayInputStream(java.util.Base64.getDecoder().decode(encoded));
  }
}
