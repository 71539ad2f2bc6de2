package oracle.jbo.server;

import java.util.Vector;

import oracle.jbo.mom.xml.DefElement;

/**
 * A view link definition: the attributes of a source view definition that match those of a
 * destination view definition.
 * <pre>
 * &lt;ViewLink Name="DeptEmpLink"&gt;
 *   &lt;ViewLinkDefEnd Name="Dept" Owner="model.DeptView" Source="true"&gt;
 *     &lt;Attributes&gt;&lt;Item Value="Deptno"/&gt;&lt;/Attributes&gt;
 *   &lt;/ViewLinkDefEnd&gt;
 *   &lt;ViewLinkDefEnd Name="Emps" Owner="model.EmpView"&gt;...&lt;/ViewLinkDefEnd&gt;
 * &lt;/ViewLink&gt;
 * </pre>
 * The first end is the source unless the second says Source="true".
 */
public class ViewLinkDefImpl extends DefObject
{
  private String mSourceDefName;
  private String mDestDefName;
  private Vector mSourceAttrNames;
  private Vector mDestAttrNames;

  public static ViewLinkDefImpl findDefObject(String name)
  {
    return (ViewLinkDefImpl) MetaObjectManager.findMetaObject(name, 12, ViewLinkDefImpl.class, true);
  }

  static ViewLinkDefImpl loadFromXML(DefElement elem)
  {
    ViewLinkDefImpl def = new ViewLinkDefImpl();
    def.setName(elem.readString("Name"));
    com.sun.java.util.collections.ArrayList ends = elem.getChildrenList("ViewLinkDefEnd");
    int src = ((DefElement) ends.get(1)).readBoolean("Source") ? 1 : 0;
    DefElement s = (DefElement) ends.get(src);
    DefElement d = (DefElement) ends.get(1 - src);
    def.mSourceDefName = s.readString("Owner");
    def.mSourceAttrNames = s.readStringArray("Attributes");
    def.mDestDefName = d.readString("Owner");
    def.mDestAttrNames = d.readStringArray("Attributes");
    def.loadProperties(elem);
    return def;
  }

  ViewDefImpl getSourceDef()
  {
    return ViewDefImpl.findDefObject(mSourceDefName);
  }

  ViewDefImpl getDestinationDef()
  {
    return ViewDefImpl.findDefObject(mDestDefName);
  }

  String[] getSourceAttrNames()
  {
    return (String[]) mSourceAttrNames.toArray(new String[mSourceAttrNames.size()]);
  }

  String[] getDestinationAttrNames()
  {
    return (String[]) mDestAttrNames.toArray(new String[mDestAttrNames.size()]);
  }

  /**
   * The detail rows of a row of the source view: a row set, of a view object of the destination
   * definition in the row's application module, for the row's values of the source attributes.
   */
  ViewRowSetImpl getDetailRowSet(ViewRowImpl row, ViewAttributeDefImpl accessor)
  {
    ViewObjectImpl master = row.getViewObjectImpl();
    Object[] values = new Object[mSourceAttrNames.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = row.getAttribute((String) mSourceAttrNames.get(i));
    return detailRowSet((ApplicationModuleImpl) master.getApplicationModule(),
                        accessor.getViewLinkAccessorVOName(getDestinationDef()), values);
  }

  /**
   * The detail rows of an entity row, for its attributes named as the source attributes.
   */
  ViewRowSetImpl getDestinationRows(EntityImpl eo)
  {
    Object[] values = new Object[mSourceAttrNames.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = eo.getAttribute((String) mSourceAttrNames.get(i));
    return detailRowSet(eo.getDBTransactionImpl().getTxnApplicationModuleImpl(),
                        "_" + getFullName().replace('.', '_') + "_entity", values);
  }

  private ViewRowSetImpl detailRowSet(ApplicationModuleImpl am, String voName, Object[] values)
  {
    ViewObjectImpl dest = (ViewObjectImpl) am.findViewObject(voName);
    if (dest == null)
      dest = am.createViewObject(voName, getDestinationDef());
    ViewLinkImpl link = new ViewLinkImpl(getName(), null, null, dest,
                                         dest.getViewAttrDefsFromNames(getDestinationAttrNames()));
    ViewRowSetImpl rs = (ViewRowSetImpl) dest.createRowSet(null);
    rs.setMasterLink(link);
    rs.setParamValues(values);
    rs.executeQuery();
    return rs;
  }

  void setDefForComponent(ComponentObjectImpl component)
  {
  }

  void unsetDefForComponent(ComponentObjectImpl component)
  {
  }
}
