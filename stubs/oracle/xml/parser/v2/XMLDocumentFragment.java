// Stand-in for the XML parser library's oracle.xml.parser.v2.XMLDocumentFragment: the Xerces
// document fragment that XSLProcessor fills with a transformation's result.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl
{
  XMLDocumentFragment(XMLDocument owner)
  {
    super(owner);
  }
}
