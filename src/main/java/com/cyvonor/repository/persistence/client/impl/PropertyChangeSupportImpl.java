package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.persistence.client.PropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class which provides support for firing property change events to a given set of listeners.
 * For a class to support property change event notification, it needs to provide a means whereby
 * clients can register their {@link PropertyChangeListener} instance with it. The class's clients need
 * a way to determine when a property of the class has changed value, and then they need a mechanism
 * to notify all interested parties about that change. The implementer of the class can then notify
 * interested parties using the firePropertyChange methods of this class.
 */
public class PropertyChangeSupportImpl implements PropertyChangeSupport {


    /** RCS revision tag. */
    final static String RCS_ID = "$Id: PropertyChangeSupportImpl.java,v 1.11 2006/06/06 01:30:29 jdoe Exp $";


    /** Used to track 'base' listeners */
    private Map mListeners;


    /** Used to track listeners for a specified field */
    private Map mChildren;


    /** The source object to be used for any change events. */
    private Object mSource = null;


    /** true to apply events firing, false to ignore */
    private boolean mApplyEvents = true;
    
    
    
    /**
     * Constructor.
     * 
     * @param aSource The source of the event.
     */
    public PropertyChangeSupportImpl(Object aSource) {
        mSource = aSource;
    }



    /**
     * Adds a listener to be notified for all property changes.  If the listener is listening for a
     * property by name, multiple events will be fired to the listener.  Once to the listener
     * specified by name, another to listeners identified without a property name.
     * 
     * @param aListener The listener to add.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener aListener) {
        // Created lazily, so a support object with no global listeners keeps this null and the
        // fire methods skip the copy step.
        if (null == mListeners) {
            mListeners = new HashMap();
        }
        // Listeners are the map keys, so adding the same listener twice keeps one entry and
        // notifies it once. A null listener is stored here too and is skipped when events fire.
        mListeners.put(aListener, null);
    }



    /**
     * Adds a listener to be notified whenever a property is changed. The name parameter indicates which
     * property this listener is interested in. A listener will be notified for only a single property.
     * Previous listeners will not be duplicated. The order in which listeners are notified is not
     * guaranteed.
     * 
     * @param aName The name of the property to add the listener for.
     * @param aListener The listener to be added. 
     */     
    public synchronized void addPropertyChangeListener(String aName, PropertyChangeListener aListener) {

        // A null listener is ignored for named properties, unlike the unnamed add, so a child
        // support never receives a null here.
        if (null == aListener) {
            return;
        }

        if (null == mChildren) {
            mChildren = new HashMap();
        }

        // Each property name gets its own nested support that shares this source, so events from a
        // child still report the same source object. A null name is also a valid key.
        PropertyChangeSupportImpl childListeners = (PropertyChangeSupportImpl)mChildren.get(aName);
        if (null == childListeners) {
            childListeners = new PropertyChangeSupportImpl(mSource);
            mChildren.put(aName, childListeners);
        }
        childListeners.addPropertyChangeListener(aListener);
    }



    /**
    * Fires a new PropertyChangeEvent to any registered listeners. This method relies on the object
    * value being 'valid', i.e. it implements the equals() method in some meaningful way.
    * If either value is the null object, the firePropertyChange is handled still. If the same value is
    * passed in for both values, no firing occurs.
    *
    * @param aPropertyName The name of the property which changed.
    * @param aOldValue The old value of the property. May be null.
    * @param aNewValue The new value of the property. May be null.
    */
    public void firePropertyChange(String aPropertyName, Object aOldValue, Object aNewValue) {
        // Equal non-null values mean no change, so nothing fires. If either value is null the
        // event always fires, even when both are null.
        if ((aOldValue != null) && (aNewValue != null) && aOldValue.equals(aNewValue)) {
            return;
        }

        Map listeners = null;
        PropertyChangeSupport children = null;

        // Only the snapshot is taken under the lock. Listeners run outside it, so a listener may
        // add or remove listeners during notification without touching the map being iterated.
        synchronized (this) {
            if (null != mListeners) {
                // Copy the collection of listeners
                listeners = new HashMap(mListeners);
            }

            if ((mChildren != null) && (aPropertyName != null)) {
                children = (PropertyChangeSupport)mChildren.get(aPropertyName);
            }
        }

        // The event is built even when events are ignored. It carries this support's source, not
        // the caller's.
        PropertyChangeEvent event = new PropertyChangeEvent(mSource, aPropertyName, aOldValue, aNewValue);
        // This is read without the lock, so a concurrent ignoreEvents call may not be seen by an
        // in-progress fire.
        if (mApplyEvents) {
            // Notify the listeners for all properties.
            if (listeners != null) {
                Iterator iterator = listeners.keySet().iterator();
                PropertyChangeListener listener = null;
                while (iterator.hasNext()) {
                    listener = (PropertyChangeListener)iterator.next();

                    if (null == listener) {
                        // remove from list and look at the next one.
                        iterator.remove();
                        continue;
                    }

                    // Global listeners are notified before the per-property ones, so a listener
                    // registered both ways hears the event twice, first here.
                    listener.propertyChange(event);
                }
            }

            if (children != null) {
                // Notify the listeners in the 'children' for this property
                children.firePropertyChange(event);
            }
        }
    }



