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

  ApplicationModule createApplicationModule(String name, String defName);

  ApplicationModule findApplicationModule(String name);

  ViewLink createViewLink(String name, String viewLinkDefName, ViewObject master, ViewObject detail);

  ViewLink findViewLink(String name);
}
