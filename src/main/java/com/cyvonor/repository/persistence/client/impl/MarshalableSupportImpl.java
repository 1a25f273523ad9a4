package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.PropertyChangePublisher;
import com.cyvonor.repository.persistence.client.PropertyChangeSupport;
import com.cyvonor.repository.persistence.client.RepositoryPartOf;
import com.cyvonor.repository.persistence.client.Resolver;
import com.cyvonor.repository.utilities.MethodArgument;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of Marshalable's lifecycle methods.
 */
public final class MarshalableSupportImpl implements MarshalableSupport
{
    static final String RCS_ID = "$Id: MarshalableSupportImpl.java,v 1.18 2005/07/22 17:45:34 rjones Exp $";
    
    /**
     * Maps a relation name ("intrinsic", "part-of", "reference") to that relation's property map.
     * A property value is either a single object or a List.
     */
    private Map mRelationshipMap = createMap();

    /**
     * When the owner is a PropertyChangeListener, it is subscribed to part-of publishers in place
     * of this object.
     */
    private Object mOwner = null;
    
    /**
     * Passed to the resolver's checkEditability. It is set by setResolver, or set lazily by
     * getResolver.
     */
    private Persistable mParentPersistable = null;

    private PropertyChangeSupport mSupport = null;

    private Resolver mResolver = null;
    
// CONSTRUCTORS.

    public MarshalableSupportImpl()
    {
    }

    public MarshalableSupportImpl(Object owner)
    {
        mOwner = owner;
    }

    public void setResolver(Resolver aResolver)
    {
        mResolver = aResolver;
        // Throws ClassCastException if the owner is non-null and not a Persistable. A null owner
        // leaves the parent null.
        mParentPersistable = (Persistable)mOwner;
    }
    
// PUBLIC METHODS.

    /**
     * Gets object's alias.
     * The value is the class name of the owner if it is a Marshalable,
     * otherwise the class name of this object.
     * @return object alias.
     */
    public String getClassNameAlias()
    {
        /*
         * Use the owner's class only if the owner is a Marshalable;
         * otherwise fall back to this class so as not to get a null
         * pointer exception.
         */
        
        if (null == mOwner || !(mOwner instanceof Marshalable))
            return getClass().getName();
        else
            return mOwner.getClass().getName();
    }

    /**
     * Shortcut method for getting a read-only collection of a property of the
     * given relationship.
     * @return read-only collection; empty if no collection found.
     */
    public Collection getCollection(String relation, String propertyName)
    { 
        // create=false, so reads never add empty relation maps.
        Map map = getPropertyMap(relation, false);

        return getCollection(map, propertyName);
    }

    /**
     * Shortcut method for getting a read-only collection of a property of a "part-of"
     * relationship.
     * @param propertyName the name of the property.
     * @return read-only collection; empty if no collection found.
     */
    public Collection getPartOfCollection(String propertyName)
    {
        return getCollection("part-of", 
                             propertyName);
    }

    /**
     * Shortcut method for setting the value of a property of a "part-of"
     * relationship. If the current value is a property change publisher,
     * automatically unsubscribes from it and subscribes to the new value.
     * @param propertyName the name of the property to set.
     * @param value the value to set.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void setPartOfProperty(String propertyName, Object value)
        throws RepositoryException
    {
        setProperty("part-of", 
                    propertyName, 
                    value);
    }

    /**
     * Shortcut method for gets the value of a property of a "part-of"
     * relationship.
     * @param propertyName the name of the property.
     * @return the value; null if no property not found.
     */
    public Object getPartOfProperty(String propertyName)
    {
        return getProperty("part-of", 
                           propertyName);
    }

    /**
     * Shortcut method for getting the value from the property of a "part-of" 
     * property list.
     * @param propertyName the name of the property.
     * @param index the index of the property item in a list property.
     * @return the value; null if no property not found.
     * @throws ClassCastException if the property is not a list.
     */
    public Object getPartOfValue(String propertyName, int index)
        throws ClassCastException
    {
        return getValue("part-of", 
                        propertyName, 
                        index);
    }

