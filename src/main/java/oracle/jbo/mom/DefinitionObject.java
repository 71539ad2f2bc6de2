package oracle.jbo.mom;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import oracle.jbo.common.NamedObjectImpl;
import oracle.jbo.mom.xml.DefElement;

/**
 * A definition loaded from metadata (or built in code): its name inside its package, the
 * definition it extends, its custom properties, and the manager that loaded it.
 */
public abstract class DefinitionObject extends NamedObjectImpl
{
  protected DefinitionObject mBaseDefObject;
  private HashMap mProperties;
  private Object mMetaObjectManager;

  /**
   * The name of the package this definition belongs to, or null.
   */
  public String getContainerName()
  {
    return mParent == null ? null : mParent.getFullName();
  }

  public String getDefName()
  {
    return getName();
  }

  public String getDefFullName()
  {
    return getFullName();
  }

  protected void setBaseDefObject(DefinitionObject defObj)
  {
    mBaseDefObject = defObj;
  }

  /**
   * Called by the manager that loads this definition from metadata.
   */
  public void setMetaObjectManager(Object mgr)
  {
    mMetaObjectManager = mgr;
  }

  /**
   * True unless mgr loaded this definition from metadata, i.e. it was built in code.
   */
  public boolean isDynamicDefinitionObject(Object mgr)
  {
    return mMetaObjectManager != mgr;
  }

  /**
   * Hook run by the manager once the definition and the definitions it names are loaded.
   */
  protected void resolveReferences()
  {
  }

  /**
   * Hook run by the manager last, when the definition is ready for use.
   */
  protected void finishedLoading()
  {
  }

  /**
   * Reads the custom properties: &lt;Properties&gt;&lt;Property Name="..." Value="..."/&gt;...
   */
  protected void loadProperties(DefElement element)
  {
    ArrayList lists = element.getChildrenList("Properties");
    for (int i = 0; i < lists.size(); i++)
    {
      ArrayList props = ((DefElement) lists.get(i)).getChildrenList("Property");
      for (int j = 0; j < props.size(); j++)
      {
        DefElement prop = (DefElement) props.get(j);
        if (mProperties == null)
          mProperties = new HashMap(4);
        mProperties.put(prop.readString("Name"), prop.readString("Value"));
      }
    }
  }

  public void setProperty(String name, String value)
  {
    if (mProperties == null)
      mProperties = new HashMap(4);
    mProperties.put(name, value);
  }

  /**
   * A custom property of this definition, else of the definition it extends.
   */
  public String getProperty(String name)
  {
    Object value = mProperties == null ? null : mProperties.get(name);
    if (value == null && mBaseDefObject != null)
      return mBaseDefObject.getProperty(name);
    return (String) value;
  }
}
