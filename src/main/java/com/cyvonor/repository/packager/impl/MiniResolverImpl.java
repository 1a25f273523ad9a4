/*
 * Resolves persistable objects from an in-memory map of OID to serialized bytes rather than from a
 * live store. The constructor registers class-name mappers on the inherited factory and builds an
 * inner XML marshaler that uses this resolver as its factory. getPersistable checks the inherited
 * cache, then the inherited getMarshalable, and then resolves the object through this resolver.
 * resolveAll feeds an object's bytes straight to the marshaler. While unmarshaling, the inner
 * marshaler prefers objects the external factory or the repository already provide for ids that
 * the data map lacks or whose alias names an API class.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.MiniResolver;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Marshaler;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.impl.MarshalableFactoryImpl;
import com.cyvonor.repository.persistence.client.impl.XMLMarshalerImpl;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Inherits caching and class-name mapping from MarshalableFactoryImpl, and adds lookup of
 * serialized data by OID.
 */
public class MiniResolverImpl extends MarshalableFactoryImpl implements MiniResolver {

    final static String RCS_ID = "$Id: MiniResolverImpl.java,v 1.12 2005/07/22 17:45:33 builduser Exp $";

    /**
     * Holds OID keys mapped to byte arrays; the inner marshaler also reads it to decide whether an
     * id can be built locally.
     */
    private Map dataMap = null;

    private Marshaler mMarshaler = null;

    /**
     * May be null; when set, it is attached only to resolved objects that are RepositoryObject
     * instances.
     */
    private CUDTracker cudTracker = null;

    /**
     * A null data map is rejected at once; mapperMap is optional, its keys must be ClassNameMapper
     * instances and its values the ClassLoader for each one.
     */
    public MiniResolverImpl (Map rawDataMap, Map mapperMap, CUDTracker aCUDTracker, Repository apiFinder, MarshalableFactory extenalFactory) throws RepositoryException {
        if ( rawDataMap == null ) {
            throw ExceptionUtil.createRepositoryException (new IllegalArgumentException(), "Unknown", "Given data map is null.", null);
        }
        this.dataMap = rawDataMap;
        this.cudTracker = aCUDTracker;

        // Passing this as the factory makes nested objects met during unmarshaling come back
        // through this resolver's lookup and mapping.
        mMarshaler = new MiniXMLMarshalerImpl (this, apiFinder, extenalFactory);
        if ( mapperMap != null ) {
            Iterator iter = mapperMap.keySet().iterator();
            while ( iter.hasNext() ) {
                MarshalableFactory.ClassNameMapper element = ( MarshalableFactory.ClassNameMapper ) iter.next();
                this.addClassNameMapper (element, (ClassLoader) mapperMap.get (element));
            }
        }
    }

    /**
     * The header flag and the resolver are set on the target before unmarshaling, so nested
     * lookups made during unmarshal already see a resolved header and this resolver.
     */
    public void resolveAll (Persistable persistableObject) throws RepositoryException {
        byte[] data = null;
        try {
            data = (byte[]) dataMap.get (persistableObject.getOID());
            persistableObject.setHeaderResolved (true);
            persistableObject.setResolver (this); // resolver must be set before marshaling.
            getMarshaler().unmarshal (data, persistableObject);
        } catch ( RepositoryException ex1 ) {
            throw ex1;
        } catch ( Exception ex2 ) {
            throw ExceptionUtil.createRepositoryException (ex2, "Unknown", "Unable to resolve all", null);
        }
    }