    /**
     * Shortcut method for setting the value of a property of relationshipType.
     * @param relation The relationship the property belongs to.
     * @param propertyName The name of the property.
     * @param value The value of the property.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void setProperty(String relation, String propertyName, Object value) 
        throws RepositoryException
    {
        // Persistable values are rejected before any relation map is created.
        if (relation.equals("part-of") && 
            value != null && value instanceof Persistable) {
            throw new RepositoryException("Cannot set " + value + " as PartOf property, because it is a persistable object.");
        }
        
        setProperty(getPropertyMap(relation, true), propertyName, value);
    }

    /**
     * Shortcut method for getting the value of a property of relationshipType.
     * @param relation the relationship to query.
     * @param propertyName the property to query.
     * @return the value; null if property is not found.
     */
    public Object getProperty(String relation, String propertyName)
    {
        return getProperty(getPropertyMap(relation, false), propertyName);
    }

    private static boolean isPropertyChangeListener(Object obj)
    {
        return null != obj && obj instanceof PropertyChangeListener;
    }
    
    private static boolean isPropertyChangePublisher(Object obj)
    {
        return null != obj && obj instanceof PropertyChangePublisher;
    }
    
    /**
     * Sets the property of the specified relationship.
     * @param relation the relationship to set.
     * @param map the property to set.
     */
    public void setPropertyMap(final String relation,
                               final Map map)
    {
        // A null map removes the relation entirely.
        if (null == map)
            mRelationshipMap.remove(relation);
        else
            mRelationshipMap.put(relation, map);
    }

    /**
     * Gets the property map of the specified relationship.
     * @param relation the relationship to query.
     * @param create whether or not to create a new property map.
     * @return the property map.
     */
    public Map getPropertyMap(final String relation, boolean create)
    {
        if (create) 
            ensureRelationship(relation);
    
        return (Map)mRelationshipMap.get(relation);
    }

    /**
     * Shortcut method for getting a read-only collection of a property of a
     * "reference" relationship.
     * @return read-only collection; empty if no collection found.
     */
    public Collection getReferenceCollection(String propertyName)
    {
        return getCollection("reference", 
                             propertyName);
    }
    
    /**
     * Shortcut method for setting the ID of this marshalable object.
     * @param referenceID the ID of this marshalable object.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void setReferenceID(Object referenceID) 
        throws RepositoryException
    {
        Object oldID = null;
        // Writes straight into the map. Unlike setProperty, it neither checks editability nor
        // notifies listeners.
        Map map = getPropertyMap("intrinsic", true);
        map.put("id", referenceID);
    }
    
    /**
     * Shortcut for getting the ID of this marshalable object.
     * @return the ID of this marshalable object.
     */
    public Object getReferenceID()
    {
        // Uses create=true, so reading the ID of a fresh object adds an empty "intrinsic" map,
        // which equals and toString then see.
        return getPropertyMap("intrinsic", true)
            .get("id");
    }

    /** 
     * Shortcut method for setting the value of a property of a "reference" relationship.
     * @param propertyName the property to set.
     * @param value the value to set.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void setReferenceProperty(String propertyName, Object value) 
        throws RepositoryException
    {
        setProperty("reference", propertyName, value);
    }

    /** 
     * Shortcut method for getting the value of a property of a "reference" relationship.
     * @param propertyName the property to retrieve.
     * @return the value; null if no such property found.
     */
    public Object getReferenceProperty(String propertyName)
    {
        return getProperty("reference", propertyName);
    }

    /** 
     * Shortcut method for getting the value from the property of a "reference" 
     * property list.
     * @param propertyName the name of the property.
     * @param index the index of the property item in a list property.
     * @return the value; null if no property not found.
     * @throws ClassCastException if the property is not a list.
     */
    public Object getReferenceValue(String propertyName, int index)
        throws ClassCastException
    {
        return getValue("reference", 
                        propertyName, 
                        index);
    }

