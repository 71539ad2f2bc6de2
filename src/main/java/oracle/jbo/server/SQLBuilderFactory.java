/*
 * Hands out SQLBuilder instances by database type and caches each in a static map. The no-argument
 * create reads the configured type from a property; create(String) returns a cached builder or
 * calls doCreate. doCreate maps known type names, compared case-insensitively, to built-in builder
 * classes, uses the Oracle builder for null or "Oracle", and treats any other string as a class
 * name that createDynamic loads reflectively.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;

public class SQLBuilderFactory {

    /**
     * Keys are the type strings as given, so "db2" and "DB2" get separate entries even though both
     * resolve to the same builder class.
     */
    private static HashMap _sBuilders = new HashMap(4);

    public static SQLBuilder create() {
        return create(PropertyMetadata.PN_SQLBUILDERIMPL.getProperty());
    }	
    
    public static SQLBuilder create(String dbType) {
        SQLBuilder sb = (SQLBuilder) _sBuilders.get(dbType);
        if (sb != null) {
            return sb;
        }
        return doCreate(dbType);
    }

	private static SQLBuilder doCreate(String dbType) {
		SQLBuilder sb = null;
		// A null type and "Oracle" in any letter case both take the else branch and get
		// OracleSQLBuilderImpl.getInterface().
		if ((dbType != null) && !dbType.equalsIgnoreCase("Oracle")) {
			if (dbType.equalsIgnoreCase("OLite")) {
			  sb = createDynamic("oracle.jbo.server.OLiteSQLBuilderImpl");
			} else if (dbType.equalsIgnoreCase("DB2")) {
			  sb = createDynamic("oracle.jbo.server.DB2SQLBuilderImpl");
			} else if (dbType.equalsIgnoreCase("SQLServer")) {
			  sb = createDynamic("oracle.jbo.server.SQLServerSQLBuilderImpl");
			} else if (dbType.equalsIgnoreCase("SQL92")) {
			  sb = createDynamic("oracle.jbo.server.SQL92SQLBuilderImpl");
			} else {
			  // An unrecognized name is taken as a fully qualified class name.
			  sb = createDynamic(dbType);
			}     
		} else {
			sb = OracleSQLBuilderImpl.getInterface();
		}
		_sBuilders.put(dbType, sb);
		return sb;
	}
       
    private static SQLBuilder createDynamic(String className)
    {
        // Loads the class by name and calls its static getInterface()
        try
        {        	
        	// getInterface is invoked with a null target, so it must be a static method with no
        	// parameters.
        	Object theInterface = JBOClass.forName(className)
				.getMethod("getInterface").invoke(null);
        	if (theInterface instanceof SQLBuilder) {
	            return (SQLBuilder) theInterface;
	        }
        }
        catch (Exception e) {
            if (Diagnostic.isOn()) {
	            Diagnostic.println("Exception during loading SQLBuilder:"+className);
	            Diagnostic.printStackTrace(e);
            }
        }
        if (Diagnostic.isOn()) {
            Diagnostic.println("Unable to load implementation "+className);
        }
        // Any failure ends here with an unchecked exception that has no message, whether the class
        // or method was missing, the call threw, or the result was not an SQLBuilder; details are
        // printed only when Diagnostic is on.
        throw new RuntimeException();
        
    }
    
}
