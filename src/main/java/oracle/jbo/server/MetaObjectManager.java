package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.JboException;
import oracle.jbo.NoDefException;
import oracle.jbo.PersistenceException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.MOMProperties;
import oracle.jbo.mom.xml.DefElement;

/**
 * Finds definitions by full name. The metadata of the definition pkg.Name is the XML resource
 * pkg/Name.xml on the class path; its root element is handed to the static loadFromXML(DefElement)
 * of the definition class. Loaded definitions are kept, one per full name.
 */
public class MetaObjectManager
{
  private static final MetaObjectManager sSingleton = new MetaObjectManager();

  private final HashMap mDefs = new HashMap();
  private final HashMap mPackages = new HashMap();

  public static MetaObjectManager getSingleton()
  {
    return sSingleton;
  }

  /**
   * Whether rows are created the way of the earlier release (the jbo.903.compatible setting).
   */
  public boolean is903Compatible()
  {
    return Boolean.valueOf(MOMProperties.getProperty("jbo.903.compatible", "false")).booleanValue();
  }

  /**
   * The definition of type typeCode named name, loaded on first use; null for a null name.
   * Definitions are not substituted here, so both values of sub find the same definition.
   */
  public static Object findMetaObject(String name, int typeCode, Class defClass, boolean sub)
  {
    return name == null ? null : sSingleton.findDef(name, typeCode, defClass);
  }

  /**
   * The metadata element of a definition, read without loading it.
   */
  public static DefElement loadBaseElement(String name)
  {
    return sSingleton.loadElement(name, 21);
  }

  private synchronized Object findDef(String name, int typeCode, Class defClass)
  {
    DefObject def = (DefObject) mDefs.get(name);
    if (def != null)
      return def;
    DefElement elem = loadElement(name, typeCode);
    try
    {
      Method load = defClass.getDeclaredMethod("loadFromXML", DefElement.class);
      load.setAccessible(true);
      def = (DefObject) load.invoke(null, elem);
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      throw new JboException(e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      throw new JboException(e);
    }
    int dot = name.lastIndexOf('.');
    if (def.getName() == null)
      def.setName(name.substring(dot + 1));
    def.setParent(dot < 0 ? null : findPackage(name.substring(0, dot)));
    def.setMetaObjectManager(this);
    mDefs.put(name, def);
    def.resolveReferences();
    def.finishedLoading();
    if (Diagnostic.isOn())
      Diagnostic.println("Loaded definition " + name);
    return def;
  }

  private PackageDefImpl findPackage(String name)
  {
    PackageDefImpl pkg = (PackageDefImpl) mPackages.get(name);
    if (pkg == null)
    {
      pkg = new PackageDefImpl(name);
      mPackages.put(name, pkg);
    }
    return pkg;
  }

  private DefElement loadElement(String name, int typeCode)
  {
    String path = name.replace('.', '/') + ".xml";
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = MetaObjectManager.class.getClassLoader();
    InputStream in = cl.getResourceAsStream(path);
    if (in == null)
      throw new NoDefException(typeCode, name);
    try
    {
      try
      {
        return new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                              .getDocumentElement());
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      PersistenceException pex = new PersistenceException("26002", new Object[]{path});
      pex.addToDetails(e);
      throw pex;
    }
  }
}
