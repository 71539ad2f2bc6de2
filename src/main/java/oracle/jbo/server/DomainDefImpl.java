package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.server.rules.JbiValidator;

/**
 *   Domain definition metadata object.						
 */

public class DomainDefImpl extends DefObject {

  private ArrayList mValidators = null;

  /**
   * Same lookup as findDefObject except that false is passed as the final flag.
   */
  static DomainDefImpl findDefObjectNoSub(String name) {
    return (DomainDefImpl)MetaObjectManager.findMetaObject(
        name, 41, DomainDefImpl.class, false);
  }

  public static DomainDefImpl findDefObject(String name) {
    return (DomainDefImpl)MetaObjectManager.findMetaObject(
        name, 41, DomainDefImpl.class, true);
  }

  public DomainDefImpl() {
  }

  /**
   * Loads the domain definition from the XML element
   */
  static DomainDefImpl loadFromXML(DefElement el) {
    DomainDefImpl domainDef = new DomainDefImpl();
    domainDef.setName(el.readString("Name"));
    domainDef.loadProperties(el);
    // The validator list is replaced wholesale by whatever the loader returns.
    domainDef.setValidators(ValidationBeanLoader.loadFromXML(el));
    return domainDef;
  }
  
  /**
   * Get the first validator rule for this domain
   */
  public JbiValidator getFirstValidator()
  {
    // Returns null both when no list is set and when the list is empty.
    return (mValidators == null || mValidators.size() < 1)? null:(JbiValidator)mValidators.get(0);
  }
   
  /**
   * The validator definitions.
   * @return ArrayList of ValidatorRules
   */
  public ArrayList getValidators() {
    // Returns the held list itself, possibly null, so callers that change it change this
    // definition.
    return mValidators;
  }

  /**
   * The validator definitions.
   * @param validatorRules ArrayList of ValidatorRules
   */
  void setValidators(ArrayList validatorRules) {
    mValidators = validatorRules;
  }


  /**
   * No per-component bookkeeping for domains.
   */
  void setDefForComponent(ComponentObjectImpl object) {
  }

  void unsetDefForComponent(ComponentObjectImpl object) {
  }

}
