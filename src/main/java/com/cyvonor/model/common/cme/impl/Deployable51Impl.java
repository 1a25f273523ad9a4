/*
 * Keeps a connectivity-map element's whole state in one MarshalableSupport made by the no-argument
 * constructor, and gives subclasses protected helpers that read and write the part-of and
 * reference groups of that support. The element also remembers the persistable that contains it.
 * The marshalling callbacks and the property-map accessors are forwarded unchanged to the support,
 * so marshalling reads and fills the same maps the getters use.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryPartOf;

import java.util.Collection;
import java.util.Map;

/**
 * Base of the connectivity-map elements that are stored inside their map (the persistable that
 * holds them) rather than as repository objects of their own. All properties live in a
 * MarshalableSupport, grouped by relation: "intrinsic" (name), "part-of" and "reference".
 */
public class Deployable51Impl implements Deployable, Marshalable, RepositoryPartOf {

    /**
     * Created in the no-argument constructor, which every other constructor runs first, so each
     * helper can rely on it.
     */
    protected MarshalableSupport marshalable = null;

    /**
     * Set only by the persistable constructor or by setPersistableRepositoryObject; it stays null
     * otherwise.
     */
    private Persistable mPersistable = null;

    public Deployable51Impl() throws RepositoryException {
        marshalable = RepositoryFactory.createMarshalableSupport(this);
    }

    /**
     * Chains to this() so that the support exists before setName writes into it.
     */
    public Deployable51Impl(String name) throws RepositoryException {
        this();
        setName(name);
    }

    public Deployable51Impl(Persistable persistable, String name) throws RepositoryException {
        this(name);
        setPersistableRepositoryObject(persistable);
    }

    /**
     * The alias comes from CMEMapperProvider, so a subclass outside the cme impl package, or one
     * whose name does not end in Impl, gets a null alias.
     */
    public String getClassNameAlias() {
        return CMEMapperProvider.ClassNameMapper.getInstance().getAlias(getClass());
    }

    /**
     * Reads the name from the intrinsic group, where setName writes it; the cast assumes that only
     * strings are stored there.
     */
    public String getName() {
        return (String) marshalable.getProperty("intrinsic", "name");
    }

    public void setName(String value) throws RepositoryException {
        marshalable.setProperty("intrinsic", "name", value);
    }

    public void setPersistableRepositoryObject(Persistable persistable) {
        mPersistable = persistable;
    }

    public Persistable getPersistableRepositoryObject() {
        return mPersistable;
    }

    protected Object getPartOfProperty(String name) {
        return marshalable.getProperty("part-of", name);
    }

    protected void setPartOfProperty(String name, Object value) throws RepositoryException {
        marshalable.setProperty("part-of", name, value);
    }

    protected Collection getPartOfCollection(String name) {
        return marshalable.getCollection("part-of", name);
    }

    protected void addPartOfValue(String name, Object value) throws RepositoryException {
        marshalable.addValue("part-of", name, value);
    }

    /**
     * Removes an entry from a part-of collection by its key rather than by its value, and returns
     * whatever the support returns.
     */
    protected Object removePartOfValue(String name, String key) throws RepositoryException {
        return marshalable.removeValue("part-of", name, key);
    }

    protected Object getReferenceProperty(String name) {
        return marshalable.getProperty("reference", name);
    }

    protected void setReferenceProperty(String name, Object value) throws RepositoryException {
        marshalable.setProperty("reference", name, value);
    }

    /**
     * Replaces the entire map of one relation group, such as "part-of", in a single step.
     */
    public void setPropertyMap(String relation, Map map) {
        marshalable.setPropertyMap(relation, map);
    }

    public Map getPropertyMap(String relation, boolean create) {
        return marshalable.getPropertyMap(relation, create);
    }

    public void setReferenceID(Object id) throws RepositoryException {
        marshalable.setReferenceID(id);
    }

    public Object getReferenceID() {
        return marshalable.getReferenceID();
    }

    public Map getRelationshipMap() {
        return marshalable.getRelationshipMap();
    }

    public void onUnmarshalFinished() {
        marshalable.onUnmarshalFinished();
    }

    public void onUnmarshalStarting() {
        marshalable.onUnmarshalStarting();
    }

    public MarshalableSupport getMarshalableSupport() throws RepositoryException {
        return marshalable;
    }
}
