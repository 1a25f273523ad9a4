package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentConfiguration;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.EnvironmentExportExclude;
import com.cyvonor.model.common.EnvironmentManager;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerFactory;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Provides an internal implementation of a environment.
 */
public class EnvironmentImpl extends EnvironmentObjectImpl
		implements Environment, PackagerSupport {
	static final String RCS_ID = "$Id: EnvironmentImpl.java,v 1.23 2006/10/04 21:57:17 devuser Exp $";	  
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    
    /** Property name of the owner reference */
    private static final String OWNER = "owner";

	/** Variable to hold collection of environment elements */
	private static final String ENVIRONMENT_ELEMENTS = "environmentElements";

    /** Constant holding value to indicate the environment element type. */
    private static final String ENVIRONMENT_ELEMENT_TYPE = "environmentElementType";
    
    /** Property name to hold the security realm */
    private static final String SECURITY_REALM = "securityRealm";

	/** Variable to hold configuration object */
	private static final String CONFIGURATION = "Configuration";
    
    /**
     * This system ID is used to look up the project manager API when resolving project element
     * references.
     */
    public static final String PROJECT_MANAGER_API_SYSTEM_ID =
		"ProjectManager/SBYN700";


     public EnvironmentImpl()
     	throws com.cyvonor.repository.RepositoryException {
     }

	/**
	 * Constructor.
	 * @param name Name of the environment.
	 */
	public EnvironmentImpl(String name)
		throws com.cyvonor.repository.RepositoryException {
		super(name);
	}


	/**
	 * Moves this environment to a new owner, which must be an
	 * EnvironmentManager or an Environment.
	 *
	 * @throws com.cyvonor.repository.RepositoryException
	 *	 if operation fails.
	 */
	private void changeOwner(RepositoryObject owner)
		throws RepositoryException {
		
 		// A null owner is rejected before any state is read.
 		if (owner == null) {
 			throw new IllegalArgumentException(rb.getString("STR_NEW_OWNER_NULL"));
 		}
 		
 		RepositoryObject old = (RepositoryObject) getReferenceProperty(OWNER);
 		
 		//If they're the same then nothing to do
 		if (owner == old) {
 			return;
 		}
 		
 		EnvironmentManager environmentManager = null;
 		Environment environment = null;
 		//The only objects that can own Environments are
 		//EnvironmentManager and Environment
 		if (owner instanceof EnvironmentManager) {
 			environmentManager = (EnvironmentManager) owner;
 		} else if (owner instanceof Environment) {
 			environment = (Environment) owner;
 		} else {
 			// Any owner that is neither an EnvironmentManager nor an Environment is rejected.
 			throw new IllegalStateException(rb.getString("STR_INVALID_FORMER_OWNER"));
 		}
 		
 		//Check for duplicate names in environmentManager
 		if (environmentManager != null && environmentManager.getEnvironment(getName()) != null) {
 			Object[] args = {"Environment",
 							this.getName(), "EnvironmentManager"
 			};
 			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_DUP_TEMP"), args));
 		}
 		if (environment != null) {
 			//See if the environment already contains object by
 			//the same name
 			EnvironmentElement environmentElement = environment.getEnvironmentElement(getName());
 			// Only a child Environment with the same name blocks the move; a non-environment
 			// element with that name does not.
 			if (environmentElement != null && environmentElement instanceof Environment) {
 				Object[] args = {"Environment",
 							this.getName(), "parent Environment"
 			};
 			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_DUP_TEMP"), args));
 			}
 		}

 		//Remove the object to be re-paranted from the previous owner
 		if (null != old && old instanceof EnvironmentManager) {
 			EnvironmentManagerImpl mgr = (EnvironmentManagerImpl) old;
 			mgr.removeEnvironment(this);
 		}
 		if (null != old && old instanceof Environment) {
 			EnvironmentImpl env = (EnvironmentImpl) old;
 			env.removeEnvironmentElement(this);
 		}
 		
 		//Assign new owner
 		setReferenceProperty(OWNER, owner);
 		setOwnerOID(owner.getOID());
 	}

	/**
	 * Adds a project element to this project.
	 * @param envElement Project element to add.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public void addEnvironmentElement(
		EnvironmentElement envElement)
		throws com.cyvonor.repository.RepositoryException {
		
		// The duplicate-name check runs before anything is checked out, so a clash leaves this
		// environment and the element untouched.
		if (getEnvironmentElement(envElement.getName()) != null) {
			Object[] args = {EnvironmentElement.class.getSimpleName(), 
				envElement.getName(), EnvironmentElement.class.getSimpleName()
	};
 			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_EXIST_TEMP"), args));
		}

		// Without a CUD tracker nothing is added at all and no error is raised, so the duplicate
		// check above is the only effect.
		if (getCUDTracker() != null) {
			VersionManager vmanager = getCUDTracker().getVersionManager();
			vmanager.checkOutForWrite(this);
			vmanager.checkOutForWrite(envElement);

			//If the env element is new then track it.
 			if (envElement.getCUDTracker() == null) {
 			  	envElement.setCUDTracker(this.getCUDTracker());
 			  	envElement.getCUDTracker().objectCreated(envElement);
 			}

			envElement.setParentEnvironment(this);

			// The parent link is set before the element joins the collection, so the owner change
			// inside setParentEnvironment still sees the element as absent here.
			this.addReferenceValue(ENVIRONMENT_ELEMENTS, envElement);	

			ArrayList list = new ArrayList(2);
			list.add(this);
			list.add(envElement);

			vmanager.checkIn(list, rb.getString("STR_ADD_ENV_EL") + " ");
			
			// Checking both objects out again after the check-in leaves them writable, so the
			// caller can keep editing them in the same session.
			vmanager.checkOutForWrite(this);
			vmanager.checkOutForWrite(envElement);
		}

	}


     public EnvironmentElement removeEnvironmentElement(
     	EnvironmentElement envElement)
     	throws com.cyvonor.repository.RepositoryException {

     	EnvironmentElement rtn = null;
		if (getCUDTracker() != null) {
			VersionManager vmanager = getCUDTracker().getVersionManager();
			vmanager.checkOutForWrite(this);

			// Without a CUD tracker nothing is removed and null is returned.
			rtn = (EnvironmentElement) this.removeReferenceValue(ENVIRONMENT_ELEMENTS, envElement);

			// The removal is checked in at once; the object is then checked out again so it stays
			// editable.
			vmanager.checkIn(this, rb.getString("STR_REMOVE_ENV_EL") + " ");

			vmanager.checkOutForWrite(this);
		}
		return rtn;
 
     }

	/**
	 * Returns collection of environment elements from this environment.
	 * @return Collection of environment elements.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public Collection getEnvironmentElements() throws com.cyvonor.repository.RepositoryException {
		return getReferenceCollection(ENVIRONMENT_ELEMENTS);
	}

	/**
	 * Returns a <code>EnvironmentElement</code> based on name.
	 * Returns null if not found.
	 * @param name Name of the environment element
	 * @return environment element if found or else null.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public EnvironmentElement getEnvironmentElement(String name)
		throws com.cyvonor.repository.RepositoryException {
		return (EnvironmentElement) getReferenceValue(ENVIRONMENT_ELEMENTS, name);
	}

	/**
	 * Get the reference to the parent environment of this environment.
	 * @return The parent environment for this environment.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public com.cyvonor.model.common.Environment getParentEnvironment()
		throws com.cyvonor.repository.RepositoryException {
			Object obj = getReferenceProperty(OWNER);
			// Returns null when the owner is an EnvironmentManager, which means this is a
			// top-level environment.
			return (obj instanceof Environment) ? (Environment)obj: null;
		}

    /**
     * Get the type of this environment element.
     *
     * @return    The environment element type.
     * @exception com.cyvonor.repository.RepositoryException
     *            if operation fails.
     */
    public String getEnvironmentElementType()
		throws com.cyvonor.repository.RepositoryException {
        return (String) getPartOfProperty(ENVIRONMENT_ELEMENT_TYPE);
    }

    /**
     * Set the type of this environment element.
     *
     * @param   value   The environment element type.
     * @exception com.cyvonor.repository.RepositoryException
     *            if operation fails.
     */
    public void setEnvironmentElementType(String value)
		throws com.cyvonor.repository.RepositoryException {
        setPartOfProperty(ENVIRONMENT_ELEMENT_TYPE, value);
    }

	/**
	 * Set the reference to the parent environment of this environment.
	 * @param project The parent environment for this environment.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public void setParentEnvironment(com.cyvonor.model.common.Environment project)
		throws com.cyvonor.repository.RepositoryException {
		
		this.setOwner(project);
		
	}
	
	public void setOwner(EnvironmentManager owner) throws RepositoryException {
		
		this.changeOwner((RepositoryObject) owner);
		
	}
	
	public void setOwner(Environment owner) throws RepositoryException {
		
		this.changeOwner(owner);
		
	}
	
	/**
	 * Removes an environment element from this project.
	 * @param envElement Project elements to delete.
	 * @return Returns the EnvironmentElement or null if the element is not found.
	 * @exception com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public EnvironmentElement deleteEnvironmentElement(EnvironmentElement envElement)
		throws RepositoryException {
			
		EnvironmentElement rtn = null;
		if (getCUDTracker() != null) {
			VersionManager vmanager = getCUDTracker().getVersionManager();
			vmanager.checkOutForWrite(this);

			rtn = (EnvironmentElement) this.deleteReferenceValue(ENVIRONMENT_ELEMENTS, envElement);

			// An element with no version info is removed without being tagged.
			if (rtn != null && rtn.getVersionInfo() != null) {

				Map map = new HashMap();
				map.put(rtn, rtn.getVersionInfo().getVersionNumber());
				
				// This tags the deleted element at its last version number. For example, on branch
				// "main" the tag is "DELETED_main".
				vmanager.tag(map, "DELETED_" + vmanager.getCurrentBranch().getBranchName());
			}

			// The collection change is checked in even when the element was not found.
			vmanager.checkIn(this, rb.getString("STR_DEL_ENV_EL") + " ");

			vmanager.checkOutForWrite(this);
		}
		return rtn;
		
	}

	/**
	 * Method which is called on delete of this object.
	 * This should delete all aggregated objects and free up any other
	 * objects
	 * references.
	 * 
	 * @throws com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public void onDelete() throws RepositoryException {
		// The inherited cleanup runs first, and then every element in the collection is deleted
		// with this environment.
		super.onDelete();
		
		//Delete all its environment elements (see property accessor
		//for details).
		deleteReferenceCollection(ENVIRONMENT_ELEMENTS);
	}
 	
 	/**
	 * Method which tells whether the object supports versioning or not.
	 */ 
	public boolean isVersionable() throws RepositoryException {
		// Environments report themselves as not versionable, even though their changes go through
		// check-out and check-in.
		return false;
	}

    /**
     * Get the principal string for the security realm of this
     * environment element.
     *
     * @return    Security realm associated.
     * @exception com.cyvonor.repository.RepositoryException
     *            if operation fails.
     */
    public String getSecurityRealm()
		throws com.cyvonor.repository.RepositoryException {
        String securityRealmString = (String) getPartOfProperty(SECURITY_REALM);

        //If it's not set up yet you can't return null.
        if(null == securityRealmString) {
            // Callers get an empty string rather than null before a realm has been set.
            securityRealmString = "";
        }

        return securityRealmString;
    }

    /**
     * Set the principal for the security realm of this
     * environment element.
     *
     * @param   securityRealmString   The principal for the security realm.
     * @exception com.cyvonor.repository.RepositoryException
     *            if operation fails.
     */
    public void setSecurityRealm(String securityRealmString)
		throws com.cyvonor.repository.RepositoryException {
        // A null argument fails here with a NullPointerException.
        setPartOfProperty(SECURITY_REALM, new String(securityRealmString));

    }
    
    public PackagerInfo getPackagerInfo(Repository repository)
		throws com.cyvonor.repository.RepositoryException {
		PackagerInfo info = PackagerFactory.createPackagerInfo();
		HashMap exportObjectMap = new HashMap();
		List externalReferenceInfos = new ArrayList();

		computeForPackager(exportObjectMap, externalReferenceInfos, repository);
		info.setRootPackagerSupportOID(getOID());
		info.setRootPackagerSupportName(getName());
		info.setPersistableObjects(exportObjectMap);
		info.setPackageType(this.getPackageType());
		info.setExternalReferenceInfos(externalReferenceInfos);
		return info;
	}

	public void attachPackagerSupport(PackagerSupport attachingObject)
		throws com.cyvonor.repository.RepositoryException {
		Environment importingEnv = null;
		if (attachingObject instanceof Environment) {
			importingEnv = (Environment) attachingObject;
		} else {
			Object[] args = {attachingObject, Environment.class.getSimpleName()		};
			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_CANNOT_CATCH_TEMP"), args));
		}
		
		//Check for conflicts
		EnvironmentElement existingProjectElement =
			this.getEnvironmentElement(importingEnv.getName());

		// A name clash with any existing element aborts the import before anything is checked out.
		if (existingProjectElement != null ) {
			Object[] args = {Environment.class.getSimpleName(),
				existingProjectElement.getName()
			};
			throw ExceptionUtil.createRepositoryException(
	            		null,
	            		"EXP009",
	            		MessageFormat.format(rb.getString("STR_GIVEN_NAME_IMPORT_TEMP"), args),
	            		null);
		}		

		VersionManager vmanager = getCUDTracker().getVersionManager();

		vmanager.checkOutForWrite(this);
		vmanager.checkOutForWrite(importingEnv);

		// The importing environment takes this tracker if it has none. Unlike
		// addEnvironmentElement, it is not registered as created and nothing is checked in here.
		if (importingEnv.getCUDTracker() == null) {
			importingEnv.setCUDTracker(this.getCUDTracker());
		}

		((Persistable) importingEnv).getPersistableSupport().setReferenceProperty(
			"owner", this);
		((Persistable) importingEnv).getPersistableSupport().setOwnerOID(this.getOID());

		addReferenceValue(ENVIRONMENT_ELEMENTS, importingEnv);

	}

	/**
	 * Detaching has no effect.
	 */
	public void detachPackagerSupport(PackagerSupport detachingObject) throws RepositoryException {}
	public String getPackageType() {
		return PACKAGE_TYPE_NAME;
	}

	/**
	 * Always returns a single-element list holding this environment.
	 */
	public Collection getExternalReferences(Repository r) throws com.cyvonor.repository.RepositoryException {
		HashMap packagerSupportNameMap = new HashMap();
		packagerSupportNameMap.put(this, this);
		return new ArrayList(packagerSupportNameMap.keySet());
	}

	/**
	 * Takes text of the form "type!prefix!name|rest" and returns the part after the first "!" of
	 * the second token, or null if the type is not this package type. For example,
	 * "environments!Env1|x" gives "Env1". nextToken throws rather than returning null when no
	 * token is left.
	 */
	private String getTopLevelName(String auxInfo) {
		StringTokenizer strTok = new StringTokenizer(auxInfo);
		String objectType = strTok.nextToken("!");

		if (objectType == null || !objectType.equals(PACKAGE_TYPE_NAME))
			return null;

		// The tokenizer is still positioned on the "!" delimiter, so this token starts with "!".
		// The substring below strips it, and keeps the whole token when it holds no "!".
		String retVal = strTok.nextToken("|");

		if (retVal != null) {
			int ind1 = retVal.indexOf("!");
			retVal = retVal.substring(ind1 + 1);
		}
		return retVal;
	}
	
	/**
	 * Exports the whole subtree, including this environment, and follows every reference from it.
	 * The environment elements are merged into the export map last.
	 */
	private void computeForPackager(Map exportObjectMap, List externalReferenceInfos, Repository repository)
		throws RepositoryException {
		
		Map exportPEMap = new HashMap();
		Map ignoredObjectMap = new HashMap();
		getAllEnvironmentElements(this, exportPEMap);
		exportPEMap.put(this, this);
		Iterator peIter = exportPEMap.keySet().iterator();
		EnvironmentElement element = null;		
		while (peIter.hasNext()) {
			element = (EnvironmentElement) peIter.next();
			processReferencesMap(element, exportPEMap, exportObjectMap,
				ignoredObjectMap, externalReferenceInfos,repository);
		}

		exportObjectMap.putAll(exportPEMap);
	}

	private void getAllEnvironmentElements(Environment project, Map result)
		throws RepositoryException {
		Collection pElements = project.getEnvironmentElements();
		if (pElements == null)
			return;
		Iterator iter = pElements.iterator();
		EnvironmentElement element;
		while (iter.hasNext()) {
			element = (EnvironmentElement)iter.next();
			result.put(element, element);
			if (element instanceof Environment) {
				getAllEnvironmentElements((Environment)element, result);
			}
		}

	}

	/**
	 * Recursively walks the references of a persistable. The three maps together act as the
	 * visited set, so a reference already exported, excluded or queued is never processed twice,
	 * which keeps cycles from recursing forever.
	 */
	private void processReferencesMap(
		Persistable persistable,
		Map exportPEMap,
		Map exportObjectMap,
		Map ignoredObjectMap,
		List externalReferenceInfos,
		Repository repository)
		throws RepositoryException {
		Collection references = null;
		if (!persistable.getPersistableSupport().isResolved()) {
			persistable.resolve(true);
		}
		references = persistable.getPersistableSupport().getPersistableReferences();
		Iterator iter = references.iterator();
		while (iter.hasNext()) {
			Persistable temp = (Persistable)iter.next();
			if      ((exportPEMap.get(temp) == null) &&
			         (exportObjectMap.get(temp) == null) &&
			         (ignoredObjectMap.get(temp) == null)) {

				// Project elements are never exported. When the project manager API is present
				// they are recorded as name references, and continue skips recursing into them.
				if (temp instanceof ProjectElement) {
					API projMgr = repository.getAPI(PROJECT_MANAGER_API_SYSTEM_ID);
					if (projMgr != null) {
						String referenceInfo = ((NameReferenceResolver)projMgr).getReferenceInfo(temp);
						if (referenceInfo != null) {
							ExternalReferenceInfo info = PackagerFactory.createNameTypeExternalReferenceInfo(
								persistable.getOID(), temp.getOID(), projMgr.getSystemID(), referenceInfo);
							externalReferenceInfos.add(info);
						}
					}
					continue;

				} else if (temp instanceof EnvironmentExportExclude) {
					ExternalReferenceInfo info = PackagerFactory.createIgnoreTypeExternalReferenceInfo(
						persistable.getOID(), temp.getOID(), null, null);
					externalReferenceInfos.add(info);
					ignoredObjectMap.put(temp, temp);

				} else if (temp instanceof EnvironmentElement) {
					// A referenced Environment that is not already in the export tree is written
					// as an ignore reference and is not followed.
					if (temp instanceof Environment) {
						ExternalReferenceInfo info = PackagerFactory.createIgnoreTypeExternalReferenceInfo(
							persistable.getOID(), temp.getOID(),
							this.getAPI().getSystemID(), this.getAPI().getReferenceInfo(temp));
						externalReferenceInfos.add(info);
						continue;

					} else {
						// An element is exported when it has no parent or its parent is being
						// exported. Otherwise it becomes a name reference, unless the reference
						// info is empty, in which case it is exported.
						if ( ((EnvironmentElement) temp).getParentEnvironment() == null) {
							exportObjectMap.put(temp, temp);

						} else {
							Environment tmpProject = ((EnvironmentElement)temp).getParentEnvironment();
							if (exportPEMap.get(tmpProject) != null) {
								exportObjectMap.put(temp, temp);
							} else {
								String referenceInfo = this.getAPI().getReferenceInfo(temp);
								ExternalReferenceInfo info = PackagerFactory.createNameTypeExternalReferenceInfo(
									persistable.getOID(), temp.getOID(), this.getAPI().getSystemID(), referenceInfo);
								if (info.getAuxReferenceInfo() != null &&
										!info.getAuxReferenceInfo().equals("")) {
									externalReferenceInfos.add(info);
									continue;
								} else	{
									exportObjectMap.put(temp, temp);
								}
							}
						}
					}

				} else if (temp instanceof API) {
					// API objects are neither exported nor followed.
					ignoredObjectMap.put(temp, temp);
					

				} else if (temp instanceof NameReferenceResolvable) {
					NameReferenceResolvable nameResolvable = (NameReferenceResolvable) temp;
					NameReferenceResolver nameResolver = 
						(NameReferenceResolver) repository.getAPI(nameResolvable.getResolverSystemID());
					String auxInfo = nameResolver.getReferenceInfo(nameResolvable);
					// When the resolver returns null, the object is not exported; it is marked as
					// visited and its references are still walked.
					if (auxInfo == null) {
						ignoredObjectMap.put(temp, temp);
						processReferencesMap(
							temp,
							exportPEMap, exportObjectMap, ignoredObjectMap,
							externalReferenceInfos, repository);
						continue;
					}
					if (auxInfo != null) {
						ExternalReferenceInfo info = PackagerFactory.createNameTypeExternalReferenceInfo(
							persistable.getOID(), temp.getOID(), nameResolvable.getResolverSystemID(), auxInfo);
						if (info.getAuxReferenceInfo() != null &&
								!info.getAuxReferenceInfo().equals("")) {
							externalReferenceInfos.add(info);
							continue;
						} else {
							exportObjectMap.put(temp, temp);							
						}
					}
				} else {
					exportObjectMap.put(temp, temp);
				}
				// Recursion continues only into objects that were exported, not into ignored ones.
				if (ignoredObjectMap.get(temp) == null) {
					processReferencesMap(
						temp,
						exportPEMap, exportObjectMap, ignoredObjectMap,
						externalReferenceInfos, repository);
				}
			}
		}

	}

	/**
	 * Walks up to the top-level environment and uses its owner as the manager. The result is
	 * cached in api, so later ownership changes are not reflected.
	 */
	private com.cyvonor.model.common.EnvironmentManager getAPI()
		throws com.cyvonor.repository.RepositoryException {
		if (api == null) {
			EnvironmentImpl parentProject = this;
			while (parentProject.getParentEnvironment() != null) {
				parentProject = (EnvironmentImpl) parentProject.getParentEnvironment();
			}
			api =
				(EnvironmentManager) parentProject.getReferenceProperty("owner");
		}
		return api;
	}

	/**
	 * A conflict is an element whose name exactly equals the given name. A repository failure is
	 * rethrown as a packager exception.
	 */
	public boolean isAttachConflict(String packageSupportName)
		throws PackagerException {
		try {	
			boolean foundConflict = false;
			Collection envirs = this.getEnvironmentElements();
			Iterator iter = envirs.iterator();
			String name;
			while(iter.hasNext()) {
				name = ((EnvironmentElement) iter.next()).getName();
				if (name.equals(packageSupportName)) {
					foundConflict = true;
					break;
				}
			}
			return foundConflict;

		} catch (RepositoryException e) {
			throw new PackagerException("EXP010", new Object[] {ExceptionUtil.getAllAsString(e)});
		}
	}

    EnvironmentManager api = null;
	static final String PACKAGE_TYPE_NAME = "environments";

    /**
 	* Get the configuration object associated with this environment.
	 * @return The configuration object.
 	* @exception com.cyvonor.repository.RepositoryException
 	*            if operation fails.
 	*/
	public EnvironmentConfiguration getConfiguration()
			throws com.cyvonor.repository.RepositoryException {
			return (EnvironmentConfiguration) getPartOfProperty(CONFIGURATION);
	}

	/**
	 * Set the configuration object for this this environment.
	 * @throws com.cyvonor.repository.RepositoryException
	 *            if operation fails.
	 */
	public void setConfiguration(EnvironmentConfiguration config) 
		throws com.cyvonor.repository.RepositoryException {
	
		// A null configuration is ignored and the previous one is kept.
		if(config != null)
			setPartOfProperty(CONFIGURATION, config);

	}
    /**
     * Accepts any persistable. Only EnvironmentElements get tracking and a parent link; other
     * types are only added to the collection.
     */
    public void addElement(Persistable element) throws RepositoryException {
        if(getEnvironmentElement(element.getName()) != null)
		  throw new IllegalArgumentException("EnvironmentElement with same name (" + element.getName() +
				  ") as given EnvironmentElement already exists.");

      if(getCUDTracker() != null) {  
        VersionManager vmanager = getCUDTracker().getVersionManager();
		vmanager.checkOutForWrite(this);
        vmanager.checkOutForWrite(element);

        if (element instanceof EnvironmentElement) {
            //If the env element is new then track it.
            if ( ((EnvironmentElement)element).getCUDTracker() == null) {
              ((EnvironmentElement)element).setCUDTracker(this.getCUDTracker());
              ((EnvironmentElement)element).getCUDTracker().objectCreated(((EnvironmentElement)element));
            }
            ((EnvironmentElement)element).setParentEnvironment(this);
        }
        addReferenceValue(ENVIRONMENT_ELEMENTS, element);    

        ArrayList list = new ArrayList(2);
        list.add(this);
        list.add(element);

        vmanager.checkIn(list, rb.getString("STR_ADD_ENV_EL") + " ");

        // Only the element is checked out again here, not this environment.
        vmanager.checkOutForWrite(element);
     }
    }

}
