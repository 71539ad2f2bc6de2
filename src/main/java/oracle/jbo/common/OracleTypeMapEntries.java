/*
 * Extends JboTypeMapEntries with Oracle JDBC mappings between database column types, Java domain
 * classes and JDBC type codes, and adds two value converters between oracle.sql.TIMESTAMP and
 * java.sql.Timestamp. The constructor makes one JboTypeMap constructor call per mapping, passing
 * the SQL type name, Java class name, JDBC type name, type code, default size and, for most
 * entries, a category constant. The objects are not kept here, so each call takes effect only
 * through the JboTypeMap constructor itself. populateConversion registers the converter ids with
 * TypeFactory, and convertValue handles those two ids itself and passes every other id to the
 * superclass.
 */
package oracle.jbo.common;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.sql.Timestamp;

import oracle.jbo.JboException;
import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.TypeFactory;
import oracle.sql.TIMESTAMP;

/**
 * JBO Oracle jdbc map entries.
 */
public class OracleTypeMapEntries extends JboTypeMapEntries
{
  /**
   * convertValue's switch matches these ids before any superclass case, so they must stay distinct
   * from ids the superclass handles, or its converters would be shadowed.
   */
  static final int STCONV_ORA_TIMESTAMP_2_SQL_TIMESTAMP = 200;  
  static final int STCONV_SQL_TIMESTAMP_2_ORA_TIMESTAMP = 201; 
  
    @Override
    public void populateConversion(HashMap staticConverters)
    {
        // super.populateConversion runs first, and the two Oracle converters are added after it.
        super.populateConversion(staticConverters);
        // oracle.sql.TIMESTAMP -> java.sql.Timestamp
        // convertValue checks target and source for this id in the same class order passed here;
        // keep the two in step.
        TypeFactory.addStaticConverter(Timestamp.class, TIMESTAMP.class, STCONV_ORA_TIMESTAMP_2_SQL_TIMESTAMP);
        // java.sql.Timestamp -> oracle.sql.TIMESTAMP
        TypeFactory.addStaticConverter(TIMESTAMP.class, Timestamp.class, STCONV_SQL_TIMESTAMP_2_ORA_TIMESTAMP);
    }

 
    /**
     * values is in and out: values[0] holds the input and, on success, is replaced by the result.
     * Returns true when converted, false when the id is one of these two but target or source does
     * not match.
     */
    @Override
    public boolean convertValue(Class target, Class source, Object[] values, int converterId)
    {
        // For ids 200 and 201, values[0] is replaced only on success, so when false is returned
        // the array still holds the input.
        Object value = values[0];
        switch (converterId)
        {
            // oracle.sql.TIMESTAMP   ->  java.sql.Timestamp
        case STCONV_ORA_TIMESTAMP_2_SQL_TIMESTAMP:
            {
                if (target == Timestamp.class)
                {
                    if (source == TIMESTAMP.class)
                    {
                        try
                        {
                            // Example: id 200 with target java.sql.Timestamp and source
                            // oracle.sql.TIMESTAMP replaces values[0] with timestampValue(); a
                            // null input throws NullPointerException inside the try and comes out
                            // as DataCreationException.
                            values[0] = ((TIMESTAMP)value).timestampValue();
                            return true;
                        }
                        catch (JboException ex) 
                        {
                            // A JboException is rethrown as it is, so the catch below, which wraps
                            // other failures with the target class name and the input value, does
                            // not wrap it.
                            throw ex;
                        }  
                        catch (Exception ex)
                        {
                            throw (new DataCreationException(target.getName(), value, ex));
                        }
                    }
                }
            }
            break;
            // java.sql.Timestamp   ->   oracle.sql.TIMESTAMP
        case STCONV_SQL_TIMESTAMP_2_ORA_TIMESTAMP:
            {
                if (target == TIMESTAMP.class)
                {
                    if (source == Timestamp.class)
                    {
                        // This branch has no try, so any exception from the TIMESTAMP constructor
                        // propagates unwrapped.
                        values[0] = new TIMESTAMP((Timestamp)value);
                        return true;
                    }
                }
            }
            break;
        default:
            // Every id other than 200 and 201 goes to the superclass, and its result is returned
            // unchanged.
            return super.convertValue(target, source, values, converterId);
        }
        return false;
    }

