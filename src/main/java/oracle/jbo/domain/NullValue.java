package oracle.jbo.domain;

import java.io.Serializable;

/**
 * Stands for a value set to null, where null itself means that no value is set.
 */
public class NullValue implements Serializable
{
}
