package oracle.jbo.common.xml;

/**
 * What an XmlOutput writes of an object; subclasses carry the settings of each kind of output.
 */
public class Criteria
{
}
