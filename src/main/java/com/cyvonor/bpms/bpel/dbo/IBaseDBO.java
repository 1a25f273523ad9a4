/*
 * Base contract for serializable database objects. It covers the shared audit fields (creator,
 * created and updated dates, locale, enabled flag, canonical id, change id), whose column names
 * are given as constants. It also covers the parts needed to run a query: a query id that selects
 * a query string, lists of query values and column types, and an optional IQueryAttributes that
 * can extend all three.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IBaseDBO - Base DBO interface
 */
public interface IBaseDBO extends java.io.Serializable {
    String CREATED_BY       = "createdby";
    String CREATED_DATE     = "createddate";
    String UPDATED_BY       = "updatedby";
    String UPDATED_DATE     = "updateddate";
    String LOCALE           = "locale";
    String ENABLED          = "enabled";
    String CANONICALID      = "canonicalid";
    String CHANGEID         = "changeid";     
    
    void setQueryId(String queryId);
    String getQueryId();
    
    void setCanonicalId(String id);
    void setCreatedBy(String createdby);
    void setCreatedDate(java.sql.Timestamp createdDate);
    void setUpdatedBy(String updatedBy);
    void setUpdatedDate(java.sql.Timestamp updatedDate);
    void setLocale(String locale);
    /**
     * The enabled flag is held as a String, not a boolean.
     */
    void setEnableFlag(String enableFlag);
    void setChangeId(long id);
    String getCanonicalId();
    String getCreatedBy();
    java.sql.Timestamp getCreatedDate();
    String getUpdatedBy();
    java.sql.Timestamp getUpdatedDate();
    String getLocale();
    String getEnableFlag();
    long getChangeId();
    
    // returns the query string for the given query id
    String getQueryString(String queryId);
    
    /**
     * Returns nothing, so the generated id is read afterwards through getCanonicalId.
     */
    void generateCanonicalId();
    
    java.util.List getQueryValues();
    java.util.List getQueryColTypes();
    java.util.Properties initQueryList();
    
    void setQuery(IQueryAttributes query);
    IQueryAttributes getQuery();
    
    /**
     * These three take the query string, the value list and the type list in turn and return each
     * completed with the IQueryAttributes set through setQuery.
     */
    String completeQueryStringWithQueryAttributes(String queryString);
    java.util.List completeQueryColValuesWithQueryAttributes(java.util.List queryColValues);
    java.util.List completeQueryColTypesWithQueryAttributes(java.util.List queryColTypes, int startIndex);
    
    Integer getType(String columnName);
}
