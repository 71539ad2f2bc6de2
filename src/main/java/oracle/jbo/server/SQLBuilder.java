package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jbo.AttributeDef;

/**
 * The SQL dialect of a database: the pieces of SQL that differ between databases. Builders are
 * made and cached by SQLBuilderFactory.
 */
public interface SQLBuilder
{
  String getVersion();

  String getDbType();

  /**
   * A query that answers one row with the database's current time.
   */
  String getDbTimeQuery();

  /**
   * Appends the columns of the persistent attributes, qualified by tabName, separated by commas.
   */
  void buildSelectList(StringBuffer buff, AttributeDef[] attrs, String tabName);

  /**
   * Prepares a statement for the binding style of the definition it serves.
   */
  void doStatementSetBindingStyle(PreparedStatement stmt, int bindingStyle);

  /**
   * Runs the statements added to stmt's batch.
   */
  void executeBatch(PreparedStatement stmt) throws SQLException;
}