    /**
     * Gets this object's master map.
     * @return the master map.
     */
    public Map getRelationshipMap()
    {
        // Returns the live map. Changes made through it skip the editability check and listener
        // handling.
        return mRelationshipMap;
    }

    /** 
     * Shortcut method for getting the value from the property of a 
     * property list.
     * @param propertyName the name of the property.
     * @param index the index of the property item in a list property.
     * @return the value; null if no property not found.
     * @throws ClassCastException if the property is not a list.
     */
    public Object getValue(String relation, String propertyName, int index) 
    { 
        Map map = getPropertyMap(relation, false);

        return getValue(map, propertyName, index);
    }
        
    /**
     * Shortcut method for adding a PartOf value to the specified property.
     * @param propertyName the name of the property to add a value to.
     * @param value the value to add.
     * @throws ClassCastException if the property is not a list.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void addPartOfValue(String propertyName, Object value)
        throws ClassCastException, RepositoryException
    {
        addValue("part-of", 
                 propertyName, 
                 value);
    }
    
    /**
     * Adds a property change listener.
     * @param pce listener to be added.
     */
    public void addPropertyChangeListener(PropertyChangeListener pce)
    {
        // The support object is created lazily with the owner as the event source. Until a
        // listener is added, no events are fired.
        if (null == mSupport)
            mSupport = new PropertyChangeSupportImpl(mOwner);

        mSupport.addPropertyChangeListener(pce);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener pce)
    {
        if (null == mSupport)
            mSupport = new PropertyChangeSupportImpl(mOwner);

        mSupport.addPropertyChangeListener(propertyName, pce);
    }
    
    /**
     * Adds every object in the specified collection as a property change listener.
     * @param objects the listeners to add.
     */
    public void addPropertyChangeListeners(Collection objects)
    {
        if (null == objects || objects.size() == 0)
            return;
            
        Iterator ii = objects.iterator();
        
        /*
         * NOTE: every object in this collection must be a PropertyChangeListener;
         * any other object causes a class cast exception.
         */
        
        while(ii.hasNext()) {
            // A non-listener element throws mid-loop, leaving the earlier elements already added.
            this.addPropertyChangeListener((PropertyChangeListener)ii.next());
        }        
    }
    
    /**
     * Shortcut method for adding a value to a Reference property.
     * @param propertyName the name of the property to add a value to.
     * @param value the value to add.
     * @throws ClassCastException if the property is not a list.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void addReferenceValue(String propertyName, Object value)
        throws RepositoryException
    {
        addValue("reference", propertyName, value);
    }

    /**
     * Adds a value to the specified property. This method handles the details
     * of adding and subscribing to property change publishers or adding values
     * to other lists.
     * @param propertyName the name of the property to add a value to.
     * @param value the value to add.
     * @throws ClassCastException if the property is not a list.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public void addValue(String relation, String propertyName, Object value) 
        throws RepositoryException
    {
        if (relation.equals("part-of") && 
            value != null && value instanceof Persistable) {
            throw new RepositoryException("Cannot add " + value + " as PartOf value, because it is a persistable object.");
        }
        
        this.addValue(getPropertyMap(relation, true), propertyName, value);
    }

    private static List createList()
    {
        return new ArrayList();
    }

    private static List createList(Collection col)
    {
        return new ArrayList(col);
    }

    private static Map createMap()
    {
        return new HashMap();
    }

    public boolean equals(Object obj)
    {
        if (null == obj)
            return false;
        else if (this == obj)
            return true;
        else if (!(obj instanceof Marshalable))
            return false;

        Marshalable that = (Marshalable)obj;

        // Compares relation maps only, against any Marshalable, so two objects with the same
        // properties are equal whatever their owner class.
        return this.getRelationshipMap().equals(that.getRelationshipMap());
    }
 
    /**
     * Subscribes to all property change publishers among the "part-of"
     * values, including those nested in property lists.
     */
    public void onUnmarshalFinished()
    {
        Map map = getPropertyMap("part-of", false);
        if (null == map)
            return;
        
        // Only part-of values are subscribed to; reference values never are. Nested lists are
        // walked recursively.
        addSelfAsListener(map.values());
    }
    
