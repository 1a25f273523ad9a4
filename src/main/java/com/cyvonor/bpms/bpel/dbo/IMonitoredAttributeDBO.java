/*
 * Monitored attribute: a name, an integer type, and the variable and part it is taken from, with
 * constants for each column name.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IMonitoredAttributeDBO
 */
public interface IMonitoredAttributeDBO extends IBaseDBO {
    // names of the columns in the table...
    String NAME             = "name";
    String TYPE             = "type";
    String VARIABLENAME     = "variablename";
    String PARTNAME         = "partname";
    
    String getName();
    void setName(String name);
    
    /**
     * A primitive int, so unlike boxed fields it has no null state.
     */
    int getType();
    void setType(int type);
    
    void setVariableName(String variableName);
    String getVariableName();
    
    void setPartName(String partName);
    String getPartName();
}
