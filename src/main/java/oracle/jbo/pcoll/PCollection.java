package oracle.jbo.pcoll;

/**
 * A large list of elements kept in a tree of nodes, whose nodes and elements can be written to a
 * store and read back on demand.
 */
public class PCollection
{
}