    public void onUnmarshalStarting()
    {
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        /* Determine who really sent the event. */
        if (null != mOwner) {
            // The propagation ID is set to the owner when there is one, so downstream listeners
            // see the outer object. The same event object is then re-fired to this object's
            // listeners.
            evt.setPropagationId(mOwner);
        } else {
            evt.setPropagationId(this);
        }
        notifyListeners(evt);
    }

    /** 
     * Shortcut method for removing a PartOf property.
     * @param propertyName the name of the property.
     * @return the old value; null if property not found.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removePartOfProperty(String propertyName)
        throws RepositoryException
    {
        return removeProperty("part-of", propertyName);
    }

    /** 
     * Shortcut method for removing a PartOf value.
     * @param propertyName the name of the property.
     * @param value the value to remove.
     * @return the value; null if property not found.
     * @throws ClassCastException if the property is not a List.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removePartOfValue(String propertyName, Object value)
        throws ClassCastException, RepositoryException
    {
        return removeValue("part-of", propertyName, value);
    }

    /** 
     * Shortcut method for removing a PartOf value.
     * @param propertyName the name of the property.
     * @param index the index of the value to remove.
     * @return the value; null if property not found.
     * @throws ClassCastException if the property is not a List.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removePartOfValue(String propertyName, int index)
        throws ClassCastException, RepositoryException
    {
        return removeValue("part-of", propertyName, index);
    }

    /**
     * Removes a property.
     * @param relation The relationship the property belongs to.
     * @param propertyName The name of the property to remove.
     * @return the property value; null if property not found.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removeProperty(String relation, String propertyName) 
        throws RepositoryException
    {
        Map map = getPropertyMap(relation, false);

        return removeProperty(map, propertyName);
    }
    
    /** 
     * Removes a property change listener.
     * @param pce the listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener pce)
    {
        if (null != mSupport)
            mSupport.removePropertyChangeListener(pce);
    }

    /**
     * Removes a property change listener.
     * @param propertyName the name of the property being observed.
     * @param pce the listener to remove.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener pce)
    {
        if (null != mSupport)
            mSupport.removePropertyChangeListener(propertyName, pce);
    }
    
    /**
     * Removes every object in the specified collection as a property change listener.
     * @param objects the listeners to remove.
     */
    public void removePropertyChangeListeners(Collection objects)
    {
        if (null == objects || objects.size() == 0)
            return;
            
        Iterator ii = objects.iterator();
        
        /*
         * NOTE: every object in this collection must be a PropertyChangeListener;
         * any other object causes a class cast exception.
         */
        
        while(ii.hasNext()) {
            this.removePropertyChangeListener((PropertyChangeListener)ii.next());
        }
    }
    
    /** 
     * Shortcut method for removing a Reference property.
     * @param propertyName the name of the property.
     * @return the value; null if property not found.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removeReferenceProperty(String propertyName)
        throws RepositoryException
    {
        return removeProperty("reference", propertyName);
    }

    /** 
     * Shortcut method for removing a Reference value.
     * @param propertyName the name of the property.
     * @param value the value to remove.
     * @return the value; null if property not found.
     * @throws ClassCastException if the property is not a List.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removeReferenceValue(String propertyName, Object value)
        throws ClassCastException, RepositoryException
    {
        return removeValue("reference", propertyName, value);
    }

    /** 
     * Shortcut method for removing a Reference value.
     * @param propertyName the name of the property.
     * @param index the index of the value to remove.
     * @return the value; null if property not found.
     * @throws ClassCastException if the property is not a List.
     * @throws RepositoryException if the parent persistable object exists but is not in the Mutable state.
     */
    public Object removeReferenceValue(String propertyName, int index)
        throws ClassCastException, RepositoryException
    {
        return removeValue("reference", propertyName, index);
    }

    public Object removeValue(String relation, String propertyName, int index) 
        throws RepositoryException
    {
        Map map = getPropertyMap(relation, false);

        return removeValue(map, propertyName, index);
    }

