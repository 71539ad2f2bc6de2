/*
 * Reads a .NET DataSet DiffGram XML document into a DataDocument. The constructor builds an XML
 * schema from the first XML Schema "schema" element. readDataDocument then finds the schema
 * element annotated IsDataSet and matches its child elements to the application module's view
 * objects by XML row tag. It then locates the diffgram's current-data node and its diffgr:before
 * node, and has each matched view object read its rows from the data node. The overridden child
 * lookup and row iterators send view objects either to current data or to the before node, which
 * holds original values of changed rows and the deleted rows.
 */
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.ReadXMLException;
import oracle.jbo.common.DataDocument;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDAnnotation;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSchema;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 * This subclass of XmlDocumentReader reads the .Net DataSet DiffGram XML format.
 */

public class DotNetXmlDocumentReader extends XmlDocumentReader {
    /**
     * Built once by the constructor; stays null when the document has no XML Schema "schema"
     * element, in which case no DataSet element is found and nothing is read.
     */
    private XMLSchema mSchema;
    private DataDocument mDataDocument;
    private ArrayList mChangedViewObjects = new ArrayList();
    /**
     * First descendant of diffgr:diffgram named like the DataSet element in its namespace; when
     * null, readData returns without reading any view object.
     */
    private XMLElement mDiffGramDataNode;
    /**
     * The diffgr:before section; null when the diffgram records no original or deleted rows.
     */
    private XMLElement mDiffGramBeforeNode;

    /**
     * Makes searchDiffGramNodes run at most once per reader, so later readDataDocument calls reuse
     * the nodes found the first time.
     */
    private boolean bSearched = false;

    public DotNetXmlDocumentReader(Document xmlDoc) {
        super(xmlDoc);
        buildSchema();
    }

    public DataDocument readDataDocument(ApplicationModule app) {
        DataDocument doc = new DataDocument("");
        // mDataDocument is set only while reading so readData can add view objects to it, and
        // cleared afterwards. setupDocument must run first because it fills the view object list
        // and locates the diffgram nodes.
        mDataDocument = doc;
        setupDocument(app);
        readData();
        mDataDocument = null;
        return doc;
    }

    // Overridden for DiffGrams: state 1 reads the child from the matching "before" node
    // (values before the changes), state 0 from the current node.
    public Element getChildElement(Element node, String name, int state) {
        Element retNode = null;
        if (state == 1) {
            // The pairing key is diffgr:id: a current row whose id is X is matched with the
            // before-node row carrying the same id X.
            String newRowId = node.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");
            // Only direct children of the before node with the row's node name are candidates.
            NodeList list = this.mDiffGramBeforeNode.getChildrenByTagName(node.getNodeName());

            // need to loop to find the old node that had same ID
            for (int i = 0; i < list.getLength(); i++) {
                Element el = (Element)list.item(i);
                String oldRowId = el.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");
                if (oldRowId.equals(newRowId)) {
                    retNode = el;
                    break;
                }
            }
        } else if (state == 0) {
            retNode = node;
        }

        // The column child is looked up case-insensitively and the first match wins; the result is
        // null if no row or column matched, or if state is neither 0 nor 1.
        if (retNode != null)
            retNode = (Element)getChildByTagName(retNode, name, true);

        return retNode;
    }

    public TreeWalker createRowNodeWalker(ViewObjectImpl impl, Node ref) {
        XMLDocument d = (XMLDocument)this.getXMLDocument();
        // The walk is rooted at the diffgram data node, not at ref; the filter limits it to row
        // elements of this view object.
        return d.createTreeWalker(mDiffGramDataNode, NodeFilter.SHOW_ELEMENT, new ViewObjectRowNodeFilter(impl), false);
    }

    public NodeIterator createRowNodeIterator(ViewObjectImpl impl, Node ref) {
        XMLDocument d = (XMLDocument)this.getXMLDocument();
        return d.createNodeIterator(mDiffGramDataNode, NodeFilter.SHOW_ELEMENT, new ViewObjectRowNodeFilter(impl),
                                    false);
    }

    public NodeIterator createDeletedRowNodeIterator(ViewObjectImpl impl, Node ref) {
        XMLDocument d = (XMLDocument)this.getXMLDocument();
        // Deleted rows exist only under diffgr:before, so iteration starts there; without it
        // there are none.
        if (mDiffGramBeforeNode == null)
            return null;
        return d.createNodeIterator(mDiffGramBeforeNode, NodeFilter.SHOW_ELEMENT,
                                    new ViewObjectDeletedRowNodeFilter(impl, this), false);
    }

