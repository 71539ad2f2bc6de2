package oracle.jbo.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Iterator;

import oracle.jbo.JboSerializationException;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the state of a root application module into an XML document and restores it from one:
 * the given bytes, per view object (in nested modules too) its where clause, variables and
 * default row set's state (parameters, variables, range and current row), and the entity rows
 * with changes the transaction has not posted yet (new, modified with their changed values,
 * removed). Also writes and replays the list of entity rows of the last commit. Values are Java
 * serialized in Base64 text. Subclasses keep the documents in a store.
 */
abstract class Serializer
{
  final ApplicationModuleImpl rootAM;
  final DBTransactionImpl txn;

  Serializer(ApplicationModuleImpl rootAM)
  {
    this.rootAM = rootAM;
    txn = (DBTransactionImpl) rootAM.getDBTransaction();
  }

  /**
   * Stores the module's state with the bytes under rowId (-1: a new one); the id of the stored
   * state.
   */
  abstract int passivateRootAM(int rowId, byte[] serBytes);

  /**
   * Restores the stored state into the module (deleting it when asked); the bytes stored with it.
   */
  abstract byte[] activateRootAM(int rowId, boolean deleteOnActivation);

  abstract void removeRootAM(int rowId);

  abstract int reservePassivationId();

  /**
   * Stores the list of entity rows of the last commit; the id of the stored list.
   */
  abstract int snapCommittedEOs();

  abstract void replayCommittedEOs(int rowId);

  abstract void removeCommittedEOs(int rowId);

  // ---- values as text