    /**
     * Fires a new PropertyChangeEvent to any registered listeners. If the two new and old
     * values are the same, no event is fired nor is any resulting logic affected.
     * 
     * @param aPropertyName The programmatic name of the property that changed 
     * @param aOldValue The old value of the property 
     * @param aNewValue The new value of the property
     */
    public void firePropertyChange(String aPropertyName, int aOldValue, int aNewValue) {
        // Values are compared before boxing, so equal ints return early without allocating.
        if (aOldValue == aNewValue) {
            return;
        }

        if (mApplyEvents) {
            // The object overload then checks equals again, which is a no-op for ints that already
            // differ.
            firePropertyChange(aPropertyName, new Integer(aOldValue), new Integer(aNewValue));
        }
    }



    /**
     * Fires a new PropertyChangeEvent to any registered listeners. If the two new and old
     * values are the same, no event is fired nor is any resulting logic affected.
     * 
     * @param aPropertyName The programmatic name of the property that changed 
     * @param aOldValue The old value of the property 
     * @param aNewValue The new value of the property
     */
    public void firePropertyChange(String aPropertyName, boolean aOldValue, boolean aNewValue) {
        if (aOldValue == aNewValue) {
            return;
        }

        if (mApplyEvents) {
            // The shared Boolean constants are used so that no new objects are allocated.
            firePropertyChange(aPropertyName, (aOldValue ? Boolean.TRUE : Boolean.FALSE),
                    (aNewValue ? Boolean.TRUE : Boolean.FALSE));
        }
    }



    /**
     * Fires a new PropertyChangeEvent to any registered listeners. The values in the PropertyChangeEvent
     * objects must be set appropriately. The event is first fired to the listeners registered for all
     * properties. Second, the listeners registered for the event's property name are informed.
     * <P>
     * If the old and new objects have a defined equals() method and their result yields a result of
     * <CODE>true</CODE>, the event is not fired since there isn't a change.
     * 
     * @param aEvent A PropertyChangeEvent describing the event source and the property that
     *        has changed
     */
    public void firePropertyChange(PropertyChangeEvent aEvent) {
        Object oldValue = aEvent.getOldValue();
        Object newValue = aEvent.getNewValue();
        // This guard repeats the one in the Object overload because events fired from a parent
        // arrive here directly.
        if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue)) {
            return;
        }

        Map listeners = null;
        PropertyChangeSupport children = null;

        synchronized (this) {
            if (null != mListeners) {
                // Copy the collection of listeners
                listeners = new HashMap(mListeners);
            }

            String name = aEvent.getPropertyName();
            if ((mChildren != null) && (name != null)) {
                // The cast requires that every child is a PropertyChangeSupportImpl, which
                // addPropertyChangeListener ensures.
                children = (PropertyChangeSupportImpl)mChildren.get(name);
            }
        }

        if (mApplyEvents) {
            // Notify the listeners for all properties.
            if (listeners != null) {
                Iterator iterator = listeners.keySet().iterator();
                PropertyChangeListener listener = null;
                while (iterator.hasNext()) {
                    listener = (PropertyChangeListener)iterator.next();
                    if (null == listener) {
                        continue;
                    }
                    listener.propertyChange(aEvent);
                }
            }

            if (null != children) {
                // Notify the listeners in the child for this property
                children.firePropertyChange(aEvent);
            }
        }
    }



    /**
     * Check for added listeners for a named property.
     * 
     * @param aName The name to check.
     * @return true if listeners have been added for the given name.
     */
    public synchronized boolean hasListeners(String aName) {

        // Check global listeners
        if ((mListeners != null) && !mListeners.isEmpty()) {
            // Any global listener counts as a listener for every name, so this returns true
            // whatever aName is.
            return true;
        }

        // For the given named property, check it's list.
        if (null != mChildren) {
            PropertyChangeSupportImpl children = (PropertyChangeSupportImpl)mChildren.get(aName);
            if ((children != null) && (children.mListeners != null)) {
                // A child whose listeners were all removed stays in the map, and reports false
                // here.
                return !children.mListeners.isEmpty();
            }
        }

        return false;
    }




    /**
     * Removes a property change listener. The listener is removed only if it exists. If no such
     * listener exists, this method is a no-op.
     * 
     * @param aListener The listener to be removed.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener aListener) {
        if (null == mListeners) {
            return;
        }
        // Only the global registration is removed. Registrations by property name are left in
        // place.
        mListeners.remove(aListener);
    }



    /**
     * Removes a property change listener for an individual property. The listener must be registered
     * for the property as specified by name, otherwise this method is no-op. If the specified listener
     * is also registered to handle 'global' or 'non-named' property events, then the listener
     * continues to receive only those events.
     * 
     * @param aName The name of the property.
     * @param aListener The listener to be removed.
     */
    public synchronized void removePropertyChangeListener(String aName, PropertyChangeListener aListener) {
        // A null name is not rejected and looks up the child stored under the null key.
        if ((null == aListener) || (null == mChildren)) {
            return;
        }

        PropertyChangeSupportImpl childListeners = (PropertyChangeSupportImpl)mChildren.get(aName);
        if (null == childListeners) {
            return;
        }

        childListeners.removePropertyChangeListener(aListener);
    }
    
    
    /**
     * Instructs the object to ignore, and not fire, any events.
     */
    public void ignoreEvents() {
        // These are plain field writes with no lock, shared by all overloads. Child supports have
        // their own flag, but children only fire through this object, so ignoring here silences
        // them as well.
        mApplyEvents = false;
    }


    /**
     * Instructs the object to start firing events again. Opposite of ignoreEvents.
     */
    public void applyEvents() {
        mApplyEvents = true;
    }



}