    public Object removeValue(String relation, String propertyName, Object value) 
        throws RepositoryException
    {
        Map map = getPropertyMap(relation, false);

        return removeValue(map, propertyName, value);
    }
    
    public int hashCode()
    {
        // Equality rests on the mutable relation maps, and these objects are kept as listener
        // keys while their properties change, so one value is shared by all.
        return 0;
    }

    /**
     * Returns the String representation of this object.
     * @return the String representation of this object.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append('{');
        buf.append("{intrinsic: ");
        buf.append(getPropertyMap("intrinsic", false));
        buf.append('}');
        buf.append(" {part-of: ");
        buf.append(getPropertyMap("part-of", false));
        buf.append('}');
        buf.append(" {reference: ");
        appendMap(buf, 
                  getPropertyMap("reference", false));
        buf.append('}');
        buf.append('}');

        return buf.toString();
    }
        
    /**
     * Shortcut method for getting a read-only collection of a property of the
     * given relationship map.
     * @param map the relationship map to query from.
     * @param propertyName the property to query.
     * @return read-only collection; empty if no collection found.
     */
    private Collection getCollection(Map map, String propertyName)  
    {
        if (null == map || null == propertyName || !map.containsKey(propertyName))
            return Collections.unmodifiableCollection(createList());
        
        // A copy is wrapped, so later changes to the stored list do not show through the returned
        // collection. A non-Collection value throws ClassCastException.
        return Collections.unmodifiableCollection(createList((Collection)map.get(propertyName)));
    }
    private void setProperty(final Map map, 
                             String propertyName, 
                             Object value) 
        throws RepositoryException
    {
        // A null map or an empty name is ignored silently, before the editability check.
        if (null == map || MethodArgument.isEmpty(propertyName))
            return;
            
        // Checked before any change, so a rejection leaves the map and all subscriptions
        // untouched.
        checkEditability();

        Object old = map.get(propertyName);

        // Compared by identity with the current part-of map: only part-of values get a
        // subscription. The old publisher is unsubscribed before it is replaced.
        if (map == this.getPropertyMap(
                "part-of", false)
            && isPropertyChangePublisher(old)) {
            if (isPropertyChangeListener(mOwner)) {
                ((PropertyChangePublisher)old).removePropertyChangeListener(
                        (PropertyChangeListener) mOwner);
            } else {
                ((PropertyChangePublisher) old).removePropertyChangeListener(this);
            }
        }

        // A null value removes the key, so getProperty then returns null just as for a property
        // that was never set.
        if (null == value)
            map.remove(propertyName);
        else
            map.put(propertyName, value);
        
        if (map == this.getPropertyMap("part-of", false) &&
            isPropertyChangePublisher(value) && value != null) {
            if (isPropertyChangeListener(mOwner)) {
                ((PropertyChangePublisher) value).addPropertyChangeListener(
                        (PropertyChangeListener) mOwner);
            } else {
                ((PropertyChangePublisher) value).addPropertyChangeListener(this);
            }
        }

        // Fired after the map is updated, so listeners reading the property see the new value.
        this.notifyListeners(propertyName, old, value);
    }

    /**
     * Shortcut method for getting a value of a property.
     * @param map the property map to query from.
     * @param propertyName the name of the property to query.
     * @return the value of the property.
     */
    private Object getProperty(Map map, String propertyName)
    {
        if (null == map)
            return null;
    
        return map.get(propertyName);
    }

    /** 
     * Shortcut method for getting the value from the property of a 
     * property list.
     * @param map the property map to retrieve values from.
     * @param propertyName the name of the property.
     * @param index the index of the property item in a list property.
     * @return the value; null if no property not found.
     * @throws ClassCastException if the property is not a list.
     */
    private Object getValue(Map map, String propertyName, int index)
        throws ClassCastException
    {
        if (null == map)
            return null;
            
        List list = (List)map.get(propertyName);
        
        // A negative index is not caught here, and list.get throws IndexOutOfBoundsException.
        if (list == null || index >= list.size())
            return null; 
        
        return list.get(index);
    }

