/*
 * Implements marshaling, property change publishing and part-of access by passing each call to a
 * MarshalableSupport created for this object in the constructor. Properties are kept in named
 * relations: "intrinsic" holds name and description, "part-of" holds contained values, and
 * "reference" holds links to other objects. The reference getters copy the CUD tracker of the
 * wrapped persistable object onto the RepositoryObjects they return. Name lookups in a collection
 * go through getValue, which compares each member's intrinsic "name".
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PropertyChangePublisher;
import com.cyvonor.repository.persistence.client.RepositoryPartOf;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class EnvironmentMarshalableImpl implements Marshalable, PropertyChangePublisher, RepositoryPartOf {

    static final String RCS_ID = "$Id: EnvironmentMarshalableImpl.java,v 1.2 2006/03/15 02:14:36 rjones Exp $";
   
    /**
     * The implementation class which support the Marshalable behavior.
     * 
     */
    protected MarshalableSupport marshalable = null;

    /**
     * Persistable repository object
     */
    private Persistable mPersistable = null;

    /**
     * Default constructor.
     * 
     * @throws RepositoryException if cannot get a MarshalableSupport instance from RepositoryFactory.
     */
    public EnvironmentMarshalableImpl() throws RepositoryException {
        // Every other constructor calls this one first, so marshalable is set before any setter
        // uses it.
        marshalable = RepositoryFactory.createMarshalableSupport(this);
    }

    public EnvironmentMarshalableImpl(Persistable persistable) throws RepositoryException {
        this();
        // The reference getters take their tracker from this wrapped object.
        setPersistableRepositoryObject(persistable);
    }
  
    public EnvironmentMarshalableImpl(Persistable persistable, String name) throws RepositoryException {
        this();
        setPersistableRepositoryObject(persistable);
        setName(name);
    }
    
    public EnvironmentMarshalableImpl(Persistable persistable, PropertyChangeListener listener, String name) throws RepositoryException {
        this();
        setPersistableRepositoryObject(persistable);            
        setName(name);          
        addPropertyChangeListener(listener);
    }

    public String getClassNameAlias() {
        // The alias comes from the runtime class, so a subclass outside com.cyvonor.model.common.impl
        // gets a null alias.
        return EnvironmentManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
    }

    public void setDescription(final String value) throws RepositoryException {
        // Description and name are kept under the "intrinsic" relation as "desc" and "name";
        // getValue matches on that "name" entry.
        marshalable.setProperty("intrinsic", "desc", value);
    }

    public String getDescription() {
        return (String) marshalable.getProperty("intrinsic", "desc");
    }

    public void setName(final String value) throws RepositoryException {
        marshalable.setProperty("intrinsic", "name", value);
    }

    public String getName() {
        return (String) marshalable.getProperty("intrinsic", "name");
    }

    public Collection getPartOfCollection(final String name) {
        return marshalable.getCollection("part-of", name);
    }

    public void setPartOfProperty(final String name, final Object value) throws RepositoryException {
        marshalable.setProperty("part-of", name, value);
    }

    public Object getPartOfProperty(final String name) {
        return marshalable.getProperty("part-of", name);
    }

    /**
     * Finds a part-of member by its intrinsic name through getValue.
     */
    public Object getPartOfValue(final String prop, final String name) {
        return this.getValue("part-of", prop, name);
    }
    
    /**
     * Sets Repositorable object.
     * @param aPersistable Repositorable object.
     */
    public void setPersistableRepositoryObject(final Persistable aPersistable) {
        // May be null; the reference getters then leave trackers unchanged.
        mPersistable = aPersistable;
    }

    /**
     * Gets Repositorable object.
     * @return Repositorable object.
     */ 
    public Persistable getPersistableRepositoryObject() {
        return mPersistable;
    }

    public void setPropertyMap(final String relation, final Map map) {
        marshalable.setPropertyMap(relation, map);
    }
    
    public Map getPropertyMap(final String relation, final boolean create) {
        return marshalable.getPropertyMap(relation, create);
    }

    public Collection getReferenceCollection(final String name) {
        // When the wrapped object is a RepositoryObject with a tracker, each RepositoryObject in
        // the collection gets that tracker before the collection is returned. Members of other
        // types are returned as they are.
        Collection ret = marshalable.getCollection("reference", name);
        if (getPersistableRepositoryObject() != null && getPersistableRepositoryObject() instanceof RepositoryObject) {
            CUDTracker cudTracker = ((RepositoryObject) getPersistableRepositoryObject()).getCUDTracker();
            if (cudTracker != null) {
                for (Iterator iter = ret.iterator();iter.hasNext();) {
                    Object element = iter.next();
                    if (element instanceof RepositoryObject) {
                        ((RepositoryObject) element).setCUDTracker(cudTracker);
                    }
                }
            }
        }
        return ret;
    }

    public Object getReferenceID() {
        return marshalable.getReferenceID();
    }
    
    public void setReferenceID(final Object id) throws RepositoryException {
        marshalable.setReferenceID(id);
    }

    public void setReferenceProperty(final String name, final Object value) throws RepositoryException {
        marshalable.setProperty("reference", name, value);
    }

    public Object getReferenceProperty(final String name) {
        // Same tracker copying as getReferenceCollection, for a single value; other values are
        // returned unchanged.
        Object ret = marshalable.getProperty("reference", name);
        if (ret instanceof RepositoryObject  && getPersistableRepositoryObject() != null && getPersistableRepositoryObject() instanceof RepositoryObject) {
            CUDTracker cudTracker = ((RepositoryObject) getPersistableRepositoryObject()).getCUDTracker();
            if (cudTracker != null) {
                ((RepositoryObject) ret).setCUDTracker(cudTracker);                
            }
        }
        return ret;
    }

    /**
     * Finds a reference member by name; unlike getReferenceProperty, it does not set a tracker on
     * the result.
     */
    public Marshalable getReferenceValue(final String prop, final String name) {
        return getValue("reference", prop, name);
    }

    public Map getRelationshipMap() {
        return marshalable.getRelationshipMap();
    }
    
    /**
     * Returns the first member of the collection at relation/prop whose intrinsic "name" equals
     * name. A null name or a missing collection gives null. The property must hold a Collection of
     * Marshalable objects, or the casts throw ClassCastException.
     */
    public Marshalable getValue(final String relation, final String prop, final String name) {
        if (null == name) {
            return null;
        }
        
        Collection coll = (Collection) marshalable.getProperty(relation, prop);
        if (null == coll) {
            return null;
        }
        
        for (Iterator ii = coll.iterator();ii.hasNext();) {
            Marshalable ret = (Marshalable) ii.next();
            
            Map map = ret.getPropertyMap("intrinsic", false);
            // Members without an intrinsic map or a name entry are skipped rather than failing the
            // lookup.
            if (null == map || ! map.containsKey("name")) {
                continue;
            }
            
            String thatName = (String) map.get("name");
            if (name.equals(thatName)) {
                return ret;
            }
        }
        
        return null;
    }

    public void addPartOfValue(final String name, final Object value) throws RepositoryException {
        marshalable.addValue("part-of", name, value);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        marshalable.addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        marshalable.addPropertyChangeListener(propertyName, listener);
    }
    
    public void addPropertyChangeListeners(final Collection col) {
        marshalable.addPropertyChangeListeners(col);
    }
    
    public void addReferenceValue(final String name, final Marshalable value)        
            throws RepositoryException {
        marshalable.addValue("reference", name, value);
    }

    /**
     * The unmarshal hooks only pass the calls on to the support.
     */
    public void onUnmarshalFinished() {
        marshalable.onUnmarshalFinished();
    }

    public void onUnmarshalStarting() {
        marshalable.onUnmarshalStarting();
    }

    /**
     * Part-of and reference values can be removed by a name string given as mangledName or by the
     * value itself; both forms call the support's removeValue.
     */
    public Object removePartOfValue(final String name, final String mangledName) throws RepositoryException {
        return marshalable.removeValue("part-of", name, mangledName);
    }
    
    public Object removePartOfValue(final String name, final Object value) throws RepositoryException {
        return marshalable.removeValue("part-of", name, value);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        marshalable.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        marshalable.removePropertyChangeListener(propertyName, listener);
    }
    
    public void removePropertyChangeListeners(final Collection col) {
        marshalable.removePropertyChangeListeners(col);
    }
    
    public Marshalable removeReferenceValue(final String name, final String mangledName) throws RepositoryException {
        return (Marshalable) marshalable.removeValue("reference", name, mangledName);
    }
    
    public Marshalable removeReferenceValue(final String name, final Marshalable value) throws RepositoryException {
        return (Marshalable) marshalable.removeValue("reference", name, value);
    }
    
    /**
     * Returns the encapsulated MarshalableSupport instance
     * used to implement the MarshalableSupport functionality.
     *
     * @return The MarshalableSupport in this class.
     */
    public MarshalableSupport getMarshalableSupport() throws RepositoryException {
        return marshalable;
    }
 
}
