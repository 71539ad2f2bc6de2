/*
 * Base class for the package's definition objects, holding a component class, an interface name, a
 * client proxy class name, a message bundle class and variables. Lookups for the interface name,
 * proxy name and message bundle walk the base-definition chain and return the first non-null
 * value. The variable manager is created lazily and links to the parent definition's manager, so
 * variables are looked up up the parent chain. Subclasses tie definitions to component instances
 * through the abstract set and unset methods.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.VariableManagerOwner;
import oracle.jbo.VariableValueManager;
import oracle.jbo.common.VariableValueManagerImpl;
import oracle.jbo.mom.DefinitionObject;
import oracle.jbo.mom.xml.DefElement;

abstract class DefObject extends DefinitionObject
  implements VariableManagerOwner
{
  private String               mComponentInterfaceName;
  private String               mClientProxyClassName;
  private VariableValueManager mVariableManager;
  private Class                mMsgBundleClass;

  /**
   * Subclasses may set this; when it is null, getComponentClass falls back to the default
   * component class.
   */
  protected Class              mComponentClass;
  /**
   * Shared by every DefObject once the default class is loaded.
   */
  private static Class         mComponentObjectClass;

  public PackageDefImpl getPackageDef()
  {
    // The parent must be a PackageDefImpl, otherwise the cast throws ClassCastException.
    return (PackageDefImpl) getParent();
  }

  public String getPackageName()
  {
    return getContainerName();
  }
  
  Class getComponentClass()
  {
    Class compClass = mComponentClass;
    if (compClass == null)
    {
      compClass = mComponentObjectClass;
      if (compClass == null)
      {
        // The default component class is loaded once and cached in the static field.
        compClass = loadClass("oracle.jbo.server.ComponentObjectImpl");
        mComponentObjectClass = compClass;
      }
    }
    return compClass;
  }

  /**
   * Set the name for the DefinitionObject
   */
  protected void setName(String name)
  {
    mObjName = name;
  }

  /**
   * Return true if we originated from a non-static schema definition
   */
  boolean isDynamic()
  {
    return isDynamicDefinitionObject(MetaObjectManager.getSingleton());
  }

  public DefinitionObject getBaseDefObject()
  {
    return mBaseDefObject;
  }

  public void setBaseDefObject(DefinitionObject defObj)
  {
    super.setBaseDefObject(defObj);
  }

  protected void resolveReferences()
  {
    super.resolveReferences();
  }

  protected void finishedLoading()
  {
    super.finishedLoading();
  }

  protected void setParent(oracle.jbo.common.NamedObjectImpl parentObj)
  {
    mParent = parentObj;
  }

  protected void loadProperties(DefElement element)
  {
    super.loadProperties(element);
  }

  protected void loadVariables(DefElement element)
  {
    // Only Variable child elements are read; if there are none, no variable manager is created.
    ArrayList variables = element.getSimilarChildrenList("Variable");
    if (variables != null && variables.size() > 0)
    {
      ((VariableValueManagerImpl)ensureVariableManager())
        .loadFromXML((DefElement[]) variables
                     .toArray(new DefElement[variables.size()]));
    }
  }

  /**
   * Abstract methods for DefObjects that are responsible for Java class
   * association.
   */
  abstract void setDefForComponent(ComponentObjectImpl component);

  abstract void unsetDefForComponent(ComponentObjectImpl component);

  protected void setComponentInterfaceName(String className)
  {
    mComponentInterfaceName = className;
  }

  public String getComponentInterfaceName()
  {
    return mComponentInterfaceName;
  }

  public String getClientProxyClassName()
  {
    return mClientProxyClassName;
  }

  protected void setClientProxyClassName(String clientProxyClassName)
  {
    mClientProxyClassName = clientProxyClassName;
  }

  /**
   * For example, if A's base is B and B's base is C, and only C sets a name, A returns C's name;
   * if no definition in the chain sets one, the result is null.
   */
  protected String getEffectiveClientProxyClassName()
  {
    if (mClientProxyClassName != null)
      return mClientProxyClassName;
    DefObject base = (DefObject) getBaseDefObject();
    if (base != null)
      return base.getEffectiveClientProxyClassName();
    return null;
  }
  
  protected String getEffectiveComponentInterfaceName()
  {
    if (mComponentInterfaceName != null)
      return mComponentInterfaceName;
    DefObject base = (DefObject) getBaseDefObject();
    if (base != null)
      return base.getEffectiveComponentInterfaceName();
    return null;    
  }

  public VariableValueManager getVariableManager()
  {
    return mVariableManager;
  }

  /**
   * Returns a one-element array whose element is null when the parent is not a DefObject;
   * ensureVariableManager on the parent means creating one manager creates managers up the whole
   * parent chain.
   */
  protected VariableValueManager[] getVarMgrParents()
  {
    VariableValueManager parentManager = null;
    oracle.jbo.common.NamedObjectImpl parent = getParent();
    if (parent instanceof DefObject)
      parentManager = ((DefObject) parent).ensureVariableManager();
    return new VariableValueManager[]{parentManager};
  }

  /**
   * Checks for a manager up the parent chain without creating one.
   */
  public boolean hasVariables()
  {
    if (mVariableManager != null)
      return true;
    oracle.jbo.common.NamedObjectImpl parent = getParent();
    if (parent instanceof DefObject)
      return ((DefObject) parent).hasVariables();
    return false;
  }

  public VariableValueManager ensureVariableManager()
  {
    if (mVariableManager == null)
      mVariableManager = new VariableValueManagerImpl(this, getVarMgrParents());
    return mVariableManager;
  }

  public void setMessageBundleClass(Class msgbundleclass)
  {
    mMsgBundleClass = msgbundleclass;
  }

  /**
   * The first inherited value is copied into this object's field, so a later change to the base's
   * bundle is not seen; if no base has one, the lookup repeats on each call.
   */
  public Class getMessageBundleClass()
  {
    if (mMsgBundleClass == null)
    {
      DefObject baseDefObject = (DefObject)getBaseDefObject();
      if (baseDefObject != null)
        mMsgBundleClass = baseDefObject.getMessageBundleClass();
    }
    return mMsgBundleClass;
  }

 /**
   * Loads the named class with Class.forName.
   * @param className
   */
  static Class loadClass(String className)
  {
    try
    {
       return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
