package oracle.jbo.common;

import java.sql.Types;
import java.util.HashMap;

/**
 * One row of the SQL type map: a database type name, the Java class that holds its values, the
 * JDBC type name and code, the default size suffix (or null) and a category. Creating a row
 * registers it; by database type name, by Java class name and by JDBC code the first row
 * registered is the one found. The rows come from the type-map entries class that
 * PropertyMetadata.PN_TYPEMAPENTRIES names, created once before the first lookup.
 */
public class JboTypeMap
{
  /** Categories of database types; a row built without one has category 0. */
  public static final int CHAR = 1;
  public static final int NUMBER = 2;
  public static final int DATE = 3;

  private static final HashMap sBySQLTypeName = new HashMap();
  private static final HashMap sByJavaTypeName = new HashMap();
  private static final HashMap sBySQLTypeId = new HashMap();
  private static JboTypeMapEntries sEntries;

  private final String mSQLTypeName;
  private final String mJavaTypeName;
  private final String mJdbcTypeName;
  private final int mSQLTypeId;
  private final String mDefaultSize;
  private final int mCategory;

  public JboTypeMap(String sqlTypeName, String javaTypeName, String jdbcTypeName, int sqlTypeId,
                    String defaultSize)
  {
    this(sqlTypeName, javaTypeName, jdbcTypeName, sqlTypeId, defaultSize, 0);
  }

  public JboTypeMap(String sqlTypeName, String javaTypeName, String jdbcTypeName, int sqlTypeId,
                    String defaultSize, int category)
  {
    mSQLTypeName = sqlTypeName;
    mJavaTypeName = javaTypeName;
    mJdbcTypeName = jdbcTypeName;
    mSQLTypeId = sqlTypeId;
    mDefaultSize = defaultSize;
    mCategory = category;
    synchronized (JboTypeMap.class)
    {
      sBySQLTypeName.putIfAbsent(sqlTypeName, this);
      sByJavaTypeName.putIfAbsent(javaTypeName, this);
      sBySQLTypeId.putIfAbsent(Integer.valueOf(sqlTypeId), this);
    }
  }

  /**
   * The type-map entries in use, created from the class PN_TYPEMAPENTRIES names on first call.
   */
  public static synchronized JboTypeMapEntries getTypeMapEntries()
  {
    if (sEntries == null)
    {
      Class cls = JBOClass.findCustomClass(PropertyMetadata.PN_TYPEMAPENTRIES.getProperty(),
                                           JboTypeMapEntries.class);
      sEntries = (JboTypeMapEntries) JBOClass.newInstance(cls);
    }
    return sEntries;
  }

  /** The row for a database type name such as "VARCHAR2", or null. */
  public static synchronized JboTypeMap findBySQLTypeName(String sqlTypeName)
  {
    getTypeMapEntries();
    return (JboTypeMap) sBySQLTypeName.get(sqlTypeName);
  }

  /** The row for a Java class name such as "java.lang.String", or null. */
  public static synchronized JboTypeMap findByJavaTypeName(String javaTypeName)
  {
    getTypeMapEntries();
    return (JboTypeMap) sByJavaTypeName.get(javaTypeName);
  }

  /** The row for a JDBC type code (java.sql.Types or the driver's own), or null. */
  public static synchronized JboTypeMap findBySQLTypeId(int sqlTypeId)
  {
    getTypeMapEntries();
    return (JboTypeMap) sBySQLTypeId.get(Integer.valueOf(sqlTypeId));
  }

  /**
   * The JDBC type code for a Java class name; Types.OTHER for a class the map does not know.
   */
  public static int javaTypeToSQLTypeId(String javaTypeName)
  {
    JboTypeMap map = findByJavaTypeName(javaTypeName);
    return map == null ? Types.OTHER : map.mSQLTypeId;
  }

  public String getSQLTypeName()
  {
    return mSQLTypeName;
  }

  public String getJavaTypeName()
  {
    return mJavaTypeName;
  }

  public String getJdbcTypeName()
  {
    return mJdbcTypeName;
  }

  public int getSQLTypeId()
  {
    return mSQLTypeId;
  }

  public String getDefaultSize()
  {
    return mDefaultSize;
  }

  public int getCategory()
  {
    return mCategory;
  }
}
