// Stand-in for the XML parser library's oracle.xml.parser.schema.XMLSchema: the schemas an
// XSDBuilder built, by target namespace (here the one schema read).
package oracle.xml.parser.schema;

public class XMLSchema
{
  private final XSDSchema mSchema;

  XMLSchema(XSDSchema schema)
  {
    mSchema = schema;
  }

  /** The target namespace of the schema read, "" when it has none. */
  public String getSchemaTargetNS()
  {
    return mSchema.getTargetNS();
  }

  /** The schema of that target namespace, or null. */
  public XSDSchema getSchemaByTargetNS(String ns)
  {
    return mSchema.getTargetNS().equals(ns) ? mSchema : null;
  }
}
