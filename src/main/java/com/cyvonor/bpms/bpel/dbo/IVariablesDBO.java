/*
 * Stored process variable: the constants name the table's columns, and the accessors carry its
 * name, its raw byte data and the bp id it belongs to.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IVariablesDBO
 */
public interface IVariablesDBO extends IBaseDBO {
    // public static constants for the table...
    String BPID         = "bpid";
    String NAME         = "name";
    String DATA         = "data";
    String STATUS       = "status";
    String APPLICATIONREFERENCE = "applicationreference";
    String SCOPEID      = "scopeid";
    
    void setName(String name);
    void setData(byte[] data);
    void setBPId(String id);
    
    String getName();
    byte[] getData();
    String getBPId();
}
