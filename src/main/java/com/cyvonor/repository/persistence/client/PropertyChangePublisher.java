/*
 * Registration surface for java.beans PropertyChangeListener objects. Listeners can be added or
 * removed for every property or for one named property, either one at a time or as a Collection.
 */
package com.cyvonor.repository.persistence.client;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public interface PropertyChangePublisher {

    static final String RCS_ID = "$Id: PropertyChangePublisher.java,v 1.9 2003/04/24 22:32:12 asmith Exp $";

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(
        String propertyName, PropertyChangeListener listener);

    /**
     * A raw Collection, so the signature does not check the element types.
     */
    public void addPropertyChangeListeners(Collection a_listeners);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(
        String propertyName, PropertyChangeListener listener);

    public void removePropertyChangeListeners(Collection a_listeners);
}
