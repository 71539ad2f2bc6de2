package oracle.jbo.common;

/**
 * A named framework setting with its default. getProperty() reads the system property of that
 * name and falls back to the default.
 */
public class PropertyMetadata
{
  private static final java.util.ArrayList sAll = new java.util.ArrayList();

  public static final PropertyMetadata PN_SQLBUILDERIMPL =
    new PropertyMetadata("jbo.SQLBuilder", "Oracle");
  public static final PropertyMetadata PN_TYPEMAPENTRIES =
    new PropertyMetadata("jbo.TypeMapEntries", "oracle.jbo.common.OracleTypeMapEntries");
  public static final PropertyMetadata ENV_TXN_TABLE_NAME =
    new PropertyMetadata("jbo.txn.tablename", "PS_TXN");
  public static final PropertyMetadata ENV_TXN_SEQ_NAME =
    new PropertyMetadata("jbo.txn.seqname", "PS_TXN_SEQ");
  public static final PropertyMetadata ENV_TXN_SEQ_INC =
    new PropertyMetadata("jbo.txn.seqinc", "1");
  /** The class of the store of persistent collections (a PersistManager). */
  public static final PropertyMetadata PN_PCOLL_MGR =
    new PropertyMetadata("jbo.pcoll.mgr", "oracle.jbo.pcoll.JDBCPersistManager");
  /** The table that lists the persistent-collection tables made. */
  public static final PropertyMetadata PN_PCOLL_CONTROL_TABLE =
    new PropertyMetadata("jbo.pcoll.controltable", "PS_CONTROL");
  /** The number of rows past which a query collection spills its rows to the database; -1 never. */
  public static final PropertyMetadata PN_PCOLL_SPILL_THRESHOLD =
    new PropertyMetadata("jbo.pcoll.spillthreshold", "-1");
  /** The rows per node of a spilled query collection. */
  public static final PropertyMetadata PN_PCOLL_NODE_SIZE =
    new PropertyMetadata("jbo.pcoll.nodesize", "20");
  /** The nodes of rows a spilled query collection keeps in memory. */
  public static final PropertyMetadata PN_PCOLL_ACTIVE_NODES =
    new PropertyMetadata("jbo.pcoll.activenodes", "10");

  public final String pName;
  public final Object pDefault;

  PropertyMetadata(String name, Object defaultValue)
  {
    pName = name;
    pDefault = defaultValue;
    sAll.add(this);
  }

  /**
   * Every setting, with its value: the system property or the default.
   */
  public static java.util.Hashtable getProperties()
  {
    java.util.Hashtable props = new java.util.Hashtable();
    for (int i = 0; i < sAll.size(); i++)
    {
      PropertyMetadata pm = (PropertyMetadata) sAll.get(i);
      String value = pm.getProperty();
      if (value != null)
        props.put(pm.pName, value);
    }
    return props;
  }

  public String getProperty()
  {
    return MOMProperties.getProperty(pName, (String) pDefault);
  }
}