    /**
     * Subscribes to every property change publisher in the collection,
     * descending into nested property lists.
     * Used by onUnmarshalFinished()
     */
    private void addSelfAsListener(Collection coll)
    {
        Iterator ii = coll.iterator();

        while(ii.hasNext()) {
            Object obj = ii.next();
    
            if(obj instanceof PropertyChangePublisher) {
                if (null != mOwner && isPropertyChangeListener(mOwner)) {
                    ((PropertyChangePublisher)obj).addPropertyChangeListener((PropertyChangeListener)mOwner);
                } else {
                    ((PropertyChangePublisher)obj).addPropertyChangeListener(this);
                }
            } else if (obj instanceof Collection) {  /* A property list */
                addSelfAsListener((Collection)obj); /* Recursion */
            }
        }
    }
    
    private void addValue(Map map, String propertyName, Object value) 
        throws ClassCastException, RepositoryException
    {
        // Null values are never added to lists. The call is simply ignored.
        if (null == map || null == value || MethodArgument.isEmpty(propertyName))
            return;
            
        checkEditability();
        
        // Throws ClassCastException if the property already holds a single non-list value.
        List list = (List)map.get(propertyName);
        
        if (null == list) {
            list = createList();
            map.put(propertyName, list);
        }
        list.add(value);
        
        // Only part-of lists subscribe to added publishers; reference lists never do.
        if (map == this.getPropertyMap("part-of", false)) {
            if (isPropertyChangePublisher(value)) {
                if (isPropertyChangeListener(mOwner)) {
                    ((PropertyChangePublisher) value).addPropertyChangeListener(
                            (PropertyChangeListener) mOwner);
                } else {
                    ((PropertyChangePublisher) value).addPropertyChangeListener(this);
                }
            }
        }
        
        // An addition is reported as a change from null to the value.
        this.notifyListeners(propertyName, null, value);
    }
    
    private void appendMap(StringBuffer buf, Map map)
    {
        if (null == map) {
            buf.append("null");
        } else {
            for (Iterator ii = map.entrySet().iterator(); ii.hasNext();) {
                Map.Entry entry = (Map.Entry)ii.next();
                buf.append('{').append(entry.getKey()).append(": ");

                Object value = entry.getValue();

                /*
                 * Render contents.
                 */
                if (value instanceof Marshalable) {
                    // Marshalable values are shown by reference ID only, so toString does not
                    // descend into referenced objects.
                    buf.append(((Marshalable)value).getReferenceID());
                } else if (value instanceof Collection) {
                    buf.append('[');
                    for (Iterator jj = ((Collection)value).iterator(); jj.hasNext();) {
                        // Every element of a collection value here must be a Marshalable,
                        // otherwise this cast throws.
                        Marshalable obj = (Marshalable)jj.next();

                        buf.append(obj.getReferenceID()).append(',');
                    }
                    buf.append(']');
                } else if (null != value) {
                    buf.append(value.toString());
                }

                buf.append('}');
            }
        }
    }

    /**
     * An existing relation map is kept, so this never discards properties.
     */
    private void ensureRelationship(String relation)
    {
        if (null != mRelationshipMap.get(relation))
            return; // already exists.
       
        mRelationshipMap.put(relation, createMap());
    }

