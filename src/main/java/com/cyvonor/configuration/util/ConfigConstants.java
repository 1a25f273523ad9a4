/*
 * Shared string constants: CDATA markers in literal, escaped and regex form, an Oracle JDBC URL
 * template with its escaped twin, and names used for the CAPS environment lookup.
 */
package com.cyvonor.configuration.util;

public interface ConfigConstants {
	String BASE64_PREFIX			=	"BASE64";
	/**
	 * getCleanXml strips these nine prefix characters and three suffix characters.
	 */
	String CDATA_PREFIX			    =	"<![CDATA[";
	String CDATA_SUFFIX			    =	"]]>";
    String CDATA_START              =   "<![CDATA";
    /**
     * The backslash makes replaceAll match the bracket literally; AppConfigUtil replaces matches
     * with CDATA_START.
     */
    String CDATA_START_LONG_REGEXP  =   "&lt;!\\[CDATA";
    
    
    String CDATA_END                =   "]]>";
    String CDATA_END_LONG_REGEXP    =   "]]&gt;";
    
    String CDATA_START_REGEXP   =   "<!\\[CDATA";
    String CDATA_START_LONG		=	"&lt;![CDATA";

	String CDATA_END_REGEXP		=	"]]>";
	String CDATA_END_LONG		=	"]]&gt;";

	/**
	 * cleanOracleTags uses this string as a regex and replaces it with the escaped form below.
	 */
	String ORACLE_JDBC_URL				= "jdbc:oracle:thin:@<host>:1521:<sid>";
	String CLEAN_ORACLE_JDBC_URL		= "jdbc:oracle:thin:@&lt;host&gt;:1521:&lt;sid&gt;";

	/* Constants for CAPSEnv */
	String    Configuration		=	"Configuration";
	String    ExtSysId			=	"extsys.id";
    String    CAPSENV_ROOT      =   "capsenv/";
}
