/*
 * Wraps a MarshalableSupport, created by RepositoryFactory for this instance, and forwards
 * property, collection, listener and unmarshal-lifecycle calls to it. Each value is stored under
 * one of three relation keys: "intrinsic" for name and description, "part-of" for contained
 * values, and "reference" for linked objects. A separate Persistable can be attached as the owner.
 * When that owner is a RepositoryObject with a CUD tracker, reference reads copy its tracker onto
 * the RepositoryObject values they return. Every accessor dereferences the support field, so each
 * constructor chains to the no-argument one before doing anything else.
 */
package com.cyvonor.deployment.repository.impl;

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
 * Implementation of Deployment Marshalable
 * 
 */

public class DeploymentMarshalableImpl implements Marshalable,
                                                  PropertyChangePublisher,
                                                  RepositoryPartOf
{
    static final String RCS_ID = 
        "$Id: DeploymentMarshalableImpl.java,v 1.5 2003/06/23 22:44:34 jdoe Exp $";

    /**
     * Set in the no-argument constructor and not reassigned in this class; every delegating method
     * dereferences it.
     */
    protected MarshalableSupport marshalable = null;
    /**
     * Owner object, set by the constructors or by setPersistableRepositoryObject. It may be null,
     * in which case the reference getters skip tracker propagation.
     */
    private Persistable mPersistable = null;

    public DeploymentMarshalableImpl() throws RepositoryException {
        // The factory receives this instance. The other constructors run this first, so the
        // support exists before setName or listener registration uses it.
        marshalable = RepositoryFactory.createMarshalableSupport(this);
    }
    
    public DeploymentMarshalableImpl(Persistable persistable)
    throws RepositoryException
    {
    	this();
    	setPersistableRepositoryObject(persistable);
    }
    
    public DeploymentMarshalableImpl(Persistable persistable, 
                                     String name)
      throws RepositoryException
    {
        this();
        setPersistableRepositoryObject(persistable);
        // The owner is attached before the name is written; setName itself only writes to the
        // support.
        setName(name);
    }
    
    public DeploymentMarshalableImpl(Persistable persistable, 
                                     PropertyChangeListener listener,
                                     String name)
      throws RepositoryException
    {
        this();
        setPersistableRepositoryObject(persistable);
        setName(name);
        // The listener is registered after the name write, so it cannot receive an event for that
        // initial name.
        addPropertyChangeListener(listener);
    }

    /**
     * Returns the alias that the class name mapper holds for
     * the class of this object.
     */
    
    public String getClassNameAlias() 
    {
        // Uses the runtime class, so a subclass resolves to its own alias rather than to this
        // class's alias.
        return DeploymentManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
    }
    
    public void setDescription(String value) 
        throws RepositoryException {
        // Name and description share the "intrinsic" relation. getValue matches collection members
        // by the "name" key in that same relation.
        marshalable.setProperty("intrinsic", "desc", value);
    }
    
    public String getDescription() {
        return (String) marshalable.getProperty("intrinsic", "desc");
    }
    
    public void setName(String value) 
        throws RepositoryException {
        marshalable.setProperty("intrinsic", "name", value);
    }
    
    public String getName() {
        return (String) marshalable.getProperty("intrinsic", "name");
    }

    public Collection getPartOfCollection(String name) {
        return marshalable.getCollection("part-of", name);
    }
    
    public void setPartOfProperty(String name, Object value) 
        throws RepositoryException {
        marshalable.setProperty("part-of", name, value);
    }
    
    public Object getPartOfProperty(String name) {
        return marshalable.getProperty("part-of", name);
    }
    
    public Object getPartOfValue(String name, String value) {
        // Finds the member of the named part-of collection whose intrinsic name equals value, or
        // returns null.
        return getValue("part-of", name, value);
    }
    
    public void setPersistableRepositoryObject(Persistable aPersistable) 
    {
    	mPersistable = aPersistable;
    }
    
    public Persistable getPersistableRepositoryObject() 
    {
        return mPersistable;
    }
    
    public void setPropertyMap(String relation,
                               Map map) {
        marshalable.setPropertyMap(relation,
                                   map);
    }

    public Map getPropertyMap(String relation,
                              boolean create) {
        return marshalable.getPropertyMap(relation,
                                          create);
    }

    public Collection getReferenceCollection(String name) {
        // cuid - set it on the collection
        Collection ret = marshalable.getCollection("reference", name);
         // The owner's tracker is copied only when the owner is a RepositoryObject with a non-null
         // tracker. Otherwise the collection's elements are left untouched.
         if (getPersistableRepositoryObject() != null && (getPersistableRepositoryObject() instanceof RepositoryObject))
         {
             CUDTracker cudTracker = ((RepositoryObject)getPersistableRepositoryObject()).getCUDTracker();
             if ( cudTracker != null )
             {            
                 // set the cudTracker for all the elements
                 Iterator iter = ret.iterator();
                 // Elements that are not RepositoryObject are skipped. The collection is returned
                 // as received from the support, so callers iterate the same elements that now
                 // carry the owner's tracker.
                 while (iter.hasNext())
                 {
                     Object element = iter.next();
                     if (element instanceof RepositoryObject)
                     {
                         ((RepositoryObject)element).setCUDTracker(cudTracker);
                     }                
                 }
             }
        }
        return ret;
    }

    public Object getReferenceID() {
        return marshalable.getReferenceID();
    }
    
    public void setReferenceID(Object id) 
        throws RepositoryException {
        marshalable.setReferenceID(id);
    }
    
    
    public void setReferenceProperty(String name, Object value) 
        throws RepositoryException {
        marshalable.setProperty("reference", name, value);
    }
    
    public Object getReferenceProperty(String name) {
        // cuid - set it on the repositoryObject
        Object ret = marshalable.getProperty("reference", name);
        // Values that are not RepositoryObject, including null, come back unchanged. A
        // RepositoryObject receives the owner's tracker only when the owner has one; otherwise any
        // tracker it already holds is kept.
        if (ret instanceof RepositoryObject)
        {
            if (getPersistableRepositoryObject() != null && (getPersistableRepositoryObject() instanceof RepositoryObject))
            {
                CUDTracker cudTracker = ((RepositoryObject)getPersistableRepositoryObject()).getCUDTracker();
                if ( cudTracker != null )
                   ((RepositoryObject)ret).setCUDTracker(cudTracker);
            }
        }
        return ret;
    }
    
    public Marshalable getReferenceValue(String name, String value) {
        return getValue("reference",name,value);
    }

    public Map getRelationshipMap() {
        return marshalable.getRelationshipMap();
    }

    /**
     * Linear search of the collection stored under relation and prop. Each member is cast to
     * Marshalable, and its intrinsic map is read without being created. Returns the first member
     * whose "name" entry equals name. For example, with members named "a" and "b",
     * getValue("reference", "deps", "b") returns the second member. A null name, a missing
     * collection or no match yields null.
     */
    public Marshalable getValue(String relation,
                                String prop,
                                String name) {
        if(null == name) return null;
        Collection coll = (Collection) marshalable.getProperty(relation,
                                                               prop);
        if(null == coll) return null;
        Iterator ii = coll.iterator();
        while(ii.hasNext()) {
            Marshalable ret = (Marshalable) ii.next();
            Map map = ret.getPropertyMap("intrinsic",
                                         false);
            // Members without a "name" key are skipped, so an unnamed member never matches.
            if(!map.containsKey("name")) continue;
            String thatName = (String) map.get("name");
            if(name.equals(thatName)) return ret;
        }
        return null;
    }
    
    public void addPartOfValue(String name, Object value) 
        throws RepositoryException {
        // Adds value to the part-of collection stored under name, rather than replacing the
        // property as setPartOfProperty does.
        marshalable.addValue("part-of", name, value);
    }
   
   public void addPropertyChangeListener(PropertyChangeListener listener) {
       marshalable.addPropertyChangeListener(listener);
   }

   public void addPropertyChangeListener(String propertyName, 
                                          PropertyChangeListener listener) {
       marshalable.addPropertyChangeListener(propertyName, listener);
   }

   public void addPropertyChangeListeners(Collection col) {
       marshalable.addPropertyChangeListeners(col);
   }

   public void addReferenceValue(String name, Marshalable value) 
       throws RepositoryException {
       marshalable.addValue("reference", name, value);
   }
   
   public void onUnmarshalFinished() {
       marshalable.onUnmarshalFinished();
   }
   
   public void onUnmarshalStarting() {
       marshalable.onUnmarshalStarting();
   }
   
   public Object removePartOfValue(String name, String value) 
       throws RepositoryException {
       // The two removePartOfValue overloads differ only in the static type of value: one takes a
       // String and the other any object. Both return what the support removed.
       return marshalable.removeValue("part-of", name, value);
   }

   public Object removePartOfValue(String name, Object value) 
       throws RepositoryException {
       return marshalable.removeValue("part-of", name, value);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
       marshalable.removePropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(String propertyName, 
                                            PropertyChangeListener listener) {
       marshalable.removePropertyChangeListener(propertyName, listener);
   }
   
    public void removePropertyChangeListeners(Collection col) {
        marshalable.removePropertyChangeListeners(col);
    }

   
   public Marshalable removeReferenceValue(String name, String value)
      throws RepositoryException
   {
       // The removed value is cast to Marshalable, so the reference relation is expected to hold
       // Marshalable entries.
       return (Marshalable) marshalable.removeValue("reference", name, value);
   }

   public Marshalable removeReferenceValue(String name, Marshalable value)
      throws RepositoryException
   {
       return (Marshalable) marshalable.removeValue("reference", name, value);
   }

   /**
    * Returns the support instance itself, so changes made through it show up in this object's
    * accessors.
    */
   public MarshalableSupport getMarshalableSupport() throws RepositoryException 
   {
       return marshalable;
   }
}