  static String encode(Object value)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      out.close();
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    catch (IOException e)
    {
      throw new JboSerializationException(true, -1, "XML", e);
    }
  }

  static Object decode(String text)
  {
    try
    {
      return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))).readObject();
    }
    catch (Exception e)
    {
      throw new JboSerializationException(false, -1, "XML", e);
    }
  }

  private static Element child(Element parent, String tag)
  {
    Element elem = parent.getOwnerDocument().createElement(tag);
    parent.appendChild(elem);
    return elem;
  }

  private static String attr(Element elem, String name, String dflt)
  {
    return elem.hasAttribute(name) ? elem.getAttribute(name) : dflt;
  }

  // ---- the module

  void passivate(XMLDocument doc, byte[] serBytes, int marktype)
  {
    Element root = doc.createElement("AM");
    doc.appendChild(root);
    root.setAttribute("MarkType", String.valueOf(marktype));
    root.setAttribute("Data", encode(serBytes));
    passivateModule(root, rootAM);
    Object[] listeners = txn.mPostListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
    {
      if (listeners[i] instanceof EntityImpl)
        passivateEntity(child(root, "Entity"), (EntityImpl) listeners[i], true);
    }
  }

  private void passivateModule(Element elem, ApplicationModuleImpl am)
  {
    for (Iterator i = am.getViewObjectImpls().iterator(); i.hasNext();)
    {
      ViewObjectImpl vo = (ViewObjectImpl) i.next();
      Element voElem = child(elem, "ViewObject");
      voElem.setAttribute("Name", vo.getName());
      if (vo.getWhereClause() != null)
        voElem.setAttribute("Where", vo.getWhereClause());
      String vars = vo.ensureVariableManager().getPassivatableVariables();
      if (vars != null)
        voElem.setAttribute("Variables", vars);
      RowSetStateHolder state = vo.getDefaultRowSet().passivateState();
      Element rs = child(voElem, "RowSet");
      rs.setAttribute("Executed", String.valueOf(state.mExecuted));
      rs.setAttribute("ForwardOnly", String.valueOf(state.mForwardOnly));
      rs.setAttribute("ViewLinkMode", String.valueOf(state.mViewLinkMode));
      rs.setAttribute("WhereParams", encode(state.mWhereParams));
      rs.setAttribute("ExecuteWhereParams", encode(state.mExecuteWhereParams));
      rs.setAttribute("KeyParams", encode(state.mKeyParams));
      if (state.mVariables != null)
        rs.setAttribute("Variables", state.mVariables);
      if (state.requiresIteratorCreation())
      {
        rs.setAttribute("RangeStart", String.valueOf(state.mRangeStart));
        rs.setAttribute("RangeSize", String.valueOf(state.mRangeSize));
        rs.setAttribute("CurrentRow", String.valueOf(state.mCurrentRowIndex));
      }
    }
    for (Iterator i = am.getApplicationModuleImpls().iterator(); i.hasNext();)
    {
      ApplicationModuleImpl nested = (ApplicationModuleImpl) i.next();
      Element amElem = child(elem, "AppModule");
      amElem.setAttribute("Name", nested.getName());
      passivateModule(amElem, nested);
    }
  }

  /**
   * The row's definition, state and key (as at the start of the transaction), and the values that
   * differ from those it started with (changedOnly), or all of its values.
   */
  private static void passivateEntity(Element elem, EntityImpl e, boolean changedOnly)
  {
    EntityDefImpl def = e.getEntityDef();
    elem.setAttribute("Def", def.getFullName());
    elem.setAttribute("State", String.valueOf(e.getPostState()));
    elem.setAttribute("Key", encode(changedOnly ? e.getOrigPrimaryKey() : e.getPrimaryKey()));
    for (int i = 0; i < def.getAttributeCount(); i++)
    {
      AttributeDefImpl attr = def.getAttributeDefImpl(i);
      Object value = e.mData.get(i);
      if (attr instanceof AssociationDefImpl || !e.mData.isPopulated(i)
          || (changedOnly && e.mOrigData.isPopulated(i)
              && (value == null ? e.mOrigData.get(i) == null : value.equals(e.mOrigData.get(i)))))
        continue;
      Element a = child(elem, "Attr");
      a.setAttribute("Name", attr.getName());
      a.setAttribute("Value", encode(value));
    }
  }

  /**
   * Restores the state written with the same mark type into the module (25033 for another);
   * the bytes written with it.
   */
  byte[] activate(XMLDocument doc, int marktype)
  {
    Element root = doc.getDocumentElement();
    if (Integer.parseInt(root.getAttribute("MarkType")) != marktype)
      throw new JboSerializationException(false, marktype, "XML", null);
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if ("Entity".equals(n.getNodeName()))
        activateEntity((Element) n);
    }
    activateModule(root, rootAM);
    return (byte[]) decode(root.getAttribute("Data"));
  }

  private void activateModule(Element elem, ApplicationModuleImpl am)
  {
    for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      String name = e.getAttribute("Name");
      if ("AppModule".equals(n.getNodeName()) && am.findApplicationModule(name) != null)
        activateModule(e, (ApplicationModuleImpl) am.findApplicationModule(name));
      if (!"ViewObject".equals(n.getNodeName()) || am.findViewObject(name) == null)
        continue;
      ViewObjectImpl vo = (ViewObjectImpl) am.findViewObject(name);
      vo.setWhereClause(attr(e, "Where", null));
      if (e.hasAttribute("Variables"))
        vo.ensureVariableManager().activatePassivatedVariables(e.getAttribute("Variables"));
      Element rs = (Element) e.getElementsByTagName("RowSet").item(0);
      ViewRowSetImpl vrs = vo.getDefaultRowSet();
      RowSetStateHolder state = new RowSetStateHolder(vrs);
      state.mExecuted = Boolean.parseBoolean(rs.getAttribute("Executed"));
      state.mForwardOnly = Boolean.parseBoolean(rs.getAttribute("ForwardOnly"));
      state.mViewLinkMode = Byte.parseByte(rs.getAttribute("ViewLinkMode"));
      state.mWhereParams = (Object[]) decode(rs.getAttribute("WhereParams"));
      state.mExecuteWhereParams = (Object[]) decode(rs.getAttribute("ExecuteWhereParams"));
      state.mKeyParams = state.mExecuteKeyParams = (Object[]) decode(rs.getAttribute("KeyParams"));
      state.mDiffParams = true;
      state.mVariables = attr(rs, "Variables", null);
      if (rs.hasAttribute("CurrentRow"))
        state.captureIterator(Integer.parseInt(rs.getAttribute("RangeStart")),
                              Integer.parseInt(rs.getAttribute("RangeSize")),
                              Integer.parseInt(rs.getAttribute("CurrentRow")));
      state.activateRowSet(vrs);
    }
  }

  /**
   * Makes the change again in this transaction: a new row is created with its values, a
   * modified row found by key takes its changed values, a removed one is removed.
   */
  private void activateEntity(Element elem)
  {
    EntityDefImpl def = EntityDefImpl.findDefObject(elem.getAttribute("Def"));
    byte state = Byte.parseByte(elem.getAttribute("State"));
    AttributeListImpl values = new AttributeListImpl(def.getAttributeCount());
    for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
        values.setAttribute(((Element) n).getAttribute("Name"), decode(((Element) n).getAttribute("Value")));
    }
    if (state == EntityImpl.STATUS_NEW)
    {
      def.createInstance2(txn, values);
      return;
    }
    EntityImpl e = def.findByPrimaryKey(txn, (oracle.jbo.Key) decode(elem.getAttribute("Key")));
    if (state == EntityImpl.STATUS_DELETED)
      e.remove();
    else
    {
      String[] names = values.getAttributeNames();
      for (int i = 0; i < names.length; i++)
        e.setAttribute(names[i], values.getAttribute(i));
    }
  }

  // ---- the entity rows of the last commit

  void passivateCommitList(XMLDocument doc)
  {
    Element root = doc.createElement("Commit");
    doc.appendChild(root);
    Object[] listeners = txn.getCommittedListeners();
    for (int i = 0; i < listeners.length; i++)
    {
      if (listeners[i] instanceof EntityImpl)
        passivateEntity(child(root, "Entity"), (EntityImpl) listeners[i], false);
    }
  }

  /**
   * Brings the unchanged rows of this transaction's caches up to the committed rows: a removed
   * row leaves its cache, another takes the committed values.
   */
  void activateCommitList(XMLDocument doc)
  {
    for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element elem = (Element) n;
      EntityCache cache = txn.lookupEntityCache(EntityDefImpl.findDefObject(elem.getAttribute("Def")));
      EntityImpl e = cache == null ? null : cache.get((oracle.jbo.Key) decode(elem.getAttribute("Key")));
      if (e == null || e.getEntityState() != EntityImpl.STATUS_UNMODIFIED)
        continue;
      if (Byte.parseByte(elem.getAttribute("State")) == EntityImpl.STATUS_DEAD)
      {
        cache.removeRow(e);
        continue;
      }
      for (Node a = elem.getFirstChild(); a != null; a = a.getNextSibling())
      {
        if (a instanceof Element)
          e.populateAttribute(e.getEntityDef().getAttributeDefImpl(((Element) a).getAttribute("Name")).getIndex(),
                              decode(((Element) a).getAttribute("Value")));
      }
    }
  }
}
