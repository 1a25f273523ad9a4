/*
 * Serializable search options attached to a DBO through IBaseDBO.setQuery. They cover lower and
 * upper bounds on created and updated dates, sort attribute and order, extra attribute and
 * property maps, and a list of monitored-attribute conditions. String constants give a key for
 * each option, including MAXROWS, which has no dedicated accessor. The whole set can also be read
 * or replaced at once as one map through getQueryAttributes and setQueryAttributes.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IQueryAttributes
 */
public interface IQueryAttributes extends java.io.Serializable {
    
    String  SORT_ATTRIBUTE                  = "SortAttribute";
    String  SORT_ORDER                      = "SortOrder";
    
    String  MONITORED_ATTRIBUTES_QUERY      = "MonitoredAttributesQuery";
    String  ADDITIONAL_ATTRIBUTES           = "AdditionalAttributes";
    String  QUERY_PROPERTIES                = "QueryProperties";
    
    /**
     * Created and updated dates each get a separate upper and lower bound, settable independently.
     */
    String  UPPER_BOUND_CREATED_DATE        = "UpperBoundCreatedDate";
    String  LOWER_BOUND_CREATED_DATE        = "LowerBoundCreatedDate";
    
    String  UPPER_BOUND_UPDATED_DATE        = "UpperBoundUpdatedDate";
    String  LOWER_BOUND_UPDATED_DATE        = "LowerBoundUpdatedDate";
    
    String  MAXROWS                         = "MAXROWS";
    
    java.sql.Timestamp getUpperBoundCreatedDate();
    void setUpperBoundCreatedDate(java.sql.Timestamp date);
    java.sql.Timestamp getLowerBoundCreatedDate();
    void setLowerBoundCreatedDate(java.sql.Timestamp date);
    
    java.sql.Timestamp getUpperBoundUpdatedDate();
    void setUpperBoundUpdatedDate(java.sql.Timestamp date);
    java.sql.Timestamp getLowerBoundUpdatedDate();
    void setLowerBoundUpdatedDate(java.sql.Timestamp date);
    
    String getSortAttribute();
    void setSortAttribute(String attr);
    
    /**
     * Order is a free String; the type does not restrict its values.
     */
    String getSortOrder();
    void setSortOrder(String order);
    
    void setAdditionalAttributes(java.util.HashMap attributes);
    java.util.HashMap getAdditionalAttributes();
    
    void setQueryProperties(java.util.HashMap properties);
    java.util.HashMap getQueryProperties();
    
    /**
     * A condition can be added from its four parts or as a ready IMonitoredAttributesQuery;
     * getMonitoredAttributesQuery returns the collected conditions as a List.
     */
    void addMonitoredAttributesQuery(String name, String op, Object value, int type);
    void addMonitoredAttributesQuery(IMonitoredAttributesQuery mQuery);
    java.util.List getMonitoredAttributesQuery();
    
    java.util.HashMap getQueryAttributes();
    void setQueryAttributes(java.util.HashMap queryAttributes);
}
