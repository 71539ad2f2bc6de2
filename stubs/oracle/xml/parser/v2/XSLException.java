// Stand-in for the XML parser library's oracle.xml.parser.v2.XSLException: a stylesheet that
// cannot be compiled or a transformation that fails.
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(Throwable cause)
  {
    super(cause);
  }
}