  public OracleTypeMapEntries() 
  {
    /**
     * java.sql.Types to JAVA/SQLEntity mappings 
     *
     *  type , class, native, jdbc, size or null
     */  
    /**
     * Java.sql.Types.CHAR = 1 ; java.sql.Types.VARCHAR = 12 ; 
     * java.sql.Types.LONGVARCHAR = -1 ; java.sql.Types.BINARY = -2 ;
     * java.sql.Types.VARBINARY = -3 ; java.sql.Types.LONGVARBINARY = -4
     * oracle.jdbc.OracleTypes.BFILE = -13 ; java.sql.Types.REAL = 7 ;
     * java.sql.Types.NUMERIC = 2 ; java.sql.Types.FLOAT = 6;
     * java.sql.Types.DOUBLE = 8 ; java.sql.Types.DECIMAL = 3;
     * java.sql.Types.INTEGER = 4 ; java.sql.Types.SMALLINT = 5 ;
     * java.sql.Types.BIGINT = -5 ; java.sql.Types.BIT = -7
     * java.sql.Types.DATE = 91 ; java.sql.Types.TIMESTAMP = 93
     * java.sql.Types.STRUCT = 2002 ; java.sql.Types.ARRAY = 2003
     * java.sql.Types.REF = 2006 ; ROWID = -8 ;
     * TIMESTAMPTZ = -101 ;
     * TIMESTAMPLTZ = -102 ;
     * TIMESTAMPNS = -100 ;  
     */
    
    // map for Sql92 compliance list
    // +++ oracle jdbc map +++    
    new JboTypeMap("VARCHAR2", "java.lang.String", "VARCHAR",
                   java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    // NUMBER first maps to the oracle.jbo.domain.Number domain; later entries map the same SQL
    // name again to Boolean, Integer, BigDecimal and Long, each with its own JDBC type.
    new JboTypeMap("NUMBER",
                   "oracle.jbo.domain.Number",
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    // DATE here has JDBC DATE; further DATE entries pair it with the TIMESTAMP code and with
    // java.sql.Date.
    new JboTypeMap("DATE",
                   "oracle.jbo.domain.Date",
                   "DATE",
                   java.sql.Types.DATE, null, JboTypeMap.DATE);
    
    // <SQL92 start> 
    new JboTypeMap("INTEGER",
                   "oracle.jbo.domain.Number",
                   "INTEGER",
                   java.sql.Types.INTEGER, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("TINYINT",
                   "oracle.jbo.domain.Number",
                   "TINYINT",
                   java.sql.Types.TINYINT, null, JboTypeMap.NUMBER);
    
    
    new JboTypeMap("SMALLINT",
                   "oracle.jbo.domain.Number",
                   "SMALLINT",
                   java.sql.Types.SMALLINT, null, JboTypeMap.NUMBER);
    
    // BIGINT and INT are recorded under JDBC name NUMERIC with java.sql.Types.NUMERIC, not under
    // their own codes as INTEGER and TINYINT are.
    new JboTypeMap("BIGINT",
                   "oracle.jbo.domain.Number",
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("INT",
                   "oracle.jbo.domain.Number",
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("REAL",
                   "oracle.jbo.domain.Number",
                   "REAL",
                   java.sql.Types.REAL, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("DOUBLE PRECISION",
                   "oracle.jbo.domain.Number",
                   "DOUBLE",
                   java.sql.Types.DOUBLE, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("FLOAT",
                   "oracle.jbo.domain.Number",
                   "FLOAT",
                   java.sql.Types.FLOAT, null, JboTypeMap.NUMBER);
        // <SQL92 end>
    
    new JboTypeMap("DECIMAL",
                   "oracle.jbo.domain.Number",
                   "DECIMAL",
                   java.sql.Types.DECIMAL, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("NUMERIC",
                   "oracle.jbo.domain.Number",
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    // BIT pairs the Number domain with the CHAR category constant; the next entry pairs JDBC BIT
    // with java.lang.Boolean under SQL NUMBER.
    new JboTypeMap("BIT",
                   "oracle.jbo.domain.Number",
                   "BIT",
                   java.sql.Types.BIT, null, JboTypeMap.CHAR);
    
    new JboTypeMap("NUMBER",
                   "java.lang.Boolean",
                   "BIT",
                   java.sql.Types.BIT, null, JboTypeMap.CHAR);
    
    // NVARCHAR2 uses the same JDBC VARCHAR code and (255) size as VARCHAR2.
    new JboTypeMap("NVARCHAR2", "java.lang.String",
                   "VARCHAR", java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    new JboTypeMap("CHAR", "java.lang.String",
                   "CHAR", java.sql.Types.CHAR, "(32)", JboTypeMap.CHAR);
    
    new JboTypeMap("VARCHAR", "java.lang.String",
                   "VARCHAR", java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    
    // No size string is given for LONG, unlike the bounded character types above.
    new JboTypeMap("LONG",
                   "java.lang.String",
                   "LONGVARCHAR",
                   java.sql.Types.LONGVARCHAR,
                   null, JboTypeMap.CHAR);
    
    // The three RAW entries share the SQL name and domain and differ in JDBC code, and only the
    // BINARY one has a size. Like BLOB, BFILE, STRUCT, ARRAY and REF below, they use the
    // five-argument form with no category constant.
    new JboTypeMap("RAW",
                   "oracle.jbo.domain.Raw",
                   "BINARY",
                   java.sql.Types.BINARY,
                   "(255)");
    
    new JboTypeMap("RAW",
                   "oracle.jbo.domain.Raw",
                   "VARBINARY",
                   java.sql.Types.VARBINARY,
                   null);
    
    new JboTypeMap("RAW",
                   "oracle.jbo.domain.Raw",
                   "LONGVARBINARY",
                   java.sql.Types.LONGVARBINARY,
                   null);
    
    new JboTypeMap("LONG RAW",
                   "oracle.jbo.domain.Raw",
                   "LONGVARBINARY",
                   java.sql.Types.LONGVARBINARY,
                   null);
    
    // CLOB takes the CHAR category, while BLOB and BFILE below take none.
    new JboTypeMap("CLOB",
                   "oracle.jbo.domain.ClobDomain",
                   "CLOB",
                   java.sql.Types.CLOB,
                   null, JboTypeMap.CHAR);
    
    new JboTypeMap("BLOB",
                   "oracle.jbo.domain.BlobDomain",
                   "BLOB",
                   java.sql.Types.BLOB,
                   null);
    
    // BFILE's code comes from oracle.jdbc.OracleTypes rather than java.sql.Types, as REF's does
    // later.
    new JboTypeMap("BFILE",
                   "oracle.jbo.domain.BFileDomain",
                   "BFILE",
                   oracle.jdbc.OracleTypes.BFILE,
                   null);
    
    // TIMESTAMP is registered several times: with the Date domain under the standard code and
    // under -100, with oracle.jbo.domain.Timestamp under -100 and JDBC name TIMESTAMPNS, and with
    // java.sql.Timestamp under the standard code.
    new JboTypeMap("TIMESTAMP",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   java.sql.Types.TIMESTAMP,
                   null, JboTypeMap.DATE);
    
    // The -100 here and the -101 and -102 below are literals, and they must stay equal to the
    // values listed in the header comment.
    new JboTypeMap("TIMESTAMP",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   -100, // TIMESTAMPNS
                   null, JboTypeMap.DATE);
    
    // TIME first pairs java.sql.Types.TIME with JDBC name TIMESTAMP; the entry after the comment
    // below registers TIME again under the TIMESTAMP code itself.
    new JboTypeMap("TIME",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   java.sql.Types.TIME,
                   null, JboTypeMap.DATE);
    
    // map 'TIME' to  java.sql.Types.TIMESTAMP yes, java.sql.Types.TIMESTAMP 
    
    new JboTypeMap("TIME",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   java.sql.Types.TIMESTAMP,
                   null, JboTypeMap.DATE);
    
    // DATE and DATETIME are also mapped to the Date domain under the TIMESTAMP code.
    new JboTypeMap("DATE",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   java.sql.Types.TIMESTAMP, null, JboTypeMap.DATE);
    
    new JboTypeMap("DATETIME",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMP",
                   java.sql.Types.TIMESTAMP,
                   null, JboTypeMap.DATE);
    
    new JboTypeMap("TIMESTAMP",
                   "oracle.jbo.domain.Timestamp",
                   "TIMESTAMPNS",
                   -100, // TIMESTAMPNS
                   null, JboTypeMap.DATE);
    
    // Each time-zone type has two entries, its own domain class first and then the general Date
    // domain, both with the same SQL name and code.
    new JboTypeMap("TIMESTAMP WITH TIME ZONE",
                   "oracle.jbo.domain.TimestampTZ",
                   "TIMESTAMPTZ",
                   -101, // TIMESTAMPTZ
                   null, JboTypeMap.DATE);
    
    new JboTypeMap("TIMESTAMP WITH TIME ZONE",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMPTZ",
                   -101, // TIMESTAMPTZ
                   null, JboTypeMap.DATE);
    
    new JboTypeMap("TIMESTAMP WITH LOCAL TIME ZONE",
                   "oracle.jbo.domain.TimestampLTZ",
                   "TIMESTAMPLTZ",
                   -102, // TIMESTAMPLTZ
                   null, JboTypeMap.DATE);
    
    new JboTypeMap("TIMESTAMP WITH LOCAL TIME ZONE",
                   "oracle.jbo.domain.Date",
                   "TIMESTAMPLTZ",
                   -102, // TIMESTAMPLTZ
                   null, JboTypeMap.DATE);
    
    new JboTypeMap("ROWID",
                   "oracle.jbo.domain.RowID",
                   "ROWID",
                   java.sql.Types.ROWID,
                   null, JboTypeMap.CHAR);
    
    // <SQL 92>
    new JboTypeMap("VARCHAR2", "oracle.jbo.domain.Char",
                   "VARCHAR", java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    // These Char entries, starting with VARCHAR2 just above, repeat the String-based character
    // entries with oracle.jbo.domain.Char as the Java class, keeping the same JDBC names, codes
    // and sizes.
    new JboTypeMap("NVARCHAR2", "oracle.jbo.domain.Char",
                   "VARCHAR", java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    new JboTypeMap("CHAR", "oracle.jbo.domain.Char",
                   "CHAR", java.sql.Types.CHAR, "(32)", JboTypeMap.CHAR);
    
    new JboTypeMap("VARCHAR", "oracle.jbo.domain.Char",
                   "VARCHAR", java.sql.Types.VARCHAR, "(255)", JboTypeMap.CHAR);
    
    
    new JboTypeMap("LONG",
                   "oracle.jbo.domain.Char",
                   "LONGVARCHAR",
                   java.sql.Types.LONGVARCHAR,
                   null, JboTypeMap.CHAR);
    // <SQL 92>
    
    new JboTypeMap("VARCHAR", "java.lang.String",
                   "VARCHAR", java.sql.Types.VARCHAR, null);
    
    // The VARCHAR String entry just above differs from the earlier one only in having no size and
    // no category. Class.getName() here yields java.lang.Integer, and java.math.BigDecimal in the
    // next entry, the same form as the quoted class names elsewhere.
    new JboTypeMap("NUMBER",
                   java.lang.Integer.class.getName(),
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("NUMBER",
                   java.math.BigDecimal.class.getName(),
                   "NUMERIC",
                   java.sql.Types.NUMERIC, null, JboTypeMap.NUMBER);
    
    new JboTypeMap("TIMESTAMP",
                   java.sql.Timestamp.class.getName(),
                   "TIMESTAMP",
                   java.sql.Types.TIMESTAMP, null, JboTypeMap.DATE);
    
    new JboTypeMap("DATE",
                   java.sql.Date.class.getName(),
                   "DATE",
                   java.sql.Types.DATE, null, JboTypeMap.DATE);
    
    // Plain STRUCT maps to java.lang.Object; the ORDSYS entries that follow map named object types
    // to their own domain classes under the same STRUCT code.
    new JboTypeMap("STRUCT",
                   "java.lang.Object",
                   "STRUCT",
                   java.sql.Types.STRUCT,
                   null);
    
    new JboTypeMap("ORDSYS.ORDIMAGE",
                   "oracle.ord.im.OrdImageDomain",
                   "STRUCT",
                   java.sql.Types.STRUCT, null);
    new JboTypeMap("ORDSYS.ORDAUDIO",
                   "oracle.ord.im.OrdAudioDomain",
                   "STRUCT",
                   java.sql.Types.STRUCT, null);
    new JboTypeMap("ORDSYS.ORDVIDEO",
                   "oracle.ord.im.OrdVideoDomain",
                   "STRUCT",
                   java.sql.Types.STRUCT, null);
    new JboTypeMap("ORDSYS.ORDDOC",
                   "oracle.ord.im.OrdDocDomain",
                   "STRUCT",
                   java.sql.Types.STRUCT, null);
    new JboTypeMap("ORDSYS.ORDIMAGESIGNATURE",
        "oracle.ord.im.OrdImageSignatureDomain",
                   "STRUCT",
                   java.sql.Types.STRUCT, null);
    
    new JboTypeMap("ARRAY",
                   "oracle.jbo.domain.Array",
                   "ARRAY",
                   java.sql.Types.ARRAY,
                   null);
    
    // REF uses oracle.sql.REF directly as its Java class rather than a domain class.
    new JboTypeMap("REF",
                   "oracle.sql.REF",
                   "REF",
                   oracle.jdbc.OracleTypes.REF,
                   null);
    
    // The remaining entries cover boxed Java types: Byte and Short both map to SMALLINT, Long maps
    // to SQL NUMBER with JDBC FLOAT, and Character has a size of (1).
    new JboTypeMap("STRUCT", "java.lang.Object", "OTHER", java.sql.Types.OTHER, null);
    new JboTypeMap("SMALLINT", "java.lang.Byte", "SMALLINT", java.sql.Types.SMALLINT, null, JboTypeMap.NUMBER);
    new JboTypeMap("SMALLINT", "java.lang.Short", "SMALLINT", java.sql.Types.SMALLINT, null, JboTypeMap.NUMBER);    
    new JboTypeMap("INTEGER", "java.lang.Integer", "INTEGER", java.sql.Types.INTEGER, null, JboTypeMap.NUMBER);
    new JboTypeMap("NUMBER", "java.lang.Long", "FLOAT", java.sql.Types.FLOAT, null, JboTypeMap.NUMBER);
    new JboTypeMap("FLOAT", "java.lang.Float" , "FLOAT", java.sql.Types.FLOAT, null, JboTypeMap.NUMBER);
    new JboTypeMap("DOUBLE PRECISION", "java.lang.Double", "DOUBLE", java.sql.Types.DOUBLE, null, JboTypeMap.NUMBER);
    new JboTypeMap("CHAR", "java.lang.Character", "CHAR", java.sql.Types.CHAR, "(1)", JboTypeMap.CHAR);
  }
  
  /**
   * Builds a new list with the Number and Char domain classes first and the superclass entries
   * after them when that list is non-null.
   */
  public ArrayList getDomainsWithNoXMLFactory() {
    ArrayList types = super.getDomainsWithNoXMLFactory();
    try {
      // The capacity of 2 is only an initial size; addAll grows the list to hold the superclass
      // entries.
      ArrayList domains = new ArrayList(2);
      // If either class fails to load, the partly built list is dropped and the superclass list,
      // which may be null, is returned as it is.
      domains.add(JBOClass.forName("oracle.jbo.domain.Number"));        //NOTRANS
      domains.add(JBOClass.forName("oracle.jbo.domain.Char"));          //NOTRANS
      if (types != null)
        domains.addAll(types);
      return domains;
    }
    catch ( ClassNotFoundException ex ) { return types; }
  }
}
