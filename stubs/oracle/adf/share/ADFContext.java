// Stand-in for oracle.adf.share.ADFContext, a shared application context: the current context, its
// configuration objects and its expression evaluator. The configuration is read from the
// resource adf-config.properties of the current thread's context class loader (else this
// class's loader), once per loader. Each line "<namespace>#<key>=<value>" puts key=value into the
// Map of that namespace (the last '#' before the first '=' ends the namespace); blank lines and
// lines starting with '#' are skipped. Only literal expressions are evaluated (to themselves);
// one holding "#{" or "${" raises IllegalArgumentException.
package oracle.adf.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ADFContext
{
  static final String CONFIG_FILE = "adf-config.properties";

  private static final Map sContexts = new WeakHashMap();

  private final ADFConfig mConfig;
  private final ExpressionEvaluator mEvaluator = new ExpressionEvaluator();

  private ADFContext(Map configObjects)
  {
    mConfig = new ADFConfig(configObjects);
  }

  public static synchronized ADFContext getCurrent()
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = ADFContext.class.getClassLoader();
    ADFContext ctx = (ADFContext) sContexts.get(cl);
    if (ctx == null)
    {
      ctx = new ADFContext(load(cl));
      sContexts.put(cl, ctx);
    }
    return ctx;
  }

  public ADFConfig getADFConfig()
  {
    return mConfig;
  }

  public ExpressionEvaluator getExpressionEvaluator()
  {
    return mEvaluator;
  }

  private static Map load(ClassLoader cl)
  {
    Map objects = new HashMap();
    InputStream in = cl.getResourceAsStream(CONFIG_FILE);
    if (in == null)
      return objects;
    try (BufferedReader reader =
           new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
    {
      for (String line; (line = reader.readLine()) != null; )
      {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
          continue;
        int eq = line.indexOf('=');
        int hash = eq < 0 ? -1 : line.lastIndexOf('#', eq);
        if (hash <= 0)
          throw new IllegalArgumentException(CONFIG_FILE + ": not <namespace>#<key>=<value>: "
                                             + line);
        Map object = (Map) objects.computeIfAbsent(line.substring(0, hash).trim(),
                                                   k -> new HashMap());
        object.put(line.substring(hash + 1, eq).trim(), line.substring(eq + 1).trim());
      }
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
    return objects;
  }

  /** The configuration objects by namespace. */
  public static class ADFConfig
  {
    private final Map mObjects;

    ADFConfig(Map objects)
    {
      mObjects = objects;
    }

    /** The Map of the namespace's entries, or null when the file has none. */
    public Object getConfigObject(String namespace)
    {
      return mObjects.get(namespace);
    }
  }

  /** Evaluates literal expressions only. */
  public static class ExpressionEvaluator
  {
    public Object evaluate(String expression)
    {
      if (expression.contains("#{") || expression.contains("${"))
        throw new IllegalArgumentException("Only literal expressions are supported: " + expression);
      return expression;
    }
  }
}
