// Stand-in for the JNDI naming service of an application server: an initial context factory
// whose contexts share one in-memory map of names to objects (lookup, bind, rebind, unbind).
// Name it in the java.naming.factory.initial property to use it outside a container.
package memjndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class MemoryInitialContextFactory implements InitialContextFactory
{
  private static final ConcurrentHashMap sBindings = new ConcurrentHashMap();

  public Context getInitialContext(Hashtable env)
  {
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[]{Context.class},
      (proxy, method, args) ->
      {
        String op = method.getName();
        if (method.getDeclaringClass() == Object.class)
          return op.equals("equals") ? Boolean.valueOf(proxy == args[0])
               : op.equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : "MemoryContext";
        String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
        if (op.equals("lookup"))
        {
          Object value = sBindings.get(name);
          if (value == null)
            throw new NameNotFoundException(name);
          return value;
        }
        if (op.equals("bind") || op.equals("rebind"))
        {
          if (op.equals("bind") && sBindings.containsKey(name))
            throw new javax.naming.NameAlreadyBoundException(name);
          sBindings.put(name, args[1]);
          return null;
        }
        if (op.equals("unbind"))
        {
          sBindings.remove(name);
          return null;
        }
        if (op.equals("close"))
          return null;
        if (op.equals("getEnvironment"))
          return env == null ? new Hashtable() : env;
        throw new OperationNotSupportedException(op);
      });
  }
}
