package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.util.LinkedHashMap;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.NameClashException;
import oracle.jbo.Session;
import oracle.jbo.Transaction;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;

/**
 * An application module: named view objects, view links and nested application modules over one
 * transaction. A nested module is found by its dotted path from this one.
 */
public class ApplicationModuleImpl extends ComponentObjectImpl implements ApplicationModule
{
  private final DBTransactionImpl mTxn;
  private final ApplicationModuleImpl mParentAM;
  private final LinkedHashMap mViewObjects = new LinkedHashMap();
  private final LinkedHashMap mAMs = new LinkedHashMap();
  private final LinkedHashMap mViewLinks = new LinkedHashMap();
  private final ArrayList mPassivatableRowSets = new ArrayList();
  private boolean mDeferredMode;
  private Serializer mSerializer;
  private int mNameCounter;

  ApplicationModuleImpl(String name, ApplicationModuleImpl parent, DBTransactionImpl txn)
  {
    mObjName = name;
    mParent = parent;
    mParentAM = parent;
    mTxn = txn;
  }

  /**
   * The root module of a transaction, with the contents of the definition of that name (or
   * none).
   */
  static ApplicationModuleImpl createRootApplicationModule(String defName, DBTransactionImpl txn)
  {
    ApplicationModuleImpl am = new ApplicationModuleImpl(defName == null ? "Root"
                                                         : defName.substring(defName.lastIndexOf('.') + 1),
                                                         null, txn);
    if (defName != null)
      am.loadContents(ApplicationModuleDefImpl.findDefObject(defName));
    return am;
  }

  private void loadContents(ApplicationModuleDefImpl def)
  {
    for (int i = 0; i < def.mViewUsages.size(); i++)
    {
      String[] u = (String[]) def.mViewUsages.get(i);
      createViewObject(u[0], u[1]);
    }
    for (int i = 0; i < def.mAMUsages.size(); i++)
    {
      String[] u = (String[]) def.mAMUsages.get(i);
      createApplicationModule(u[0], u[1]);
    }
    for (int i = 0; i < def.mViewLinkUsages.size(); i++)
    {
      String[] u = (String[]) def.mViewLinkUsages.get(i);
      createViewLink(u[0], u[1], findViewObject(u[2]), findViewObject(u[3]));
    }
  }

  private String uniqueName(String name, String prefix)
  {
    return name != null ? name : prefix + (++mNameCounter);
  }

  public Transaction getTransaction()
  {
    return mTxn;
  }

  public DBTransaction getDBTransaction()
  {
    return mTxn;
  }

  public Session getSession()
  {
    return mTxn.getSession();
  }

  public ApplicationModule getRootApplicationModule()
  {
    return mParentAM == null ? this : mParentAM.getRootApplicationModule();
  }

  /**
   * Whether changes to rows are held back (while the module's state is being restored).
   */
  boolean isDeferredMode()
  {
    return mDeferredMode;
  }

  void setDeferredMode(boolean flag)
  {
    mDeferredMode = flag;
  }

  // ---- passivation of the root module's state

  private Serializer getSerializer()
  {
    ApplicationModuleImpl root = (ApplicationModuleImpl) getRootApplicationModule();
    if (root.mSerializer == null)
      root.mSerializer = new DBSerializer(root);
    return root.mSerializer;
  }

  /**
   * Stores the state of the root module (its view objects' state and the transaction's changes
   * not posted yet) with clientData in the database; the id to activate it by.
   */
  public int passivateState(byte[] clientData)
  {
    return passivateState(-1, clientData);
  }

  /**
   * Stores the state of the root module with clientData under id (from reservePassivationId), in
   * place of any stored there before; id.
   */
  public int passivateState(int id, byte[] clientData)
  {
    TransactionHandler th = mTxn.getTransactionHandler();
    th.beginPassivation();
    try
    {
      return getSerializer().passivateRootAM(id, clientData);
    }
    finally
    {
      th.endPassivation();
    }
  }

  /**
   * Restores the state stored under id into the root module and its transaction, removing it
   * when remove; the client data stored with it.
   */
  public byte[] activateState(int id, boolean remove)
  {
    TransactionHandler th = mTxn.getTransactionHandler();
    th.beginActivation();
    try
    {
      return getSerializer().activateRootAM(id, remove);
    }
    finally
    {
      th.endActivation();
    }
  }

