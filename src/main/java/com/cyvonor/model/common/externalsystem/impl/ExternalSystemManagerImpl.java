/*
 * Acts as the root object of the external-system model, with a fixed OID and name. It keeps two
 * keyed reference collections: application types and external types. The create methods only build
 * new objects and do not register them. The add methods reject a duplicate name, attach this
 * manager's CUD tracker, record the creation and then store the entry. Creating an application or
 * a configuration looks up its type by name and throws RepositoryException when the type is
 * absent, so the matching type must be added first. The nested ClassNameMapper translates between
 * implementation class names and short "CommonExternalSystemManager/" aliases for
 * MarshalableFactory.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalApplicationType;
import com.cyvonor.model.common.externalsystem.ExternalSystem;
import com.cyvonor.model.common.externalsystem.ExternalSystemConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalSystemManager;
import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.MarshalableFactory;

import java.util.Collection;
import java.util.ResourceBundle;

public class ExternalSystemManagerImpl extends ExternalObjectImpl implements ExternalSystemManager {
    static final String RCS_ID = "$Id: ExternalSystemManagerImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
    
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");
    
    private static final String EXTERNAL_APPLICATION_TYPES = 
                                "externalApplicationTypes";
    private static final String EXTERNAL_TYPES = "externalTypes";
    
    public ExternalSystemManagerImpl()
    throws RepositoryException {}
    
    /**
     * parent must not be null, since its OID is read; the OID set here is the same string
     * getSystemID returns.
     */
    public ExternalSystemManagerImpl(Repository parent)
    throws RepositoryException {
        setOID("CommonExternalSystemManager/SBYN5454");
        setName("Common External System Manager API");
        setOwnerOID(parent.getOID());
    }
    
    public MarshalableFactory.ClassNameMapper
    getClassNameMapper() { return ClassNameMapper.singleton;}
    
    /**
     * Must stay equal to the OID set in the Repository constructor.
     */
    public String getSystemID(){ return "CommonExternalSystemManager/SBYN5454";}
    
    /**
     * Does nothing; no setup is needed after construction.
     */
    public void initialize(Repository rep) throws RepositoryException {
    }
    
    /**
     * Stateless mapper whose two methods are inverses for classes in PREFIX whose names end in
     * SUFFIX: getClassName(getAlias(c)) gives back c's full name.
     */
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {
        static final String RCS_ID = "$Id: ExternalSystemManagerImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
        static final String PREFIX = "com.cyvonor.model.common.externalsystem.impl.";
        static final String SUFFIX = "Impl";
        private static ClassNameMapper singleton = new ClassNameMapper();
        
        public static ClassNameMapper getInstance() { return singleton;}
        
        /**
         * Returns null for a null class or any class outside PREFIX; the manager class itself
         * keeps its full name.
         */
        public String getAlias( Class clazz) {
            if( null == clazz)
                return null;
            if( ExternalSystemManagerImpl.class == clazz)
                return clazz.getName(); // don't allow aliasing of the special system instance
            String name = clazz.getName();
            if( ! name.startsWith( PREFIX))
                return null;
            name = name.substring( PREFIX.length());
            // Strips the package prefix and the four-character suffix, e.g.
            // "com.cyvonor.model.common.externalsystem.impl.ExternalTypeImpl" gives
            // "CommonExternalSystemManager/ExternalType"; this assumes the name ends in "Impl".
            name = name.substring( 0, name.length() - SUFFIX.length());
            return "CommonExternalSystemManager/" + name;
        }
        
        public String getClassName( String alias) {
            if( null == alias)
                return null;
            // Mirrors getAlias, which leaves the manager's class name unaliased.
            if( ExternalSystemManagerImpl.class.getName().equals( alias))
                return alias; // don't change anything for the special system instance
            // Aliases without the prefix give null; otherwise
            // "CommonExternalSystemManager/ExternalType" takes the text after the first '/' and
            // gives "com.cyvonor.model.common.externalsystem.impl.ExternalTypeImpl".
            if( ! alias.startsWith( "CommonExternalSystemManager/"))
                return null;
            //  given the partial URN value, generate the full class name
            return PREFIX + alias.substring( alias.indexOf( '/') + 1) + SUFFIX;
        }
    }

   public Collection getExternalApplicationTypes() throws RepositoryException {
        return getReferenceCollection(EXTERNAL_APPLICATION_TYPES);
    }

    public ExternalApplicationType getExternalApplicationType(final String moduleName)
              throws RepositoryException {
        // addExternalApplicationType passes entry.getName() here, so this key is matched against
        // the names of stored entries.
        return (ExternalApplicationType)getReferenceValue(EXTERNAL_APPLICATION_TYPES,moduleName);
    }

    public ExternalApplicationType createExternalApplicationType(final String moduleName)
              throws RepositoryException {
        // The new type is not part of this manager until it is passed to
        // addExternalApplicationType.
        return new ExternalApplicationTypeImpl(moduleName);
    }
    
    public void addExternalApplicationType(final ExternalApplicationType entry)
                throws RepositoryException,IllegalArgumentException  {
        // A name already present raises IllegalArgumentException with the name in its message; a
        // null entry fails on getName() with NullPointerException before anything is changed.
        if(getExternalApplicationType(entry.getName()) != null) {
            throw new IllegalArgumentException(rb.getString("STR_EXTAPP_EXIST_ONE") + entry.getName() + 
                                              rb.getString("STR_EXTAPP_EXIST_TWO"));
        }
        // The tracker must be set first, because the next line reports the creation through the
        // entry's own tracker.
        entry.setCUDTracker(getCUDTracker());
        entry.getCUDTracker().objectCreated( entry);
        // The entry is stored only after the duplicate check and the creation record have both
        // succeeded.
        addReferenceValue(EXTERNAL_APPLICATION_TYPES,entry);
    }
    
    public ExternalType getExternalType(final String name)
              throws RepositoryException {
        return (ExternalType)getReferenceValue(EXTERNAL_TYPES,name);
    }
    
    public Collection getExternalTypes() throws RepositoryException {
        return getReferenceCollection(EXTERNAL_TYPES);
    }
    
    public ExternalType createExternalType(final String name)
              throws RepositoryException {
        // Like createExternalApplicationType, this only builds the object; addExternalType
        // registers it.
        return new ExternalTypeImpl(name);
    }
    
    public void addExternalType(final ExternalType entry)
                throws RepositoryException,IllegalArgumentException  {
        // Same duplicate rule as for application types, keyed on the external type's name.
        if(getExternalType(entry.getName()) != null) {
            throw new IllegalArgumentException(rb.getString("STR_EXTTYPE_EXIST_ONE") + entry.getName() + 
                                               rb.getString("STR_EXTAPP_EXIST_TWO"));
        }
        // Same order as for application types: set the tracker, report the creation, then store
        // the reference.
        entry.setCUDTracker(getCUDTracker());
        entry.getCUDTracker().objectCreated( entry);
        addReferenceValue(EXTERNAL_TYPES,entry);
    }
    
    public ExternalApplication createExternalApplication( final String name, final String moduleName)
	        throws RepositoryException {
        // The application is built with a null oid before its type is looked up; if the lookup
        // fails, it is dropped and an exception is thrown.
        ExternalApplication externalApplication = new ExternalApplicationImpl(null,
                                                                              name,
                                                                              moduleName
                                                                              );
        ExternalApplicationType type 
                   = getExternalApplicationType(moduleName);
        // An application type for moduleName must have been added earlier, or the
        // RepositoryException message names the missing module.
        if ( type == null ) {
            throw new RepositoryException(rb.getString("STR_UNABLE_RETRIVE_EXTAPP") + " " +
                                          moduleName);
        }
        
        externalApplication.setExternalApplicationType(type);
        return externalApplication;
    }// end createExternalApplication


    public ExternalSystem createExternalSystem( final String name,
                                                final String moduleName)
        throws RepositoryException {
        // Unlike the application and configuration factories, no type is looked up, so this cannot
        // fail for an unknown module.
        return new ExternalSystemImpl(null,name, moduleName);
    } // end createExternalSystem


    public ExternalSystemConfiguration 
    createExternalSystemConfiguration(ConfigurationTemplate template,
                                      String moduleName,
                                      String externalTypeName)                            
                           throws RepositoryException {
        // The configuration is built first, and template may be null.
        ExternalSystemConfiguration config
                    = new ExternalSystemConfigurationImpl(template,moduleName);
        ExternalType type = getExternalType(externalTypeName);
        // externalTypeName must match an external type added earlier through addExternalType.
        if (type == null) {
            throw new RepositoryException(rb.getString("STR_UNABLE_RETRIVE_EXTTYPE") + " " +
                               externalTypeName);
        }
        config.setExternalType(type);
        return config;
    } // end createExternalSystemConfiguration
} // end class
