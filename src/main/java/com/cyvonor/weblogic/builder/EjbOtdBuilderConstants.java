/*
 * Defines the string keys and names shared by the EJB OTD builder code. Nearly every key is
 * EJB_OTD_PREFIX joined to an upper-case suffix, so all of them change together when the prefix
 * changes. The values are compile-time constants, so classes that read them inline the text and
 * must be recompiled after a change.
 */
package com.cyvonor.weblogic.builder;

public interface EjbOtdBuilderConstants {
    /**
     * This value has no prefix; it is the plain text "ObjectInfo".
     */
    static final String SEED_OBJECTINFO = "ObjectInfo";
    
    /**
     * The class is named by a string rather than a class literal, so this interface compiles
     * without that class present.
     */
    static final String EJB_CODEGEN_CLASSNAME_STRING = 
        "com.cyvonor.weblogic.codegen.EjbCodeGen";
    
    static final String EJB_OTD_PREFIX = "WEBLOGIC";
    
    /**
     * The concatenation happens at compile time; for example, this key is "WEBLOGIC_OTDNAME".
     */
    static final String EJB_OTDNAME = EJB_OTD_PREFIX + "_OTDNAME";
    static final String EJB_OTDJAVANAME = EJB_OTD_PREFIX + "_OTDJAVANAME";
    
    /** 
     * SEED definitions for weblogic EJBs.
     */
    static final String EJB_HOMEINTFFULLCLASSNAME = EJB_OTD_PREFIX + 
        "_HOMEINTFFULLCLASSNAME";
    static final String EJB_REMOTEINTFFULLCLASSNAME = EJB_OTD_PREFIX 
    + "_REMOTEINTFFULLCLASSNAME";
    /**
     * This is not the same key as EjbOtdBuilderSpecs.EJB_EJBFILENAME, whose value is
     * "EjbFileName", and the two can't be swapped. The same holds for EJB_JNDINAME and
     * "EjbJNDIName".
     */
    static final String EJB_EJBFILENAME = EJB_OTD_PREFIX + "_EJBFILENAME";
    static final String EJB_JNDINAME = EJB_OTD_PREFIX + "_JNDINAME";
    static final String EJB_JARFILESCLASSPATH = EJB_OTD_PREFIX + "_JARFILESCLASSPATH";
    static final String EJB_JAVAIMPORTLIST = EJB_OTD_PREFIX + "_JAVAIMPORTLIST";
    static final String EJB_METHODSIGNATURE = EJB_OTD_PREFIX + "_METHODSIGNATURE";
    static final String EJB_LOCALHOMEINTFFULLCLASSNAME = EJB_OTD_PREFIX + 
        "_LOCALHOMEINTFFULLCLASSNAME";
    static final String EJB_LOCALREMOTEINTFFULLCLASSNAME = EJB_OTD_PREFIX 
        + "_LOCALREMOTEINTFFULLCLASSNAME";
    static final String EJB_LOCALREMOTEMETHODSIGNATURE = EJB_OTD_PREFIX 
        + "_LOCALREMOTEMETHODSIGNATURE";
    
    static final String EJB_EJBCOUNT = EJB_OTD_PREFIX + "_EJBCOUNT";
    static final String EJB_METHOD = EJB_OTD_PREFIX + "_METHOD";
    static final String EJB_METHODCOUNT = EJB_OTD_PREFIX + "_METHODCOUNT";
    /**
     * Unlike the keys around it, this value has no prefix and is just "Method".
     */
    static final String EJB_METHODID = "Method";
    static final String EJB_NAME = EJB_OTD_PREFIX + "_NAME";
    static final String EJB_JAVANAME = EJB_OTD_PREFIX + "_JAVANAME";
    static final String EJB_JAVATYPE = EJB_OTD_PREFIX + "_JAVATYPE";
    static final String EJB_PARAMCOUNT = EJB_OTD_PREFIX + "_PARAMCOUNT";
    static final String EJB_HASRETURN = EJB_OTD_PREFIX + "_HASRETURN";
    static final String EJB_RETURNTYPE = EJB_OTD_PREFIX + "_RETURNTYPE";
    static final String EJB_EXCEPTIONCOUNT = EJB_OTD_PREFIX + "_EXCEPTIONCOUNT";
    static final String EJB_ORDINALPOSITION = EJB_OTD_PREFIX + "_ORDINALPOSITION";
    static final String EJB_COMPLEXJAVATYPE = EJB_OTD_PREFIX + "_COMPLEXJAVATYPE";
    
    static final String EJB_FIELDSCOUNT = EJB_OTD_PREFIX + "_FIELDSCOUNT";
    static final String EJB_UNIQUECOMPLEXTYPE = EJB_OTD_PREFIX + 
        "_UNIQUECOMPLEXTYPE";
    static final String EJB_INTERFACETYPE = EJB_OTD_PREFIX + 
        "_INTERFACETYPE";
    static final String EJB_REMOTEINTERFACETYPE = EJB_OTD_PREFIX + 
        "_REMOTEINTERFACETYPE";
    static final String EJB_LOCALINTERFACETYPE = EJB_OTD_PREFIX + 
        "_LOCALINTERFACETYPE";
    
    static final String EJB_HOMEINTFMETHODLIST = EJB_OTD_PREFIX + 
        "_HOMEINTFMETHODLIST"; 
    
    static final String EJB_LOCALHOMEINTFMETHODLIST = EJB_OTD_PREFIX + 
    "_LOCALHOMEINTFMETHODLIST"; 
    
    static final String EJB_ISPUBLICFIELD = EJB_OTD_PREFIX + "_ISPUBLICFIELD";
    static final String EJB_HASDEFAULTCONSTRUCTOR = EJB_OTD_PREFIX + "_HASDEFAULTCONSTRUCTOR";
}
