package oracle.jbo.common;

/**
 * An object that is told when it is sent to a remote client and when it is taken back.
 */
public interface Marshallable
{
  void marshalled();

  void unMarshalled();
}