    /**
     * Only objects whose header is not yet resolved are looked up again by OID; elements that are
     * not Persistable are skipped through the ClassCastException catch.
     */
    public Collection resolveHeaders (Collection coll) throws RepositoryException {
        Persistable persistableObject = null;
        Collection ret = null;
        for ( Iterator iter = coll.iterator(); iter.hasNext(); ) {
            try {
                persistableObject = ( Persistable ) iter.next();
                if ( !persistableObject.isHeaderResolved() ) {
                    String oid = persistableObject.getOID();
                    persistableObject = (Persistable) getMarshalable(oid, null);
                }

            } catch ( ClassCastException ex ) {
                // ignore
            } catch ( RepositoryException ex1 ) {
                throw ex1;
            } catch ( Exception ex2 ) {
                throw ExceptionUtil.createRepositoryException (ex2, "Unknown", "Unable to resolve headers", null);
            }
        }
        return ret;
    }

    private Marshaler getMarshaler() {
        return mMarshaler;
    }

    public Persistable getPersistable(String oid) throws RepositoryException {
        Persistable persistable = null;

        // The OID is split at its last slash, so "ns/item" gives pos 2 and the prefix "ns" is
        // passed to getMarshalable; an OID without a slash skips the lookup and ends in null.
        int pos = oid.lastIndexOf ('/');
        if ( pos >= 0 ) {
            try {
                //First look in the cache
                persistable = (Persistable) mCache.lookup(oid);

                //Not in the cache, so marshal it
                if (persistable == null) {
                    persistable = (Persistable) getMarshalable(oid, oid.substring (0, pos));
                }

                // The resolver is set before resolve(false) so that references followed during
                // resolution are served from this data map; objects that are already resolved are
                // returned untouched.
                if ( persistable != null && !persistable.getPersistableSupport().isResolved() ) {
                    persistable.setResolver(this);
                    persistable.resolve(false);

                    if (cudTracker != null && persistable instanceof RepositoryObject) {
                        ((RepositoryObject) persistable).setCUDTracker(cudTracker);
                    }
                }
                return persistable;

            } catch (RepositoryException e) {
                throw e;
            } catch (Exception e) {
                throw ExceptionUtil.createRepositoryException (e, "Unknown", "Unable to marshal in MiniResolver: OID: " + oid + "\n" + ExceptionUtil.getAllAsString (e) + "\n", null);
            }
        }
        return null;
    }

    /**
     * An alias counts as existing only if a class-name mapper is registered under it.
     */
    public boolean isAPIExist(String alias) throws RepositoryException {
        return getClassNameMapper(alias) != null;
    }

    public void checkEditability (Persistable persistableObject) throws RepositoryException {
        // nothing do for mini resolver.
    }

    public Persistable getEmptyInstanceOf (Persistable aPersistable) throws RepositoryException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // do nothing
        return null;
    }

    class MiniXMLMarshalerImpl extends XMLMarshalerImpl {

        private Repository apiFinder = null;
        private MarshalableFactory mExtenalFactory = null;

        public MiniXMLMarshalerImpl (MarshalableFactory aFactory, Repository repository, MarshalableFactory extenalFactory) {
            super(aFactory);
            this.apiFinder = repository;
            this.mExtenalFactory = extenalFactory;
        }

        /**
         * For an id missing from the data map, an object the external factory already holds is
         * returned first. Otherwise an API-typed alias is looked up in the repository, and every
         * other case uses plain XML unmarshaling.
         */
        protected Marshalable unmarshal (Element ele, Marshalable obj) throws MarshalException {
            String id = ele.getAttribute ("intrinsic:id");
            if ( dataMap.get (id) == null ) {
                // check external factory.
                Marshalable ret = mExtenalFactory.lookup (id);
                if ( ret != null ) return ret;
            }

            try {
                String alias = ele.getAttribute("marshaler:alias");
                // If Class.forName cannot load the alias, the exception is caught below and the
                // element is unmarshaled by the superclass.
                if ( !API.class.isAssignableFrom(Class.forName(alias)) ) {
                    return super.unmarshal(ele, obj);
                }

                API api = apiFinder.getAPI(id);
                if ( api != null ) return api;

            } catch ( Exception ex ) {
                // ignore, just return super's unmarshal.
            }
            return super.unmarshal(ele, obj);
        }
    }

}
