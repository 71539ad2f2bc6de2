package oracle.jbo.common;

/**
 * Finds the application context the current thread runs in: the thread's context class loader,
 * which a container sets per application.
 */
public class ContextUtil
{
  private static final ContextUtil sInstance = new ContextUtil();

  public static ContextUtil getInstance()
  {
    return sInstance;
  }

  public Object findCurrentContext()
  {
    return Thread.currentThread().getContextClassLoader();
  }
}
