package oracle.jbo;

/**
 * A container of view objects, view links and nested application modules that share one
 * transaction.
 */
public interface ApplicationModule
{
  String getName();

  Transaction getTransaction();

  ApplicationModule getRootApplicationModule();

  ViewObject createViewObject(String name, String viewDefName);

  ViewObject findViewObject(String name);

  /** The names of this module's own view objects. */
  String[] getViewObjectNames();

  ApplicationModule createApplicationModule(String name, String defName);

  ApplicationModule findApplicationModule(String name);

  ViewLink createViewLink(String name, String viewLinkDefName, ViewObject master, ViewObject detail);

  ViewLink findViewLink(String name);
}
