/*
 * Builds a WSMessage around a bean; Connection registers these per class.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface BeanMessageFactory {
    WSMessage createBeanMessage(Object bean);
}
