package oracle.jbo.server;

import oracle.jbo.common.NamedObjectImpl;

/**
 * The base of runtime components (view objects, application modules): a named object inside its
 * parent component.
 */
public abstract class ComponentObjectImpl extends NamedObjectImpl
{
}
