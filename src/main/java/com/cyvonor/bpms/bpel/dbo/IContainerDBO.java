/*
 * Stored container: a named byte payload belonging to a bp id, with plain accessors.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IContainerDBO
 */
public interface IContainerDBO extends IBaseDBO {
    void setBPId(String id);
    void setName(String name);
    void setData(byte[] data);
    
    String getBPId();
    String getName();
    byte[] getData();
}