    /**
     * adoptNode moves the schema element out of the input document into its own document before
     * building. Any failure while building is rethrown wrapped in a JboException.
     */
    private void buildSchema() {
        if (mSchema == null) {
            Document xmlDoc = getXMLDocument();
            NodeList list =
                xmlDoc.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema");
            if (list.getLength() != 0) {
                try {
                    XSDBuilder builder = new XSDBuilder();
                    Element e = (Element)list.item(0);
                    XMLDocument doc = new XMLDocument();
                    doc.appendChild(doc.adoptNode(e));
                    mSchema = builder.build(doc, null);

                } catch (Exception e) {
                    throw new JboException(e);
                }

            }
        }
    }

    private void setupDocument(ApplicationModule app) {
        mChangedViewObjects.clear();
        XSDElement ds = findDataSetElement();
        if (ds != null) {
            
            // Collect the view objects whose XML row element tag matches an element
            // of the DataSet type.
            String[] voNames = app.getViewObjectNames();
            // Only a complex DataSet type yields elements; each element adds at most one view
            // object, the first whose row tag equals the element name.
            XSDNode ct = ds.getType();
            if (ct instanceof XSDComplexType) {
                XSDNode elementSet[] = ((XSDComplexType)ct).getElementSet();
                outerloop: for (int i = 0; i < elementSet.length; i++) {
                    for (int ivo = 0; ivo < voNames.length; ivo++) {
                        ViewObjectImpl vo = (ViewObjectImpl)app.findViewObject(voNames[ivo]);
                        if (ViewObjectRowNodeFilter.tag(vo.getViewDef()).equals(elementSet[i].getName())) {
                            mChangedViewObjects.add(vo);
                            continue outerloop;
                        }
                    }
                }
            }
            
            // Runs only once a DataSet element exists, because the data node is looked up by that
            // element's namespace and name.
            searchDiffGramNodes();
        }
    }

    private XSDElement findDataSetElement() {
        if (mSchema != null) {
            // Only the schema for the main target namespace is searched; both the attribute name
            // IsDataSet and its value "true" are compared case-insensitively.
            XSDSchema schema = mSchema.getSchemaByTargetNS(mSchema.getSchemaTargetNS());
            XSDNode elementSet[] = schema.getElementSet();
            for (int i = 0; i < elementSet.length; i++) {
                // Find the element with the 'IsDataSet' annotation
                XSDElement next = (XSDElement)elementSet[i];
                XSDAnnotation a = next.getAnnotation();
                if (a != null) {
                    Vector attributes = a.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        XMLAttr attr = (XMLAttr)attributes.get(j);
                        if (attr.getLocalName().equalsIgnoreCase("IsDataSet") &&
                            attr.getValue().equalsIgnoreCase("true")) {

                            return next;
                        }
                    }
                }
            }
            return null;
        } else
            return null;
    }

    private void readData() {
        if(mDiffGramDataNode==null){
          return;  
        }
        for (Iterator i = mChangedViewObjects.iterator(); i.hasNext(); ) {
            ViewObjectImpl impl = (ViewObjectImpl)i.next();
            try {
                // A ReadXMLException from one view object skips adding that view object to the
                // document, and the rest are still read.
                impl.readFromXml(this,mDiffGramDataNode);
                this.mDataDocument.addViewObject(impl);
            } catch (ReadXMLException e) {
            }
        }
    }

    private void searchDiffGramNodes() {
        if (!bSearched) {
             bSearched = true;
            XSDElement ds = findDataSetElement();
            Document doc = this.getXMLDocument();
            NodeList list =
                doc.getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1",
                                           "diffgram");

            // Only the first diffgr:diffgram element is used; both the data node and the before
            // node are the first matching descendants anywhere beneath it.
            if (list.getLength() != 0) {
                Element el = (Element)list.item(0);
                list =
                    el.getElementsByTagNameNS(ds.getTargetNS(), ds.getName());
                if (list.getLength() != 0) {
                    mDiffGramDataNode = (XMLElement)list.item(0);
                }
                list =
                    el.getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1",
                                              "before");
                if (list.getLength() != 0) {
                    mDiffGramBeforeNode = (XMLElement)list.item(0);
                }
            }
        }
    }


    /**
     * Searches all descendants of the data node with the given tag for the one whose diffgr:id
     * equals rowId; returns null when none matches.
     */
    Element findCurrentNodeById(String tagName, String rowId) {
        // find the ID
        NodeList list = this.mDiffGramDataNode.getElementsByTagName(tagName);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            String idAttr = e.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");
            if (idAttr != null && idAttr.equals(rowId)) {
                return e;
            }
        }
        return null;
    }

    //  Does not support namespaces presently
    static Node getChildByTagName(Element e, String localname, boolean bCsIgnoreCase) {
        // Scans direct children of any node type and returns the first whose node name matches, or
        // null. Node names keep any prefix, so a prefixed element matches only a prefixed name.
        Node child = e.getFirstChild();

        while (child != null) {
            if (bCsIgnoreCase){
                if (child.getNodeName().equalsIgnoreCase(localname))
                    break;
            }
            else{
                if (child.getNodeName().equals(localname))
                    break;
            }
            child = child.getNextSibling();
        }
        return child;
    }


}
