package oracle.jbo.domain;

/**
 * Marks a domain that holds binary large-object data; an entity keeps track of its updateable
 * attributes of such a type.
 */
public interface BlobDomainInterface
{
}
