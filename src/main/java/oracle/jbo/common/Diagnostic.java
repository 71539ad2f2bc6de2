package oracle.jbo.common;

import java.io.PrintStream;

/**
 * Framework tracing. It is on when the system property jbo.debugoutput is "console" (or "true");
 * the trace goes to standard output. A failed ASSERT is traced when tracing is on and throws an
 * AssertionError when the system property jbo.assert.stop is "true".
 */
public class Diagnostic
{
  private static final boolean sOn;
  private static final boolean sStopOnAssert;
  private static PrintStream sOut = System.out;

  static
  {
    String out = System.getProperty("jbo.debugoutput");
    sOn = "console".equalsIgnoreCase(out) || "true".equalsIgnoreCase(out);
    sStopOnAssert = Boolean.getBoolean("jbo.assert.stop");
  }

  public static boolean isOn()
  {
    return sOn;
  }

  public static boolean isStopOnAssert()
  {
    return sStopOnAssert;
  }

  public static void println(String msg)
  {
    if (sOn)
      sOut.println("[jbo] " + msg);
  }

  public static void printStackTrace(Throwable t)
  {
    if (sOn && t != null)
      t.printStackTrace(sOut);
  }

  public static void ASSERT(boolean condition, String msg)
  {
    if (condition)
      return;
    println("ASSERT FAILED: " + msg);
    if (sStopOnAssert)
      throw new AssertionError(msg);
  }
}
