/*
 * One serializable condition on a monitored attribute: attribute name, operator, an untyped
 * comparison value and an int type code.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IMonitoredAttributesQuery
 */
public interface IMonitoredAttributesQuery extends java.io.Serializable {
    String getAttributeName();
    void setAttributeName(String attrName);
    
    String getOperator();
    void setOperator(String operator);
    
    Object getValue();
    void setValue(Object value);
    
    int getType();
    void setType(int type);
}
