package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.sql.DataSource;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.Session;
import oracle.jbo.Transaction;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;

/**
 * Database-backed transaction. It combines transaction management, validation management and the
 * client Transaction contract.
 */
public interface DBTransaction extends TransactionManager,
                                       ValidationManager,
                                       Transaction
{
  /**
   * Shared constant with the value -1.
   */
  int DEFAULT = -1;

  void closeTransaction();

  /**
   * Post and validation thresholds are set and read as separate pairs.
   */
  void setPostThreshold(int threshold);
  int getPostThreshold();
  void setValidationThreshold(int threshold);
  int getValidationThreshold();

  void addTransactionListener(TransactionListener listener);
  /**
   * Each listener kind comes in three forms: a plain add, a NoCheck add and a remove.
   */
  void addTransactionListenerNoCheck(TransactionListener listener);
  void removeTransactionListener(TransactionListener listener);

  void addTransactionPostListener(TransactionPostListener listener);
  void addTransactionPostListenerNoCheck(TransactionPostListener listener);
  void removeTransactionPostListener(TransactionPostListener listener);

  Statement createStatement(int property);

  CallableStatement createCallableStatement(String procName, int property);

  PreparedStatement createPreparedStatement(String psStmt, int property);

  TransactionHandler getTransactionHandler();

  void setTransactionHandler(TransactionHandler th);

  /**
   * Connects this transaction using the given JDBC connection.
   * @param con the connection to use
   */
  void connect(Connection con);

  /**
   * Get a database connection from the given Data Source.
   * @param ds The DataSource that should be connected to.
   * @param report If set to true, then connection information is reported,
   *               else work silently
   */
  void connectToDataSource(DataSource ds, boolean report);
  /**
   * Same as the two-argument form, but with an explicit user name and password.
   */
  void connectToDataSource(DataSource ds, String name, String password, boolean report);


  /**
   * Used when connect was previously called but you need to get a newly created connection.
   */
  void reconnect();

  void disconnect(boolean vetoable);

  /**
   * Create an Entity implementation instance for this DBTransaction.
   * @param ed Entity definition
   * @param nameValues list with at least the bind key values set.
   * @return new EO instance
   */
  EntityImpl createEntityInstance(EntityDefImpl ed, AttributeList nameValues);

  /**
   * These name-based overloads take the definition's full name instead of an EntityDefImpl.
   */
  EntityImpl createEntityInstance(String defFullName, AttributeList nameValues);

  /**
   * @param ed entity definition
   * @param key key to use find EO instance
   * @return looked up EO or null.
   */
  EntityImpl findByPrimaryKey(EntityDefImpl ed, Key key);

  EntityImpl findByPrimaryKey(String defFullName, Key key);

  ApplicationModule createApplicationModule(String nameIfNested, String defFullName);

  ApplicationModule findApplicationModule(String amNestedPath);

  /**
   * Create a view object instance with the default (fully expanded) statement.
   */
  ViewObject createViewObject(String viewObjectName);

  /**
   * creates an instance of an existing view object definition with
   * the where clause specified.
   */
  ViewObject createViewObjectFromQueryClauses(String viewObjectName,
                                              String selectClause,
                                              String fromClause,
                                              String whereAndOrderByClause,
                                              String viewCriteriaName);

  /**
   * creates a view object instance from the given query statement.
   */
  ViewObject createViewObjectFromQueryStmt(String query);

  /**
   * Create a Application Module with no data models.
   */
  ApplicationModule createApplicationModule(String applicationModuleName);

  /**
   * Create a View Link between 2 view objects.
   */
  ViewLink createViewLink(String viewLinkName, ViewObject src, ViewObject dest);

  /**
   * Create a View Link between 2 view objects based on the name of an entity association
   * that exists between the underlying base entity usages.
   */
  ViewLink createViewLinkFromEntityAssocName(String entityAssociation,
                                             ViewObject src, ViewObject dest);

  ViewLink createViewLinkBetweenViewObjects(String src_va,
                                            ViewObject source_view,
                                            AttributeDef[] srcdefs,
                                            ViewObject dest_view,
                                            AttributeDef[] destdefs,
                                            String association_name);

  void addWarning(JboWarning w);

  /**
   * Get the current session for this transaction.
   */
  Session getSession();

  SQLBuilder getSQLBuilder();

  /**
   * @param trackNewAndModifiedRowsOnly new value of mTrackNewAndModifiedRowsOnly
   */
  void setTrackNewAndModifiedRowsOnly(boolean trackNewAndModifiedRowsOnly);
  /**
   * Pairs with setTrackNewAndModifiedRowsOnly above.
   */
  boolean isTrackNewAndModifiedRowsOnly();
  int getBatchPostExceptionThreshold();
  void setBatchPostExceptionThreshold(int exceptionThreshold);

  /**
   * Returns true if connection is alive and have been established
   * otherwise it returns false.
   * @param bDoOnDemand
   * @return
   *  true - connection is alive , false - connection is not alive or not established
   */
  boolean isConnected(boolean bDoOnDemand);

  /**
   * Returns the root ApplicationModule used by this DBTransaction instance.
   * @return ApplicationModule
   */
  ApplicationModule getRootApplicationModule();
  
  /**
   * @return  true if the DBTransaction is configured for optimistic locking mode.
   */
  boolean isLockOptimistic();
}
