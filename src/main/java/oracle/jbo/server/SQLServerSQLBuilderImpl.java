package oracle.jbo.server;

import java.sql.Types;

import oracle.jbo.common.Diagnostic;

/**
 * SQLServerSQLBuilderImpl
 */
public class SQLServerSQLBuilderImpl extends SQL92SQLBuilderImpl
{

    public static SQLBuilder getInterface()
	{
        // Created on the first call and reused after that. The version is printed once, at
        // creation, when diagnostics are on.
        if (mSQLBuilderInterface == null) 
		{
            mSQLBuilderInterface = new SQLServerSQLBuilderImpl();
            if(Diagnostic.isOn())
            {
                Diagnostic.println(mSQLBuilderInterface.getVersion());
            }
        }
        return mSQLBuilderInterface;
    }
	
	/**
     * Gets the informatio about the version of the implementation
     * @return version info in the string
     */
    public String getVersion() {
        return "SQL*Server SQLBuilder version 0.0.0.1 (28-Jul-04)";
    }

    /**
     * Gets the informatio about the type of the database
     * @return database type in the string
     */
    public String getDbType() {
        return "SQLServer";
    }

    protected String getJDBCDriverClassName(String connection) {
        String className = super.getJDBCDriverClassName(connection);
        if (className == null) {
            if (connection != null && connection.startsWith("jdbc:sqlserver://"))
            {
                className = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            }
            else{
                className = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
            }
        }
        return className;
    }   

    /**
     * Gets the proper trailer to get the tuple in the exclusive mode
     * @return trailer to get the tuple in the exclusive lock
     */
    protected String getSqlVariantLockTrailer() {
       // SQL Server table hint for the exclusive lock. Because getLockTrailerIsAtEnd returns
       // false, it follows the table name rather than ending the statement.
       return "WITH (HOLDLOCK)";
    }

    /**
     * Does a lock trailer gows at the end of the SQL statemnt
     * @return boolean true if the lock trailer goes at the end
     */
    protected boolean getLockTrailerIsAtEnd() {
         return false; // sql server seem to always put this directly after the table name
    }

    /**
     * gets the query that returns the database's current time
     *
     * @return database time query
     */
    public String getDbTimeQuery() {
        // SQL Server allows SELECT without FROM, so this returns one row holding the server's
        // current datetime.
        return "select getdate()";
    }

    /**
     * SQL Server has no BLOB column type; binary data goes in VARBINARY(MAX).
     */
    public String getPersistentType(int sqlType) {
        return sqlType == Types.BLOB ? "VARBINARY(MAX)" : super.getPersistentType(sqlType);
    }

    /**
     * SQL Server has no VALUES query; the next value is selected.
     */
    public String getNextSequenceValueQuery(String seqName) {
        return "SELECT NEXT VALUE FOR " + seqName;
    }

    /**
     * Does the database dependent SQL supports "as" with the updating table
     * @return boolean value
     */
    protected boolean getSupportsAliasInUpdateStatements() {
        // Reports that update statements cannot alias the target table.
        return false;
    }
}
