package com.cyvonor.bpms.bpel.runtime;

/**
 * Persistent version of WSMessage for JavaBean based
 * WSMs.
 */
public interface PersistentBeanMessage extends PersistentMessage {

    /**
     * The same bean accessors as BeanMessage, but on a message that can also be serialized.
     */
    public void setBean(Object theBean);
    public Object getBean();
}
