/*
 * Holds the repository's environments in the "environments" reference collection and maps class
 * names in this package to short aliases for marshaling. Adding, removing and deleting an
 * environment go through the CUD tracker's version manager: check out this manager, and the
 * environment where it changes, then change the collection, then check in with a message from the
 * bundle. When no tracker is set, these three methods change nothing. Name lookups and path
 * lookups read the same collection: paths go down through getEnvironmentElement and up through
 * "owner" references. Packager attach and detach use the same add and remove steps, but attach
 * does not check in.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.EnvironmentManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.packager.impl.NameReferenceUtil;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class EnvironmentManagerImpl extends EnvironmentObjectImpl implements EnvironmentManager {
    
    static final String RCS_ID = "$Id: EnvironmentManagerImpl.java,v 1.22 2007/10/16 19:14:13 jdoe Exp $";

    /**
     * Message bundle whose keys supply the check-in comments and exception texts used below.
     */
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    
    /**
     * Name of the reference collection that holds the managed environments; getPackageType returns
     * it too.
     */
    private static final String ENVIRONMENTS = "environments";
    
    public EnvironmentManagerImpl() throws RepositoryException {
    }

    /**
     * Gives the manager a fixed OID and name and records the parent repository's OID as owner, so
     * parent must not be null.
     */
    public EnvironmentManagerImpl(Repository parent) throws RepositoryException {
        this();
        setOID("EnvironmentManager/SBYN701");
        setName("eGate EnvironmentManager API");
        setOwnerOID(parent.getOID());
    }
    
    /**
     * Returns the same shared mapper instance that ClassNameMapper.getInstance gives.
     */
    public MarshalableFactory.ClassNameMapper getClassNameMapper() {
        return ClassNameMapper.singleton;
    }
    
    /**
     * The new environment gets this manager's tracker and, when there is one, is reported as
     * created; it is not put in the collection here, so addEnvironment must still be called.
     */
    public Environment createEnvironment(final String name) throws RepositoryException {
        Environment ret = new EnvironmentImpl(name);        
        ret.setCUDTracker(getCUDTracker());
        if (ret.getCUDTracker() != null) {
            ret.getCUDTracker().objectCreated(ret);
        }
        return ret;
    }
    
    /**
     * Looks up the entry with this name in the environments collection and casts it to
     * Environment; the result is null when no entry matches.
     */
    public Environment getEnvironment(final String name) throws RepositoryException {
        return (Environment) getReferenceValue(ENVIRONMENTS, name);
    }
    
    public Collection getEnvironments() throws RepositoryException {
        return getReferenceCollection(ENVIRONMENTS);
    }
    
    /**
     * The system ID is this object's reference ID, cast to String.
     */
    public String getSystemID() {
        return (String) getReferenceID();
    }
    
    public void addEnvironment(Environment environment) 
    throws RepositoryException, IllegalArgumentException {
    	// The duplicate-name check comes before any checkout, so a clash throws without touching
    	// the repository.
    	if( null != getEnvironment(environment.getName()) )
    	{
    		Object[] args ={"Environment"};
    		throw new IllegalArgumentException(rb.getString("STR_ENV_EXIST"));
    	}
        if (getCUDTracker() != null) {
            VersionManager vmanager = getCUDTracker().getVersionManager();
            // The manager and the environment are both checked out before the collection changes,
            // and both are checked in by the single checkIn call below.
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(environment);         
            // An environment built elsewhere may have no tracker; it gets this manager's tracker
            // only in that case.
            if (environment.getCUDTracker() == null) {
                environment.setCUDTracker(getCUDTracker());
            }
            ((EnvironmentImpl) environment).setOwner(this);
            addReferenceValue(ENVIRONMENTS, environment);
            ArrayList list = new ArrayList(2);
            list.add(this);
            list.add(environment);
            vmanager.checkIn(list, rb.getString("STR_ADDED_ENV"));
        }
    }

    /**
     * Works like addEnvironment but takes any Persistable: owner and tracker are set only when the
     * element is an Environment, yet the element goes into the environments collection either way.
     * After the check-in, both objects are checked out for write again.
     */
    public void addElement (final Persistable element) throws RepositoryException 
    {
    	if( null != getEnvironment(element.getName()) )
    	{
    		throw new IllegalArgumentException("Environment with that name already exists.");
    	}
    	if (getCUDTracker() != null) 
    	{
    		VersionManager vmanager = getCUDTracker().getVersionManager();
    		vmanager.checkOutForWrite(this);
    		vmanager.checkOutForWrite(element);
    		
    		if(element instanceof Environment)
    		{
    			if(((Environment)element).getCUDTracker() == null) 
    			{
    				((Environment)element).setCUDTracker(getCUDTracker());
    			}
    			((EnvironmentImpl) element).setOwner(this);
    		}
    		addReferenceValue(ENVIRONMENTS, element);
    		
    		ArrayList list = new ArrayList(2);
    		list.add(this);
    		list.add(element);
    		vmanager.checkIn(list, rb.getString("STR_ADDED_ENV"));
    		vmanager.checkOutForWrite(this);
    		vmanager.checkOutForWrite(element);
    	}
    }
    
    public void initialize(final Repository rep) throws RepositoryException {
    }
    
    /**
     * Maps class names in this package to aliases and back. For example
     * com.cyvonor.model.common.impl.FileImpl maps to "EnvironmentManager/File", and
     * "EnvironmentManager/File" maps back to it.
     */
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {
        
        static final String RCS_ID = "$Id: EnvironmentManagerImpl.java,v 1.22 2007/10/16 19:14:13 jdoe Exp $";
        
        static final String PREFIX = "com.cyvonor.model.common.impl.";
        
        static final String SUFFIX = "Impl";

        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance() {
            return singleton;
        }

        /**
         * EnvironmentManagerImpl keeps its full class name as alias. Other classes must lie in
         * PREFIX's package: PREFIX is cut off, and so are as many trailing characters as SUFFIX
         * has. For example EnvironmentImpl gives "EnvironmentManager/Environment". A class outside
         * the package gives null.
         */
        public String getAlias(Class clazz) {
            if (null == clazz) {
                return null;
            }
            
            if (EnvironmentManagerImpl.class == clazz) {
                return clazz.getName();
            }
            
            String name = clazz.getName();
            if (! name.startsWith(PREFIX)) {
                return null;
            }
            name = name.substring(PREFIX.length());
            name = name.substring(0, name.length() - SUFFIX.length());
            return "EnvironmentManager" + '/' + name;
        }
        
        /**
         * Inverse of getAlias; for example "EnvironmentManager/Environment" gives
         * com.cyvonor.model.common.impl.EnvironmentImpl, and an alias without the expected prefix
         * gives null.
         */
        public String getClassName(String alias) {
            if (null == alias) {
                return null;
            }
            
            // Tested first because the manager's alias is its full class name, which does not
            // start with ALIAS_PREFIX.
            if (EnvironmentManagerImpl.class.getName().equals(alias)) {
                return alias;
            }
            
            final String ALIAS_PREFIX = "EnvironmentManager/";

            if (! alias.startsWith(ALIAS_PREFIX)) {
                return null;
            }
            // Takes everything after the first slash, so "EnvironmentManager/a/b" gives PREFIX +
            // "a/b" + SUFFIX.
            return PREFIX + alias.substring(alias.indexOf('/') + 1) + SUFFIX;
        }
    }
   
    /**
     * Only the manager is checked out and checked in here; the removed environment itself is not
     * versioned. Returns what removeReferenceValue gives, or null when there is no tracker.
     */
    Environment removeEnvironment(final Environment environment) throws RepositoryException
    {
        Environment ret = null;
        if (getCUDTracker() != null) {
            VersionManager vmanager = getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            
            ret = (Environment) removeReferenceValue(ENVIRONMENTS, environment); 
            vmanager.checkIn(this, rb.getString("STR_REMOVED_ENV") + " ");          
        }        
        return ret;
    }   
    
    /**
     * Deletes through deleteReferenceValue rather than removing. When the deleted environment has
     * version info, its version number is tagged as "DELETED_" plus the current branch name before
     * the manager is checked in; branch "main" gives tag "DELETED_main".
     */
    public Environment deleteEnvironment(final Environment entry) 
    throws RepositoryException 
    {
    	Environment ret = null;
    	if (getCUDTracker() != null) 
    	{
    		VersionManager vmanager = getCUDTracker().getVersionManager();
    		vmanager.checkOutForWrite(this);
    		
    		ret = (Environment) deleteReferenceValue(ENVIRONMENTS, entry);
    		if(ret != null && ret.getVersionInfo() != null)
    		{
    			//Tag the deleted entry into the branch deleted tags
    			Map map = new HashMap();
    			map.put(ret, ret.getVersionInfo().getVersionNumber());
    			vmanager.tag(map, "DELETED_" + vmanager.getCurrentBranch().getBranchName());
    		}
    		
    		vmanager.checkIn(this, rb.getString("STR_DELED_ENV") + " ");
    	}        
    	return ret;
    }
    
    /**
     * This method and findResolvable both pass the work to NameReferenceUtil, with this manager as
     * context.
     */
    public String getReferenceInfo(final Persistable resolvable) {
        return NameReferenceUtil.getReferenceInfo(this, resolvable);
    }
    
    /**
     * The manager reports no external references: each call returns a new empty list.
     */
    public Collection getExternalReferences(final Repository r) throws RepositoryException {
        return new ArrayList();
    }
    
    public String getPackageType() {
        return ENVIRONMENTS;
    }
    
    /**
     * Imports an environment from a packager. Anything that is not an Environment gets
     * IllegalArgumentException, and a name already in the collection gets repository exception
     * EXP009. Otherwise both objects are checked out, the owner is set and the environment is
     * added. A tracker is required because it is used without a null check, and nothing is checked
     * in here.
     */
    public void attachPackagerSupport(final PackagerSupport attachingObject) throws RepositoryException {
        Environment importingEnv = null;
        if (attachingObject instanceof Environment) {
            importingEnv = (Environment) attachingObject;
            Environment existingProject = getEnvironment(importingEnv.getName());
            if (existingProject != null) {
                Object[] args = new Object[] {"Environment", existingProject.getName()};
	            throw ExceptionUtil.createRepositoryException(null, "EXP009", 
                MessageFormat.format(rb.getString("STR_GIVEN_NAME_IMPORT_TEMP"), args), 
	            new String[] {existingProject.getName()});
            }
            VersionManager vmanager = getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(importingEnv);         
                         
            if (importingEnv.getCUDTracker() == null) {
                importingEnv.setCUDTracker(getCUDTracker());
            }
            ((Persistable) importingEnv).getPersistableSupport().setReferenceProperty("owner", this);
            ((Persistable) importingEnv).getPersistableSupport().setOwnerOID(getOID());
            addReferenceValue("environments", importingEnv);
            
        } else {
        	Object[] args = new Object[] {attachingObject, "Project"};
            throw new IllegalArgumentException(MessageFormat.
            	format(rb.getString("STR_GIVEN_CANNOT_CATCH_TEMP"), args));
        }
    }
    
    /**
     * No packager info is provided; callers get null.
     */
    public PackagerInfo getPackagerInfo(final Repository r) throws RepositoryException {
        return null;
    }
    
    public Persistable findResolvable(final String referenceInfo) {
        return NameReferenceUtil.findResolvable(this, referenceInfo);
    }

    /**
     * Implementation in which the 'key' is the environment name.
     * 
     * @param packageSupportName The environment name to look for.
     * @return Was it found.
     * @throws PackagerException If the environments cannot be read.
     */
    public boolean isAttachConflict (final String packageSupportName) throws PackagerException {
        try {
            boolean foundConflict = false;
            // A linear scan for an exact, case-sensitive name match. A RepositoryException while
            // reading becomes PackagerException EXP010, which carries the exception's full text.
            Collection envirs = getEnvironments();
            for (Iterator iter = envirs.iterator();iter.hasNext();) {
                String name = ((Environment) iter.next()).getName();
                if (name.equals(packageSupportName)) {
                    foundConflict = true;
                    break;
                }
            }
            return foundConflict;
        } catch (RepositoryException e) {
            throw new PackagerException("EXP010" , new Object[]{ExceptionUtil.getAllAsString(e)});
        }
    }
    
    /**
     * Only Environments are detached, through removeEnvironment, so the manager is versioned but
     * the environment is not; other objects are ignored.
     */
    public void detachPackagerSupport(final PackagerSupport detachingObject) throws RepositoryException {
        Environment importingEnv = null;
        if (detachingObject instanceof Environment) {
            importingEnv = (Environment) detachingObject;
            removeEnvironment(importingEnv);
        }
    }
    
    /**
     * @see com.cyvonor.model.common.EnvironmentManager#getEnvironmentElementByPath(String)
     */
    public EnvironmentElement getEnvironmentElementByPath(String path)
        throws RepositoryException {
        // The first token names an environment, and each later token is looked up in the current
        // element, which must itself be an Environment. "Dev/Q1" gives element Q1 of Dev;
        // "Dev/Q1/X" gives null unless Q1 is an Environment. StringTokenizer skips empty tokens,
        // so "/Dev//Q1" acts like "Dev/Q1", and an empty path gives null.
        EnvironmentElement ret = null;
        StringTokenizer st = new StringTokenizer(path, "/");
        if(st.hasMoreTokens()) {
            ret = getEnvironment(st.nextToken());
        }
        if(ret != null) {
            while(st.hasMoreTokens()) {
                if(ret instanceof Environment) {
                    ret = ((Environment)ret).getEnvironmentElement(st.nextToken());
                } else {
                    ret = null;
                    break;
                }
            }
        }
        return ret;
    }
    
    public String getEnvironmentPath(EnvironmentElement envElem) throws RepositoryException {
        
        if(null == envElem) {
            return null;
        }
        // Environments are path roots. Other elements are prefixed by the path of their "owner"
        // reference; for example "Q1" owned by environment "Dev" gives "Dev/Q1". Without an owner,
        // only the element's own name is returned.
        if(! (envElem instanceof Environment)) {
            EnvironmentElement parent = (EnvironmentElement)
                ((Persistable)envElem).getPersistableSupport().getReferenceProperty("owner");
            if(parent != null) {
                // The recursion stops at an Environment or at an element with no owner.
                return getEnvironmentPath(parent) + "/" + envElem.getName();
            }
        }
        
        return envElem.getName();
    }
    
}
