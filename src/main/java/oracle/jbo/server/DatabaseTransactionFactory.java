/*
 * Provides the process-wide factory that builds DBTransaction implementations. The static
 * initializer reads the class name from the TransactionFactory property, defaulting to this class,
 * and creates that class reflectively as the shared instance. setFactory can replace it and
 * getFactory returns it. Each create overload builds a new transaction object from the given
 * connection details.
 */
package oracle.jbo.server;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.MOMProperties;

public class DatabaseTransactionFactory
{
  /**
   * Set by loadImpl during class initialization and replaced under mLock by setFactory.
   */
  private static DatabaseTransactionFactory mImpl = null;
  private static Object                     mLock = new Object();
  /**
   * Caches the default factory class once loaded.
   */
  private static Class                      mFactoryClass;

  static
  {
    // initialize the singleton
    loadImpl();
  }

  /**
   * Replace the current implementation instance with a new
   * factory implementation.
   * @throws IllegalArgumentException if the impl factory instance
   * is null.
   */
  public static void setFactory(DatabaseTransactionFactory impl)
    throws IllegalArgumentException
  {
    synchronized (mLock)
    {
      if (impl == null)
        throw new IllegalArgumentException();
      mImpl = impl;
    }
  }

  public static DatabaseTransactionFactory getFactory()
  {
    // Normally already set by the static initializer; the locked re-check creates a plain instance
    // only if it is still null.
    if (mImpl == null)
    {
      synchronized (mLock)
      {
        if (mImpl == null)
        {
          mImpl = new DatabaseTransactionFactory();
        }
      }
    }
    return mImpl;
  }

  /**
   * Unlike the other overloads, the no-argument form returns a DBTransactionImpl2.
   */
  public DBTransactionImpl2 create()
  {
    return new DBTransactionImpl2();
  }

  public DBTransactionImpl create(String rootAppModuleFullName)
  {
    return new DBTransactionImpl(rootAppModuleFullName);
  }

  public DBTransactionImpl create(String jdbc_url, String user, String password)
  {
    return new DBTransactionImpl(jdbc_url, user, password);
  }

  public DBTransactionImpl create(String jdbcUrl, String user,
                                  String password, Properties props)
  {
    return new DBTransactionImpl(jdbcUrl, user, password, props);
  }

  public DBTransactionImpl create(Connection jdbcConn)
  {
    return new DBTransactionImpl(jdbcConn);
  }

  public DBTransactionImpl create(String name, Properties env)
  {
    return new DBTransactionImpl(name, env);
  }

  public DBTransactionImpl create(DataSource ds)
  {
    return new DBTransactionImpl(ds);
  }

  public DBTransactionImpl create(DataSource ds, String user,
                                  String password)
  {
    return new DBTransactionImpl(ds, user, password);
  }

  public NullDBTransactionImpl createNullTransaction()
  {
    return new NullDBTransactionImpl();
  }

  private static void loadImpl()
  {
    if (mImpl == null)
    {
      Class defaultClass = mFactoryClass;
      if (defaultClass == null)
      {
        defaultClass = loadClass("oracle.jbo.server.DatabaseTransactionFactory");
        mFactoryClass = defaultClass;
      }
      // When the TransactionFactory property is absent, the default class's own name is used.
      String className =
        MOMProperties.getProperty("TransactionFactory", defaultClass.getName());
      Class factclass = JBOClass.findCustomClass(className, defaultClass);
      // The chosen class must be this class or a subclass, or the cast throws ClassCastException.
      mImpl = (DatabaseTransactionFactory)JBOClass.newInstance(factclass);
      if (Diagnostic.isOn())
      {
        Diagnostic.println("Using DatabaseTransactionFactory implementation " + className);
      }
    }
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      // Turns the checked exception into an Error, so callers need no throws clause; raised during
      // static initialization, it fails class initialization.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
