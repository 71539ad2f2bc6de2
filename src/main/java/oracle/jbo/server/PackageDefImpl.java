package oracle.jbo.server;

import oracle.jbo.common.NamedObjectImpl;

/**
 * The package that holds definitions, named by its full dotted name.
 */
public class PackageDefImpl extends NamedObjectImpl
{
  public PackageDefImpl(String fullName)
  {
    super(fullName, null);
  }
}
