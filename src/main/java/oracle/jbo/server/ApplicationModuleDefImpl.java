/*
 * Parses an AppModule element into string arrays of usage names, which
 * ApplicationModuleImpl.loadContents turns into live view objects, then nested modules, then view
 * links. View links come last because they look up their source and destination view objects by
 * usage name, so those must already exist. The definition keeps no link to the components built
 * from it.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.mom.xml.DefElement;

/**
 * An application module definition: the view objects, nested application modules and view links
 * its instances start with.
 * <pre>
 * &lt;AppModule Name="HRModule"&gt;
 *   &lt;ViewUsage Name="Depts" ViewObjectName="model.DeptView"/&gt;
 *   &lt;ViewLinkUsage Name="DeptEmps" ViewLinkObjectName="model.DeptEmpLink"
 *                  SrcViewUsageName="Depts" DstViewUsageName="Emps"/&gt;
 *   &lt;AppModuleUsage Name="Sub" FullName="model.SubModule"/&gt;
 * &lt;/AppModule&gt;
 * </pre>
 */
public class ApplicationModuleDefImpl extends DefObject
{
  /**
   * Each entry is {Name, ViewObjectName}.
   */
  final ArrayList mViewUsages = new ArrayList();
  /**
   * Each entry is {Name, ViewLinkObjectName, SrcViewUsageName, DstViewUsageName}. The last two are
   * resolved with findViewObject, so they may be dotted paths into nested modules.
   */
  final ArrayList mViewLinkUsages = new ArrayList();
  /**
   * Each entry is {Name, FullName of the nested module's definition}.
   */
  final ArrayList mAMUsages = new ArrayList();

  public static ApplicationModuleDefImpl findDefObject(String name)
  {
    return (ApplicationModuleDefImpl) MetaObjectManager.findMetaObject(name, 1, ApplicationModuleDefImpl.class, true);
  }

  static ApplicationModuleDefImpl loadFromXML(DefElement elem)
  {
    ApplicationModuleDefImpl def = new ApplicationModuleDefImpl();
    def.setName(elem.readString("Name"));
    ArrayList l = elem.getChildrenList("ViewUsage");
    for (int i = 0; i < l.size(); i++)
    {
      DefElement e = (DefElement) l.get(i);
      // A null Name makes ApplicationModuleImpl name the view object from the module's counter,
      // for example _VO1.
      def.mViewUsages.add(new String[]{e.readString("Name"), e.readString("ViewObjectName")});
    }
    l = elem.getChildrenList("AppModuleUsage");
    for (int i = 0; i < l.size(); i++)
    {
      DefElement e = (DefElement) l.get(i);
      def.mAMUsages.add(new String[]{e.readString("Name"), e.readString("FullName")});
    }
    l = elem.getChildrenList("ViewLinkUsage");
    for (int i = 0; i < l.size(); i++)
    {
      DefElement e = (DefElement) l.get(i);
      def.mViewLinkUsages.add(new String[]{e.readString("Name"), e.readString("ViewLinkObjectName"),
                                           e.readString("SrcViewUsageName"), e.readString("DstViewUsageName")});
    }
    // Properties and variables are read after the usages and do not affect them.
    def.loadProperties(elem);
    def.loadVariables(elem);
    return def;
  }

  /**
   * Does nothing for application module definitions.
   */
  void setDefForComponent(ComponentObjectImpl component)
  {
  }

  void unsetDefForComponent(ComponentObjectImpl component)
  {
  }
}
