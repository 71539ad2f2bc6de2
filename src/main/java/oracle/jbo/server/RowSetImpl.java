/*
 * Serializes a row set to XML and reads it back, serving both the XMLInterface and XmlSerializable
 * contracts. Each plain writeXML builds a fresh XMLDocument whose root element is named by the
 * view object's tag, lets the view object fill it, then detaches and returns that root; the
 * stylesheet variants hand the work to JboXMLUtil. writeAsXml and getXMLElementNode share two
 * helpers: getAttributesForXml picks which attributes to emit and getRowsEnumerator picks which
 * rows to walk. Subclasses supply row access, iteration and querying through the abstract members.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.XMLInterface;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.RowSetHelper;
import oracle.jbo.common.XmlInterfaceCriteria;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class RowSetImpl extends RowSetHelper implements XmlSerializable, XMLInterface {
    abstract boolean hasNext();

    abstract Row next();

    abstract ViewObject getViewObject();

    abstract Row createRow();

    abstract void executeQuery();

    abstract void insertRow(Row row);

    abstract RowSetIterator createRowSetIterator(String rsName);

    abstract Row[] findByKey(Key searchKey, int maxRowsToFind);

    abstract Enumeration enumerateRowsInRange();

    // Implementation of XMLInterface

    public final Node writeXML(long rowOptions, HashMap attributeMap) {
        XMLDocument xDoc = new XMLDocument();
        // Identify the view and the "real" attributes to retrieve
        ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
        // The caller's attribute map is replaced by the validated result for this view
        // definition's full name, so every later step sees only the validated map.
        attributeMap = ViewRowImpl.validateVOAttrXMLRules(vo.getViewDef().getFullName(), attributeMap);

        Element docElem = xDoc.createElement(vo.getXMLElementTag());
        xDoc.appendChild(docElem);

        // Normally, writeXML would be called to produce the XML representation of a form of top-level View Object, so we use a default value for the current depth of -2, so it will 
        // always write out all data, "finding" the end of the leaf-level children.
        vo.appendXMLElementNodes(this, xDoc, docElem, -2, rowOptions, attributeMap);

        // Removing the root from its parent leaves a standalone node for the caller; without
        // removeChild it would still be the document element of xDoc.
        Node ret = xDoc.getDocumentElement();
        ret.getParentNode().removeChild(ret);
        return ret;
    }

    public Node writeXML(int depth, long rowOptions) {
        XMLDocument xDoc = new XMLDocument();

        ViewObjectImpl vo = (ViewObjectImpl)getViewObject();

        Element docElem = xDoc.createElement(vo.getXMLElementTag());
        xDoc.appendChild(docElem);

        // The caller's depth is passed straight through here, whereas the attribute-map variant
        // always passes -2.
        vo.appendXMLElementNodes(this, xDoc, docElem, depth, rowOptions);

        Node ret = xDoc.getDocumentElement();
        ret.getParentNode().removeChild(ret);
        return ret;
    }

    public Node writeXML(long rowOptions, HashMap attributeMap, XSLStylesheet xslStylesheet) {
        return JboXMLUtil.writeAndProcessXML(this, rowOptions, attributeMap, xslStylesheet);
    }

    public Node writeXML(int depth, long rowOptions, XSLStylesheet xslStylesheet) {
        return JboXMLUtil.writeAndProcessXML(this, depth, rowOptions, xslStylesheet);
    }

    public void readXML(Element rsetElem, int depth, XSLStylesheet xslStylesheet) {
        JboXMLUtil.processAndReadXML(this, rsetElem, depth, xslStylesheet);
    }

    public String getElementTagName() {
        return ((ViewObjectImpl)getViewObject()).getViewDef().getXMLElementTag();
    }

    public void writeAsXml(XmlOutput output, Node docNode, Criteria criteria) {
        XmlInterfaceCriteria xmlCriteria = (XmlInterfaceCriteria)criteria;
        // Identify the view and the "real" attributes to retrieve
        getAttributesForXml(xmlCriteria.getDepthCount(), xmlCriteria.getAttributeMap());

        // Rows come either from the current range only or from the whole row set, depending on the
        // low bit of the row options.
        Enumeration re = getRowsEnumerator(xmlCriteria.getRowOptions());

        while (re.hasMoreElements()) {
            Object row = re.nextElement();

            Node thisNode = output.writeObject((XmlSerializable)row, criteria);
            // A row whose written node has no children is dropped, so empty rows add no element.
            if (thisNode.hasChildNodes()) {
                docNode.appendChild(thisNode);
            }
        }
    }

    public void readXML(Element rsetElem, int depth) {
        ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
        vo.updateRowSetFromXML(rsetElem, depth, this);
    }

    Node getXMLElementNode(Document xDoc, Node docNode, int depth, long rowOptions,
                           HashMap attributeMap) {
        // Identify the view and the "real" attributes to retrieve
        ViewAttributeDefImpl vAttrDefs[] = getAttributesForXml(depth, attributeMap);

        Enumeration re = getRowsEnumerator(rowOptions);

        String linkElemName = null;
        while (re.hasMoreElements()) {
            RowImpl row = (RowImpl)re.nextElement();

            // The tag is read from the first row only and reused for every later row, so all row
            // elements share that one name; an empty row set creates no elements and returns
            // docNode unchanged.
            if(linkElemName == null) {
              linkElemName = row.getXMLElementTag();
            }
            Node rowNode = xDoc.createElement(linkElemName);

            row.appendXMLElementNodes(xDoc, rowNode, depth, rowOptions, attributeMap, vAttrDefs);

            // Only rows that produced child nodes are added
            if (rowNode.hasChildNodes()) {
              docNode.appendChild(rowNode);
            }

        }

        return docNode;
    }


    String printXMLDefinition(Hashtable elementTable, PrintWriter out, int depth) {
        RowImpl rowDef = null;
        String elem = null;
        // A separate iterator supplies the first row as the template for the definition, and the
        // finally block closes it even when printing throws; an empty row set returns null.
        RowSetIterator tempIterator = createRowSetIterator(null);
        try {
            rowDef = (RowImpl)tempIterator.first();
            if (rowDef != null) {
                elem = rowDef.printXMLDefinition(elementTable, out, depth);
            }
        } finally  {
            tempIterator.closeRowSetIterator();
        }
        return elem;
    }

    private ViewAttributeDefImpl[] getAttributesForXml(int depth, HashMap attributeMap) {
        ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
        
        ViewAttributeDefImpl vAttrDefs[] = null;
            
        // Depth -2 is the value the attribute-map writeXML passes, and only then is the map
        // consulted, so attributeMap must be non-null in that case. The entry for this view
        // definition may be null or a String[] of names, both resolved through
        // getViewAttrDefsFromNames, or an already resolved array used as it is. Any other depth
        // emits all view attributes.
        if(depth == -2) {
            Object localAttributeMap = attributeMap.get(vo.getViewDef().getFullName());
            if (localAttributeMap == null || localAttributeMap instanceof String[]) {
                vAttrDefs = vo.getViewAttrDefsFromNames((String[])localAttributeMap);               
            } else {
                vAttrDefs = (ViewAttributeDefImpl[])localAttributeMap;
            }            
        } else {
            vAttrDefs =
                    vo.getViewAttributeDefImpls();
        }
        return vAttrDefs;
    }
    
    private Enumeration getRowsEnumerator(long rowOptions) {
        Enumeration re = null;

        // bit 1: only the rows in the current range
        if ((rowOptions & 1L) != 0) {
            re = enumerateRowsInRange();
        } else {
            // Otherwise every row is walked through RSIEnumeration, which needs this object to
            // also be a RowSet.
            re = new RSIEnumeration((RowSet)this);
        }

        return re;
    }

    /**
     * Adapts a RowSetIterator to Enumeration for the XML loops in this class.
     */
    class RSIEnumeration implements Enumeration {

        RowSetIterator ri = null;

        RSIEnumeration(RowSet rs) {
            // A forward-only row set is iterated through itself. Otherwise a separate iterator is
            // created for the walk, and closed when the walk reaches the end.
            ri = rs.isForwardOnly() ? rs : rs.createRowSetIterator(null);
        }

        public boolean hasMoreElements() {
            boolean more = ri.hasNext();
            // Only an iterator created by the constructor is closed; in the forward-only case the
            // row set itself was used and is left open.
            if (!more && ri != RowSetImpl.this) {
                ri.closeRowSetIterator();
            }
            return more;
        }

        public Object nextElement() {
            // No check is made here, so callers must call hasMoreElements first, as both loops in
            // this class do; that call is also what triggers the close at the end of the walk.
            return ri.next();
        }
    }
}