    /** 
     * Notifies property change listeners of a change that has just occurred.
     * @param propertyName the name of the property that changed.
     * @param oldValue the value before the event.
     * @param newValue the new value of the property.
     *
     */ 
    private void notifyListeners(String propertyName, Object oldValue, Object newValue)
    {
        if (null != mSupport)
            mSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
       
    private void notifyListeners(PropertyChangeEvent evt)
    {
        if (null != mSupport)
            mSupport.firePropertyChange(evt);
    }

    private Object removeProperty(Map map, String propertyName) 
        throws RepositoryException
    {
        if (null == map)
            return null;
            
        Object oldValue = getProperty(map, propertyName);
    
        // Removal goes through setProperty with null, so it gets the editability check, the
        // unsubscribe and the change event.
        setProperty(map, propertyName, null);

        return oldValue;
    }

    public MarshalableSupport getMarshalableSupport()
        throws RepositoryException
    {
        return this;
    }
    
    private Object removeValue(Map map, String propertyName, Object value) 
        throws RepositoryException
    {
        if (null == map)
            return null;
            
        checkEditability();
        
        List list = (List)map.get(propertyName);
        
        if (null == list) 
            return null;

        // indexOf matches with equals, so the first equal element is the one removed.
        int index = list.indexOf(value);
        
        if (-1 < index) {
            // Unsubscribes whatever the relation. addValue subscribes only values in part-of
            // lists.
            if (isPropertyChangePublisher(value)) {
                if (isPropertyChangeListener(mOwner)) {
                    ((PropertyChangePublisher)value).removePropertyChangeListener(
                            (PropertyChangeListener)mOwner);
                } else {
                    ((PropertyChangePublisher)value).removePropertyChangeListener(this);
                }
            }
                
            // Listeners are notified before the element is removed, so a listener reading the list
            // still sees it.
            notifyListeners(propertyName, value, null);

            return list.remove(index);
        }

        /*
         * Return null if we couldn't find the value in the list...
         */

        return null;
    }

    private Object removeValue(Map map, String propertyName, int index) 
        throws ClassCastException, RepositoryException
    {
        if (null == map)
            return null;
            
        checkEditability();
        
        List list = (List)map.get(propertyName);
        
        if (null == list) 
            return null;
            
        // Only the upper bound is checked; a negative index throws from list.get.
        if (index < list.size()) {
            Object old = list.get(index);
    
            if (isPropertyChangePublisher(old)) {
                if (isPropertyChangeListener(mOwner)) {
                    ((PropertyChangePublisher)old).removePropertyChangeListener(
                            (PropertyChangeListener)mOwner);
                } else {
                    ((PropertyChangePublisher)old).removePropertyChangeListener(this);
                }
            }

            notifyListeners(propertyName, old, null);
            
            return list.remove(index);
        }

        /*
         * Return null if we couldn't find the value in the list...
         */

        return null;
    }
    
    private void checkEditability() 
        throws RepositoryException
    {
        // With no resolver there is no editability restriction, and every change is allowed.
        Resolver tempResolver = getResolver();
        if (tempResolver != null) {
            tempResolver.checkEditability(mParentPersistable);
        }
    }

    private Resolver getResolver()
        throws RepositoryException
    {
        // The resolver is cached after it is first found. Until then every call repeats the lookup
        // through the owner.
        if (mResolver != null) {
            return mResolver;
        }
        
        if (mOwner instanceof RepositoryPartOf) {
            RepositoryPartOf partOf = (RepositoryPartOf)mOwner;
            Persistable tempPrersistable = partOf.getPersistableRepositoryObject();
            if (tempPrersistable != null) {
                // The parent is recorded even when the persistable has no support object and no
                // resolver is found.
                mParentPersistable = tempPrersistable;
                PersistableSupport support = tempPrersistable.getPersistableSupport();
                if (support != null) {
                    mResolver = support.getResolver();
                    return mResolver;
                }
            }
        }
        
        return null;
    }

    public void notifyListenersForRefreshed(Object oldValue, Object newValue)
    {
        // Listeners receive refresh notifications under the property name "Refresh".
        notifyListeners("Refresh", oldValue, newValue);
    }
    
    public void fireBlobChangedEvent(String propertyName, Object oldValue, Object newValue)
    {
        notifyListeners(propertyName, oldValue, newValue);
    }
    
    public void ignoreEvents() throws RepositoryException
    {
        if (mSupport != null) {
            // Without a support object no listener was ever added, so there is nothing to suspend.
            mSupport.ignoreEvents();
        }
    }
    
    public void applyEvents() throws RepositoryException
    {
        if (mSupport != null) {
            mSupport.applyEvents();
        }
    }
}
