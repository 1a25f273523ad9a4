/*
 * Wraps an OTD bean as a business-process message, choosing the persistent message class by which
 * persistable interface the bean implements. Any other bean, or null, is rejected with
 * IllegalArgumentException.
 */
package com.cyvonor.otd.runtime.provider;

import com.cyvonor.bpms.bpel.runtime.BeanMessageFactory;
import com.cyvonor.bpms.bpel.runtime.WSMessage;
import com.cyvonor.connector.persistence.bpel.PersistableData;
import com.cyvonor.connector.persistence.bpel.PersistableMessage;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper;

/**
 * Turns an OTD bean into the business-process engine's message, as a persistent bean message.
 */
public class OtdBeanMessageFactory implements BeanMessageFactory {

    public WSMessage createBeanMessage(Object bean) {
        // Tested first, so a bean that is both a PersistableMessage and PersistableData becomes a
        // PersistentBeanMessageImpl.
        if (bean instanceof PersistableMessage) {
            return new PersistentBeanMessageImpl((PersistableMessage) bean);
        }
        if (bean instanceof PersistableData) {
            return new PersistentBeanMessageWrapper((PersistableData) bean);
        }
        throw new IllegalArgumentException("Not a persistable OTD bean: "
                + (bean == null ? null : bean.getClass().getName()));
    }
}
