/*
 * Holds a repository object's properties in a MarshalableSupport, grouped under the keywords
 * "intrinsic" (name and description), "part-of" (containment) and "reference" (links to other
 * objects); nearly every method forwards to that support. Each constructor with arguments calls
 * the no-arg constructor first, so the support exists before the persistable, name or listener is
 * set. Reads of reference properties and collections copy the CUD tracker of the attached
 * Persistable onto any RepositoryObject they return. getValue finds one member of a keyword
 * collection by matching its intrinsic "name".
 */
package com.cyvonor.model.common.variableconstant.impl;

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

/**
 * Simple parent class for Marshalable objects.
 */
public class ParameterMarshalableImpl
    implements Marshalable,
               PropertyChangePublisher,
               RepositoryPartOf {
    static final String RCS_ID = "$Id: ParameterMarshalableImpl.java,v 1.2 2003/06/23 22:30:33 devuser Exp $";

    //---------- Member data
    protected MarshalableSupport marshalable = null;
    /**
     * Owning persistable, null until set; reference reads pass on its tracker only when it is a
     * RepositoryObject that has a non-null tracker.
     */
    private Persistable mPersistable = null;

    //---------- Constructor
    public ParameterMarshalableImpl() throws RepositoryException {
        // The support is created with this object as its owner and must exist before any accessor
        // runs, because they all delegate to it.
        marshalable = RepositoryFactory.createMarshalableSupport(this);
    }

    public ParameterMarshalableImpl(Persistable persistable) throws RepositoryException {
        // Runs first so the support exists before the persistable is stored.
        this();

        setPersistableRepositoryObject(persistable);
    }

    public ParameterMarshalableImpl(Persistable persistable,
                          String name) throws RepositoryException {
        this();

        setPersistableRepositoryObject(persistable);

        // Written into the "intrinsic" group, the same entry getValue matches against.
        setName(name);
    }

    public ParameterMarshalableImpl(Persistable persistable,
                          PropertyChangeListener listener,
                          String name) throws RepositoryException {
        this();

        setPersistableRepositoryObject(persistable);

        setName(name);

        // Added after setName, so the listener is not yet registered while the constructor sets
        // the name.
        addPropertyChangeListener(listener);
    }

    //---------- Public methods
    public String getClassNameAlias() {
        // Looked up by the runtime class, so each subclass gets the alias mapped for its own
        // class.
        return ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(this.getClass());
    }

    //---------- Implement Marshalable
    /**
     * Set a description string as the description.
     *
     * @param value Description
     */
    public void setDescription(String value) throws RepositoryException {
        // Stored under "intrinsic"/"desc"; getDescription reads the same key.
        marshalable.setProperty("intrinsic", "desc", value);
    }

    /**
     * Get the description for this object.
     *
     * @return Description
     */
    public String getDescription() {
        return (String) marshalable.getProperty("intrinsic", "desc");
    }

    /**
     * Sets the name.
     *
     * @param value   The name to set
     */
    public void setName(String value) throws RepositoryException {
        // The "name" entry written here is what getValue compares when searching a collection.
        marshalable.setProperty("intrinsic", "name", value);
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    public String getName() {
        return (String) marshalable.getProperty("intrinsic", "name");
    }

    //---------- Implement RepositoryPartOf
    /**
     * Return the objects that this object is part of (e.g.
     * associations as part of an ERD).
     *
     * @param relationName   Name of the relationship
     * @return     Objects that this object is part of
     */
    public Collection getPartOfCollection(String relationName) {
        // Reads the collection stored under the "part-of" keyword for the given relation.
        return marshalable.getCollection("part-of", relationName);
    }

    /**
     * Sets a 'part of' property.
     *
     * @param name   Name of the property
     * @param value   Value of the property
     */
    public void setPartOfProperty(String name, Object value) throws RepositoryException {
        marshalable.setProperty("part-of", name, value);
    }

    /**
     * Returns the value of a 'part of' property by name.
     *
     * @param name   Name of the property
     * @return Property value
     */
    public Object getPartOfProperty(String name) {
        return marshalable.getProperty("part-of", name);
    }

    /**
     * Returns the value of a 'part of' property for the collection
     * that is found by name.
     *
     * @param relationName   The name of the property that
     *                       holds the collection.
     * @param name   The name of the sub-object
     * @return  The marshalable for the sub-object
     */
    public Object getPartOfValue(String relationName, String name) {
        // Same lookup as getValue with the "part-of" keyword; returns null when no member has the
        // given name.
        return this.getValue("part-of", relationName, name);
    }

    public void setPersistableRepositoryObject(Persistable aPersistable) {
        mPersistable = aPersistable;
    }

    public Persistable getPersistableRepositoryObject() {
        return mPersistable;
    }

    public MarshalableSupport getMarshalableSupport() throws RepositoryException {
        return marshalable;
    }

    // [begin] passthru methods
    public void setPropertyMap(String name, Map value) {
        marshalable.setPropertyMap(name, value);
    }

    public Map getPropertyMap(String name, boolean create) {
        return marshalable.getPropertyMap(name, create);
    }

    public Collection getReferenceCollection(String relationName) {
        Collection ret = marshalable.getCollection("reference",relationName);
        // The tracker is copied only when the attached persistable is a RepositoryObject that has
        // a tracker; elements that are not RepositoryObjects are left unchanged.
        if ((getPersistableRepositoryObject() != null) && (getPersistableRepositoryObject() instanceof RepositoryObject)) {
            CUDTracker cudTracker = ((RepositoryObject) getPersistableRepositoryObject()).getCUDTracker();
            if (cudTracker != null) {
                java.util.Iterator iter = ret.iterator();
                while (iter.hasNext()) {
                    Object element = iter.next();
                    if (element instanceof RepositoryObject)
                        ((RepositoryObject) element).setCUDTracker(cudTracker);
                }
            }
        }
        // The collection returned is the one held by the support, with its elements updated in
        // place.
        return ret;
    }

    public Object getReferenceID() {
        return marshalable.getReferenceID();
    }

    public void setReferenceID(Object id) throws RepositoryException {
        marshalable.setReferenceID(id);
    }

    public void setReferenceProperty(String name, Object value) throws RepositoryException {
        marshalable.setProperty("reference", name, value);
    }

    public Object getReferenceProperty(String name) {
        Object ret = marshalable.getProperty("reference", name);
        // A single reference value gets the owner's tracker under the same conditions as the
        // collection elements in getReferenceCollection.
        if ((ret instanceof RepositoryObject) && (getPersistableRepositoryObject() != null) && (getPersistableRepositoryObject() instanceof RepositoryObject)) {
            CUDTracker cudTracker = ((RepositoryObject) getPersistableRepositoryObject()).getCUDTracker();
            if (cudTracker != null)
                ((RepositoryObject) ret).setCUDTracker(cudTracker);
        }
        return ret;
    }

    public Marshalable getReferenceValue(String relationName, String name) {
        return getValue("reference", relationName, name);
    }

    public Map getRelationshipMap() {
        return marshalable.getRelationshipMap();
    }

    /**
     * Searches the collection under keyword and relationName for the member whose intrinsic name
     * equals name; for members named "a", "b", "a" and name "a", it returns the first "a".
     */
    public Marshalable getValue(String keyword, String relationName, String name) {
        // A null name returns null without reading the collection.
        if (null == name) {
            return null;
        }

        // The property must be a Collection for this cast; a null value means the relation holds
        // nothing, so null is returned.
        Collection coll = (Collection) marshalable.getProperty(keyword, relationName);
        if (null == coll) {
            return null;
        }

        Iterator ii = coll.iterator();
        while (ii.hasNext()) {
            // Every element is cast to Marshalable, so the collection may hold only Marshalable
            // objects.
            Marshalable ret = (Marshalable) ii.next();

            // Reads the intrinsic map with create set to false; members whose map has no "name"
            // key are skipped.
            Map map = ret.getPropertyMap("intrinsic", false);
            if (!map.containsKey("name")) {
                continue;
            }

            String thatName = (String) map.get("name");
            // The first match in iteration order is returned, so any later member with the same
            // name is never reached.
            if (name.equals(thatName)) {
                return ret;
            }
        }

        // Reached when no member's name matches.
        return null;
    }

    // [end] passthru methods



    public void addPartOfValue(String relationName, Object value) throws RepositoryException {
        // Adds the value to the "part-of" collection for the relation; removePartOfValue takes it
        // out again by name or by object.
        marshalable.addValue("part-of", relationName, value);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        marshalable.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        marshalable.addPropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListeners(java.util.Collection col) {
        marshalable.addPropertyChangeListeners(col);
    }

    public void addReferenceValue(String relationName, Marshalable value) throws RepositoryException {
        marshalable.addValue("reference", relationName, value);
    }

    /**
     * Unmarshal hooks are forwarded to the support unchanged.
     */
    public void onUnmarshalFinished() {
        marshalable.onUnmarshalFinished();
    }

    public void onUnmarshalStarting() {
        marshalable.onUnmarshalStarting();
    }

    public Object removePartOfValue(String relationName, String name) throws RepositoryException {
        return marshalable.removeValue("part-of", relationName, name);
    }

    public Object removePartOfValue(String relationName, Object aMarshalable) throws RepositoryException {
        return marshalable.removeValue("part-of", relationName, aMarshalable);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        marshalable.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        marshalable.removePropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListeners(java.util.Collection col) {
        marshalable.removePropertyChangeListeners(col);
    }

    public Marshalable removeReferenceValue(String relationName, String name) throws RepositoryException {
        // The removed value is cast to Marshalable, since reference collections are filled through
        // addReferenceValue with Marshalable values.
        return (Marshalable) marshalable.removeValue("reference", relationName, name);
    }

    public Marshalable removeReferenceValue(String relationName, Marshalable aMarshalable) throws RepositoryException {
        return (Marshalable) marshalable.removeValue("reference", relationName, aMarshalable);
    }
}