  public void removeState(int id)
  {
    getSerializer().removeRootAM(id);
  }

  /**
   * A new id to passivate the state under later.
   */
  public int reservePassivationId()
  {
    return getSerializer().reservePassivationId();
  }

  /**
   * Stores the entity rows of the transaction's last commit; the id to replay them by.
   */
  public int snapCommittedState()
  {
    return getSerializer().snapCommittedEOs();
  }

  /**
   * Brings the unchanged rows of this transaction's entity caches up to the rows stored under id.
   */
  public void replayCommittedState(int id)
  {
    getSerializer().replayCommittedEOs(id);
  }

  public void removeCommittedState(int id)
  {
    getSerializer().removeCommittedEOs(id);
  }

  // ---- application modules

  public ApplicationModule createApplicationModule(String name, String defName)
  {
    name = uniqueName(name, "_AM");
    if (mAMs.containsKey(name))
      throw new NameClashException(101, name);
    ApplicationModuleImpl am = new ApplicationModuleImpl(name, this, mTxn);
    mAMs.put(name, am);
    if (defName != null)
      am.loadContents(ApplicationModuleDefImpl.findDefObject(defName));
    return am;
  }

  java.util.Collection getApplicationModuleImpls()
  {
    return mAMs.values();
  }

  /**
   * The nested module at the dotted path from this one, or null.
   */
  public ApplicationModule findApplicationModule(String path)
  {
    int dot = path.indexOf('.');
    ApplicationModuleImpl am = (ApplicationModuleImpl) mAMs.get(dot < 0 ? path : path.substring(0, dot));
    return am == null || dot < 0 ? am : am.findApplicationModule(path.substring(dot + 1));
  }

  // ---- view objects

  public ViewObject createViewObject(String name, String viewDefName)
  {
    return createViewObject(name, ViewDefImpl.findDefObject(viewDefName));
  }

  ViewObjectImpl createViewObject(String name, ViewDefImpl def)
  {
    name = uniqueName(name, "_VO");
    if (mViewObjects.containsKey(name))
      throw new NameClashException(111, name);
    ViewObjectImpl vo = new ViewObjectImpl(name, def, this);
    mViewObjects.put(name, vo);
    return vo;
  }

  ViewObject createViewObjectFromQueryClauses(String name, String viewDefName, String select,
                                              String from, String whereAndOrderBy,
                                              String viewCriteriaName)
  {
    ViewObjectImpl vo = (ViewObjectImpl) createViewObject(name, viewDefName);
    vo.setQueryClauses(select, from, whereAndOrderBy, viewCriteriaName);
    return vo;
  }

  ViewObject createViewObjectFromQueryStmt(String name, String query)
  {
    return createViewObject(name, ViewDefImpl.createFromQuery(mTxn, query));
  }

  java.util.Collection getViewObjectImpls()
  {
    return mViewObjects.values();
  }

  /**
   * The view object of that name here, or at a dotted path through nested modules; or null.
   */
  public ViewObject findViewObject(String name)
  {
    int dot = name.lastIndexOf('.');
    if (dot < 0)
      return (ViewObject) mViewObjects.get(name);
    ApplicationModuleImpl am = (ApplicationModuleImpl) findApplicationModule(name.substring(0, dot));
    return am == null ? null : am.findViewObject(name.substring(dot + 1));
  }

  /**
   * The names of the view objects of this module (not of nested ones), in creation order.
   */
  public String[] getViewObjectNames()
  {
    return (String[]) mViewObjects.keySet().toArray(new String[mViewObjects.size()]);
  }

  void removeViewObject(ViewObjectImpl vo)
  {
    mViewObjects.remove(vo.getName());
    Object[] links = mViewLinks.values().toArray();
    for (int i = 0; i < links.length; i++)
    {
      ViewLink link = (ViewLink) links[i];
      if (link.getSource() == vo || link.getDestination() == vo)
        link.remove();
    }
  }

  // ---- view links

