package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.impl.RepositoryImpl;
import com.cyvonor.repository.persistence.client.DeprecatedPersistableObject;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.PersistableUtil;
import com.cyvonor.repository.persistence.client.Resolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersistableUtilImpl implements PersistableUtil {
    static final String RCS_ID = "$Id: PersistableUtilImpl.java,v 1.9 2008/02/12 22:22:36 usertwo Exp $";

    /*
     * for creation from within RepositoryImpl
     */
    private RepositoryImpl mRepositoryImpl= null; 
    
    /*
     * default cons
     */
    public PersistableUtilImpl() {
    }
    
    /*
     * cons for creation of internal instance of this class
     */
    public PersistableUtilImpl(RepositoryImpl aRepositoryImpl) {
        this();
        mRepositoryImpl = aRepositoryImpl;
    }
    
    /**
     * Returns a Collection of Persistable objects that the argument Persistable references.
     *
     * @parm             persistableObject     the Persistable Object whose relationship properties need to be traversed
     * @throws           RepositoryException
     */

    public Collection getPersistableReferences(Persistable persistableObject)
        throws RepositoryException {
        // Part-of relationships are left out by default.
        return getPersistableReferences(persistableObject, false);
    }

    /**
     * Returns a Collection of Persistable objects that the argument Persistable references.
     *
     * @parm             persistableObject     the Persistable Object whose relationship properties need to be traversed
     * @parm             includePartOf         include part-of relationship paths as well?
     * @throws           RepositoryException
     */

    public Collection getPersistableReferences(Persistable persistableObject, boolean includePartOf)
        throws RepositoryException {
        Collection references = new ArrayList();
        PersistableSupport support = null;

        /*
         * obtain persistable support for the argument Persistable object
         */
        support = getPersistableSupport(persistableObject);

        // Without support, the result is an empty list, never null.
        if (support!=null) {
            references= support.getPersistableReferences(includePartOf);
        }

        return references;
    }

    /**
     * Returns a Collection of Persistable objects that are all reachable through relationship properties.
     *
     * @parm               persistableObject     the Persistable Object whose relationship properties need to be traversed
     * @throws             RepositoryException
     */

    public Collection getAllReachablePersistableReferences(Persistable persistableObject)
        throws RepositoryException {
        Collection references = new ArrayList();
        HashMap map = new HashMap();

        addPersistableReferences(map, persistableObject);
        // The result is the values view of the OID-keyed map, with one entry per distinct OID.
        references = map.values();

        return references;
    }

    private void addPersistableReferences(Map map, Persistable persistableObject)
        throws RepositoryException {
        Collection references = null;
        PersistableSupport support = null;

        //
        // obtain persistable support for the argument Persistable object
        //
        support = getPersistableSupport(persistableObject);

        if (support!=null) {
            references= support.getPersistableReferences();

            Iterator iter = references.iterator();

            while (iter.hasNext()) {
                Persistable temp = (Persistable) iter.next();
                // The OID is checked and stored before recursing, so each object is visited once
                // and reference cycles terminate. The starting object appears in the result only
                // if something reachable refers back to it.
                if ( map.get(temp.getOID())==null ) {
                    map.put(temp.getOID(), temp);

                    addPersistableReferences(map, temp);
                }
            }
        }
    }

    /**
     * For a given Persistable Object, builds a Collection of dependent Objects that need to be created
     * in the Repository database and another Collection of dependent Objects that need to be updated
     * in the Repository database.
     *
     * @parm      persistableObject     the Persistable Object whose relationship properties need to be traversed    
     * @parm      createdObjects     instances that are created
     * @parm      updatedObjects     instances that are updated
     * @parm      createList         list to add the objects found in createdObjects to
     * @parm      updateList         list to add the objects found in updatedObjects to
     * @throws                       RepositoryException
     */

    public void getDependentObjectsToSave(Persistable persistableObject, Map createdObjects, Map updatedObjects, Collection createList, Collection updateList)
        throws RepositoryException {
        Map processedMap = new HashMap();

        process(processedMap, persistableObject, createdObjects, updatedObjects, createList, updateList);
    }

    /**
     * For a given Collection of Persistable Objects, builds a Collection of dependent Objects that need
     * to be created in the Repository database and another Collection of dependent Objects that need to
     * be updated in the Repository database.
     *
     * @parm      persistableObjects  the Collection of Persistable Object whose relationship properties need to be traversed  
     * @parm      createdObjects     instances that are created
     * @parm      updatedObjects     instances that are updated
     * @parm      createList         list to add the objects found in createdObjects to
     * @parm      updateList         list to add the objects found in updatedObjects to
     * @throws                       RepositoryException
     */

    public void getDependentObjectsToSave(Collection persistableObjects, Map createdObjects,  Map updatedObjects, Collection createList, Collection updateList)
        throws RepositoryException {
        Iterator iter = null;
        Persistable persistableObject = null;
        // One processedMap is shared by all roots, so an object reachable from several roots is
        // listed only once.
        Map processedMap = new HashMap();

        iter= persistableObjects.iterator();

        while (iter.hasNext()) {
            persistableObject = (Persistable) iter.next();
            process(processedMap, persistableObject, createdObjects, updatedObjects, createList, updateList);
        }
    }

    /**
     * Checks whether one object is referenced by another, according to the relationship properties.
     * The comparison is based on OID alone.
     *
     * @param  persistableObject1  the 'parent' Persistable Object to start the search from
     * @param  persistableObject2  the 'child' Persistable Object to check for references to
     * @throws                     RepositoryException
     */

    public boolean isReference(Persistable persistableObject1, Persistable persistableObject2)
        throws RepositoryException {
        // Only the direct references of persistableObject1 count, compared by OID. Nothing is
        // followed transitively.
        boolean referenced = false;
        Persistable tempPersistable = null;
        Collection references = null;
        Iterator iter = null;
        String object2OID = null;

        object2OID= persistableObject2.getOID();
        references = getPersistableReferences(persistableObject1);

        iter = references.iterator();

        while (iter.hasNext()) {
            tempPersistable = (Persistable) iter.next();

            if (tempPersistable.getOID().equals(object2OID)) {
                referenced = true;
                break;
            }
        }

        return referenced;
    }

    /**
     * Returns a Collection of Persistable objects that reference this object.
     * @param repository         Repository instance
     * @param persistableObject  PersistableOjbect asked for referrers
     * @throws                   RepositoryException
     */

    public Collection getAllPersistablesReferencing(Repository repository, Persistable persistableObject)
        throws RepositoryException {
        Collection references= null;
        Collection apiIDs= null;
        Map processedMap= new HashMap();
        Map referenceMap= new HashMap();
        Iterator iter= null;
        API api= null;
        String systemID= null;

        apiIDs= repository.getInstalledAPIIDs();

        // Each installed API serves as a root for the search. An API that fails to load is skipped
        // rather than aborting the whole search.
        if (apiIDs!=null) {
            iter= apiIDs.iterator();

            while (iter.hasNext()) {
                api = null;
                systemID= (String)iter.next();
                // skip APIs that cannot be loaded
                try {
                    api= repository.getAPI(systemID);
                } catch (Exception e) {
                    continue;
                }
                checkForReferencing(api, persistableObject, processedMap, referenceMap); 
            }            
        }

        references= referenceMap.values();
        return references;
    }
    
    /**
     * This method is used to write over the Persistable object whose OID has been set
     * with the fromPersistable object. The fromPersistable is unaltered (i.e could still 
     * be resolved to back to its orignal values).
     * overwrite mechanism is like set(marshal/unmarshal) but orig. fromPersistbale is retained
     * @param fromPersistable Persistable instance that will be used as the fromObject.
     * @param toPersistable Persistable instance that will be set with values as from fromObject
     *        and whose OID gets retained
     * @exception RepositoryException
     * @exception IOException
     */    
    public void overWrite(Persistable fromPersistable, Persistable toPersistable) 
    throws RepositoryException, IOException {
        // The lock check runs only when this instance was built with a RepositoryImpl. With the
        // default constructor it is skipped, and there is no repository resolver to fall back on.
        String errMsg = null;
        String toObjectOID = null;
        byte[] fromData = null;
        RepositoryControllerClientImpl controller = null;
        Resolver tempResolver = null;
        PersistableSupportImpl ps = null;
        Collection refs = null;
        Iterator iterator = null;
        BlobReferenceImpl toElement = null;
        BlobReferenceImpl fromElement = null;
        HashMap toBlobs = null;
        //-- validate aliases on either side
        if (!fromPersistable.getClassNameAlias().equals(toPersistable.getClassNameAlias())) {
            // A deprecated source whose alias differs returns without copying anything instead of
            // throwing.
            if (!((fromPersistable instanceof DeprecatedPersistableObject))) {
                errMsg = "From object alias (Type): "+ fromPersistable.getClassNameAlias() 
                    + " not matching with to object alias (Type): " + toPersistable.getClassNameAlias(); 
                throw new RepositoryException(errMsg);            
            } else {
                // in case of deprecated object (treat as equal aliases)
                return;
            }
        }
        //-- validate if the toPersistable object is checked-out or not
        if (mRepositoryImpl != null 
            && !mRepositoryImpl.isLocked(toPersistable)) {
            errMsg = "To Object : " + toPersistable.getName() + " is not Check out for write"; 
            throw new RepositoryException(errMsg);
        }
       
        //-- validate and backup OID of toPersistable
        toObjectOID = toPersistable.getOID();
        if (toObjectOID == null) {
            errMsg = "To object OID has not been set"; 
            throw new RepositoryException(errMsg);            
        }
        // get the Controller Client Instance
        tempResolver = fromPersistable.getPersistableSupport().getResolver();
        // The source's own resolver is preferred. Otherwise the repository's resolver is used and
        // also assigned to the source. The target receives it only when it has none, so a resolver
        // already set on the target is kept.
        if (tempResolver != null) {
            controller = (RepositoryControllerClientImpl)tempResolver;
        } else if (mRepositoryImpl != null) {
            // use the repositoryImpl to get the resolver
            tempResolver = mRepositoryImpl.getPersistableSupport().getResolver();
            controller = (RepositoryControllerClientImpl)tempResolver;
            // set this Resolver to fromPersistable
            fromPersistable.setResolver(tempResolver);
        }
        if (tempResolver == null) {
            errMsg = "From object Resolver not set"; 
            throw new RepositoryException(errMsg);            
        }        
        // set this Resolver to toPersistable if not set previously
        if (toPersistable.getPersistableSupport().getResolver() == null) {
            toPersistable.setResolver(tempResolver);
        }
        // resolve before marshal
        fromPersistable.resolve(false);
        // The source was resolved just above, so the marshalled bytes are taken from a resolved
        // object.
        fromData = controller.marshal(fromPersistable);
        
        //-- get blob info before unmarshaling
        refs=toPersistable.getPersistableSupport().getPartOfCollection("blobReferences");
        // The target's blob repository paths are recorded by blob name before unmarshalling
        // replaces its part-of content. They are reapplied to the matching names afterwards.
        HashMap toBlobPaths = new HashMap();
        if ( refs != null) {
            iterator = refs.iterator();
            while (iterator.hasNext()) {
                toElement = (BlobReferenceImpl) iterator.next();
                if (toElement != null) {
                    String origPath = toElement.getRepositoryPath();
                    toBlobPaths.put(toElement.getName(), origPath);
                }
            }
        }
        
        // replace with from object properties
        controller.unmarshal(toPersistable, fromData);
        
        // now make the object resolved
        ps = (PersistableSupportImpl)toPersistable.getPersistableSupport();
        // After unmarshalling, the copied values are marked as the target's resolved state.
        ps.setResolved();

        // reset OID
        toPersistable.setOID(toObjectOID);
        // need to retain to object blob references from and OVERRIDE blob data using from object's values
        
        //-- retain Blob References
        toBlobs = new HashMap();
        refs=ps.getPartOfCollection("blobReferences");
        if ( refs != null) {
            iterator = refs.iterator();
            while (iterator.hasNext()) {
                toElement = (BlobReferenceImpl) iterator.next();
                if (toElement != null) {
                    String origPath = (String)toBlobPaths.get(toElement.getName());
                    if (origPath != null) {
                        toElement.setRepositoryPath(origPath);
                    }  else {
                        toElement.setRepositoryPath(toPersistable);
                    }
                    toBlobs.put(toElement.getName(), toElement);
                }
            }
            // update to these toBlobRefs with fromPersistables Blob values                
            ps = (PersistableSupportImpl)fromPersistable.getPersistableSupport();        
            refs=ps.getPartOfCollection("blobReferences");
            if ( refs != null) {
                iterator = refs.iterator();
                while (iterator.hasNext()) {
                    fromElement = (BlobReferenceImpl) iterator.next();
                    if (fromElement != null) {
                        InputStream is = fromElement.getBlob();
                        if (is != null) {
                            toElement = (BlobReferenceImpl)toBlobs.get(fromElement.getName());
                            toElement.setBlob(is);
                            is.close();
                        }
                    }
                }
            }
        }
    }

    private void checkForReferencing(Persistable persistableObject1, Persistable persistableObject2, Map processedMap, Map referenceMap) 
        throws RepositoryException {        
        Persistable tempPersistable = null;
        Collection references = null;
        Iterator iter = null;
        String object2OID = null;

        // processedMap, keyed by OID, stops the recursion on cycles and on shared references. A
        // visited object is added to referenceMap when any of its direct references has
        // persistableObject2's OID, so each referrer appears only once.
        if (processedMap.get(persistableObject1.getOID())== null) {
            processedMap.put(persistableObject1.getOID(), persistableObject1);

            object2OID= persistableObject2.getOID();
            references= getPersistableReferences(persistableObject1);

            iter = references.iterator();

            while (iter.hasNext()) {
                tempPersistable = (Persistable)iter.next();

                if (tempPersistable.getOID().equals(object2OID)) {
                    referenceMap.put(persistableObject1.getOID(), persistableObject1);
                }

                checkForReferencing(tempPersistable, persistableObject2, processedMap, referenceMap);
            }
        }
    }

    private void process(Map processedMap, Persistable persistableObject, Map createdObjects, Map updatedObjects, Collection createList, Collection updateList)
        throws RepositoryException {
        boolean exists= false;
        String oID= null;
        Collection references = null;
        Iterator iter = null;
        Persistable tempPersistable = null;

        oID= persistableObject.getOID();

        // Objects found in neither map are not recorded as processed, and their references are not
        // followed. The walk stops at them.
        if (processedMap.get(oID)==null) {
            // set exists to true if persistableObject is found in the createdObjects or updateObjects list
            exists= isExists(persistableObject, createdObjects, updatedObjects, createList, updateList); 

            // if exists is true add the persisatbleObject to the processedMap and recursively call process(..)
            // with each tempPersistable references in the persistableObject
            if (exists) {
                processedMap.put(oID, persistableObject);

                references = getPersistableReferences(persistableObject);
                iter = references.iterator();

                while (iter.hasNext()) {
                    tempPersistable = (Persistable)iter.next();
                    process(processedMap, tempPersistable, createdObjects, updatedObjects, createList, updateList);
                }
            }
        }
    }

    private boolean isExists(Persistable persistableObject, Map createdObjects, Map updatedObjects, Collection createList, Collection updateList)
        throws RepositoryException {
        boolean exists= false;
        String oID= persistableObject.getOID();

        // createdObjects is checked first, so an OID present in both maps is added only to
        // createList.
        if (createdObjects.get(oID)!=null) {
            exists = true;
            createList.add(persistableObject);
        } else if (updatedObjects.get(oID)!=null) {
            exists = true;
            updateList.add(persistableObject);
        }

        return exists;
    }

    private PersistableSupport getPersistableSupport(Persistable persistableObject)
        throws RepositoryException {
        PersistableSupport support = null;
        /*
         * obtain persistable support for the argument Persistable object
         */
        support= persistableObject.getPersistableSupport();
        return support;
    }

    /**
     * Replaces the references held by an object from one Persistable to another.
     *
     * @param aFromPersistable     the Persistable Object whose references are replaced
     * @param aToPersistable     the Persistable Object the references are replaced with
     * @parm  aPersistableToBeReplaced     the 'parent' Persistable Object of the References
     * @throws                     RepositoryException
     */
    public void replaceReferences(Persistable aFromPersistable, Persistable aToPersistable, Persistable aPersistableToBeReplaced) 
        throws RepositoryException {
        // Both OIDs must be set and a resolver must be found, or a RepositoryException is thrown.
        // The lock check applies only when a RepositoryImpl was given.
        String errMsg = null;
        String toObjectOID = null;
        String fromObjectOID = null;
        Resolver tempResolver = null;
        PersistableSupportImpl ps = null;

        //-- validate if the aPersistableToBeReplaced object is checked-out or not
        if (mRepositoryImpl != null 
            && !mRepositoryImpl.isLocked(aPersistableToBeReplaced)) {
            errMsg = "Object to be replaced : " + aPersistableToBeReplaced.getName() + " is not Check out for write"; 
            throw new RepositoryException(errMsg);
        }
        
        fromObjectOID = aFromPersistable.getOID();
        if (fromObjectOID == null) {
            errMsg = "From object OID has not been set"; 
            throw new RepositoryException(errMsg);            
        }

        //-- validate OID of toPersistable
        toObjectOID = aToPersistable.getOID();
        if (toObjectOID == null) {
            errMsg = "To object OID has not been set"; 
            throw new RepositoryException(errMsg);            
        }
        // check if Resolver is set
        tempResolver = aPersistableToBeReplaced.getPersistableSupport().getResolver();
        // A resolver already set on the object is kept. The repository's resolver is used, and
        // assigned, only when the object has none.
        if (tempResolver == null && mRepositoryImpl != null) {
            // use the repositoryImpl to get the resolver
            tempResolver = mRepositoryImpl.getPersistableSupport().getResolver();
            // set this Resolver to aPersistableToBeReplaced
            aPersistableToBeReplaced.setResolver(tempResolver);
        }
        if (tempResolver == null) {
            errMsg = "Object to be replaced Resolver not set"; 
            throw new RepositoryException(errMsg);            
        }        
        
        // The object is resolved before its support replaces references from aFromPersistable to
        // aToPersistable.
        aPersistableToBeReplaced.resolve(false);
        ps = (PersistableSupportImpl)aPersistableToBeReplaced.getPersistableSupport();        
        ps.replaceReferencesFromTo(aFromPersistable,aToPersistable);
    }    
    
}
