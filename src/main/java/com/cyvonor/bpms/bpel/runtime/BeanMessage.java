/*
 * WSMessage variant that carries an arbitrary Java object as its payload.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface BeanMessage extends WSMessage {

	public void setBean(Object theBean);

	public Object getBean();
}