  public ViewLink createViewLink(String name, String viewLinkDefName, ViewObject master, ViewObject detail)
  {
    ViewLinkDefImpl def = ViewLinkDefImpl.findDefObject(viewLinkDefName);
    return addViewLink(name, (ViewObjectImpl) master,
                       ((ViewObjectImpl) master).getViewAttrDefsFromNames(def.getSourceAttrNames()),
                       (ViewObjectImpl) detail,
                       ((ViewObjectImpl) detail).getViewAttrDefsFromNames(def.getDestinationAttrNames()));
  }

  /**
   * A link through an entity association between the entity usages of the two view objects: the
   * view attributes mapped to the association's attributes of each end.
   */
  ViewLink createViewLinkFromEntityAssocName(String name, String assocName, ViewObject master,
                                             ViewObject detail)
  {
    EntityAssociation assoc = EntityAssociation.findDefObject(assocName);
    ViewObjectImpl src = (ViewObjectImpl) master;
    ViewObjectImpl dst = (ViewObjectImpl) detail;
    return addViewLink(name, src, mappedAttrs(src, assoc.getSourceEnd().getAttributeDefImpls()),
                       dst, mappedAttrs(dst, assoc.getDestinationEnd().getAttributeDefImpls()));
  }

  private static ViewAttributeDefImpl[] mappedAttrs(ViewObjectImpl vo, AttributeDefImpl[] eattrs)
  {
    ViewAttributeDefImpl[] all = vo.getViewAttributeDefImpls();
    ViewAttributeDefImpl[] attrs = new ViewAttributeDefImpl[eattrs.length];
    for (int k = 0; k < eattrs.length; k++)
    {
      for (int i = 0; attrs[k] == null && i < all.length; i++)
      {
        if (all[i].getAttributeDefImpl() == eattrs[k])
          attrs[k] = all[i];
      }
      if (attrs[k] == null)
        throw new oracle.jbo.InvalidOperException(CSMessageBundle.class, "26031",
                                                  new Object[]{eattrs[k].getName(), "", eattrs[k].getDef().getName(), vo.getName()});
    }
    return attrs;
  }

  /**
   * A link between the given attributes; without attributes, through the named association.
   */
  ViewLink createViewLinkBetweenViewObjects(String name, String srcAccessorName, ViewObject source,
                                            AttributeDef[] srcDefs, ViewObject dest,
                                            AttributeDef[] destDefs, String assocName)
  {
    if (srcDefs == null && assocName != null)
      return createViewLinkFromEntityAssocName(name != null ? name : srcAccessorName, assocName, source, dest);
    ViewAttributeDefImpl[] s = new ViewAttributeDefImpl[srcDefs.length];
    ViewAttributeDefImpl[] d = new ViewAttributeDefImpl[destDefs.length];
    System.arraycopy(srcDefs, 0, s, 0, s.length);
    System.arraycopy(destDefs, 0, d, 0, d.length);
    return addViewLink(name != null ? name : srcAccessorName, (ViewObjectImpl) source, s, (ViewObjectImpl) dest, d);
  }

  private ViewLink addViewLink(String name, ViewObjectImpl src, ViewAttributeDefImpl[] srcAttrs,
                               ViewObjectImpl dst, ViewAttributeDefImpl[] dstAttrs)
  {
    name = uniqueName(name, "_VL");
    if (mViewLinks.containsKey(name))
      throw new NameClashException(115, name);
    ViewLinkImpl link = new ViewLinkImpl(name, src, srcAttrs, dst, dstAttrs);
    mViewLinks.put(name, link);
    link.attach();
    return link;
  }

  public ViewLink findViewLink(String name)
  {
    return (ViewLink) mViewLinks.get(name);
  }

  void removeViewLink(ViewLinkImpl link)
  {
    mViewLinks.remove(link.getName());
  }

  /**
   * A row set, outside the view objects' own, whose state is kept when the module is passivated.
   */
  void addPassivatableRowSet(ViewRowSetImpl rs)
  {
    if (!mPassivatableRowSets.contains(rs))
      mPassivatableRowSets.add(rs);
  }

  ArrayList getPassivatableRowSets()
  {
    return mPassivatableRowSets;
  }
}
