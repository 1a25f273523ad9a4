/*
 * Serves as the single repository API object that registers project variable bundles under
 * PROJECTVARS and environment constant bundles under ENVCONSTANTS as reference values. The create
 * methods only build a bundle, attach this manager's CUD tracker and report the creation to it;
 * the add methods reject a name already registered and then store the bundle. ClassNameMapper
 * turns implementation classes in this package into "ParameterManager/..." aliases and back. Both
 * migration entry points rebuild the variables of an imported bundle: the old variable list is
 * taken out of the bundle's reference map and recreated through the bundle's own
 * createParameterVariable.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.variableconstant.EnvironmentConstantBundle;
import com.cyvonor.model.common.variableconstant.ParameterBundleManager;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.model.common.variableconstant.ParameterVariableExt;
import com.cyvonor.model.common.variableconstant.ProjectVariableBundle;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.MigrationController;
import com.cyvonor.repository.packager.MigrationHandler;
import com.cyvonor.repository.packager.MigrationHandler51;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Persistable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Implementation of the container of project variable bundle and environment constant bundle
 * definitions.
 *
 **/

public class ParameterBundleManagerImpl extends ParameterObjectImpl implements ParameterBundleManager, MigrationHandler, MigrationHandler51{

    static final String RCS_ID="$Id: ParameterBundleManagerImpl.java,v 1.7 2007/08/01 18:49:05 rwolf Exp $";
	ResourceBundle rb=ResourceBundle.getBundle("com.cyvonor.model.common.variableconstant.impl.Bundle");

    /**
     * Relationship keys under which the two kinds of bundle are kept as reference values.
     */
    private static final String PROJECTVARS = "projectvars";
    private static final String ENVCONSTANTS = "envconstants";

	public ParameterBundleManagerImpl() throws RepositoryException 
	{
    }

    /**
     * Uses the fixed system ID as OID, the same value that getSystemID returns, and takes the
     * owner OID from the repository.
     */
    public ParameterBundleManagerImpl(Repository parent)throws RepositoryException 
	{
        this();
        setOID(ParameterBundleManager.PARAMETER_MANAGER_API_SYSTEM_ID);
        setName("eGate ParameterManager API");
        setOwnerOID(parent.getOID());
    }

	public MarshalableFactory.ClassNameMapper getClassNameMapper() {
		return ClassNameMapper.getInstance();
	}

	
	/**
	 * Does not itself call addProjectVariableBundle, so a bundle created here is not found by
	 * getProjectVariableBundle until it is added. The tracker is notified only when this manager
	 * has one.
	 */
	public ProjectVariableBundle createProjectVariableBundle(Project parent, String nameProto) throws RepositoryException
	{
	    ProjectVariableBundle csr = new ProjectVariableBundleImpl(parent, nameProto);
	    csr.setCUDTracker(getCUDTracker());
	    if (csr.getCUDTracker() != null)
		csr.getCUDTracker().objectCreated(csr);
	    return csr;
	}

    public ProjectVariableBundle getProjectVariableBundle(String name) throws RepositoryException {
        return (ProjectVariableBundle)getReferenceValue(PROJECTVARS, name);
    }

    public Collection getProjectVariableBundles() throws RepositoryException {
        return getReferenceCollection(PROJECTVARS);
    }
    
    /**
     * Throws IllegalArgumentException, formatting the STRING_PROJ_NAME_EXIST_TEMP template with
     * "ProjectVariableBundle", when a bundle with the same name is already registered. A tracker
     * already set on the bundle is kept.
     */
    public void addProjectVariableBundle(ProjectVariableBundle value) throws RepositoryException,IllegalArgumentException 
	{
		if(null!=(getProjectVariableBundle(value.getName())))
		{
			Object[] objParam = new Object[]{"ProjectVariableBundle"};
			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STRING_PROJ_NAME_EXIST_TEMP"), objParam));
		}
    	if (value.getCUDTracker() == null)
    	{
    	    value.setCUDTracker(getCUDTracker());
    	}
        addReferenceValue(PROJECTVARS, value);
    }

    /**
     * Package-private. It goes through removeReferenceValue, while the public delete method uses
     * deleteReferenceValue.
     */
    ProjectVariableBundle removeProjectVariableBundle(ProjectVariableBundle value) throws RepositoryException 
	{
        return (ProjectVariableBundle)removeReferenceValue(PROJECTVARS, value);
    }

    public ProjectVariableBundle deleteProjectVariableBundle(ProjectVariableBundle value) throws RepositoryException {
        return (ProjectVariableBundle)deleteReferenceValue(PROJECTVARS, value);
    }  
	
	
	
	/**
	 * Mirrors createProjectVariableBundle; the new bundle is not registered under ENVCONSTANTS
	 * until addEnvironmentConstantBundle is called.
	 */
	public EnvironmentConstantBundle createEnvironmentConstantBundle(Environment env, String nameProto) throws RepositoryException
	{
      EnvironmentConstantBundle csr = new EnvironmentConstantBundleImpl(env, nameProto);
	  csr.setCUDTracker(getCUDTracker());
	  if (csr.getCUDTracker() != null)
		csr.getCUDTracker().objectCreated(csr);
	  return csr;
	}

    public EnvironmentConstantBundle getEnvironmentConstantBundle(String name) throws RepositoryException {
        return (EnvironmentConstantBundle)getReferenceValue(ENVCONSTANTS, name);
    }

    public Collection getEnvironmentConstantBundles() throws RepositoryException {
        return getReferenceCollection(ENVCONSTANTS);
    }
    
    /**
     * Applies the same duplicate-name rule and tracker handling as addProjectVariableBundle,
     * formatting the message with "EnvironmentConstantBundle".
     */
    public void addEnvironmentConstantBundle(EnvironmentConstantBundle value) throws RepositoryException,IllegalArgumentException 
	{
        if(null!=(getEnvironmentConstantBundle(value.getName())))
		{
			Object[] objParam = new Object[]{"EnvironmentConstantBundle"};
			throw new IllegalArgumentException(MessageFormat.format(rb.getString("STRING_PROJ_NAME_EXIST_TEMP"), objParam));
		}
    	if (value.getCUDTracker() == null)
    	{
    	    value.setCUDTracker(getCUDTracker());
    	}
        addReferenceValue(ENVCONSTANTS, value);
    }

    EnvironmentConstantBundle removeEnvironmentConstantBundle(EnvironmentConstantBundle value) throws RepositoryException 
	{
        return (EnvironmentConstantBundle)removeReferenceValue(ENVCONSTANTS, value);
    }

    public EnvironmentConstantBundle deleteEnvironmentConstantBundle(EnvironmentConstantBundle value) throws RepositoryException {
        return (EnvironmentConstantBundle)deleteReferenceValue(ENVCONSTANTS, value);
    } 	
	
    public void initialize(Repository parent) throws RepositoryException 
	{
    }

    /**
     * Returns the same constant that the Repository constructor uses as OID.
     */
    public String getSystemID() 
	{
        return ParameterBundleManager.PARAMETER_MANAGER_API_SYSTEM_ID;
    }

    /**
     * Maps classes to the aliases used by MarshalableFactory, and aliases back to classes. The
     * single shared instance is returned by getInstance.
     */
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {

        static final String RCS_ID="$Id: ParameterBundleManagerImpl.java,v 1.7 2007/08/01 18:49:05 rwolf Exp $";

        static final String PREFIX="com.cyvonor.model.common.variableconstant.impl.";
        static final String SUFFIX="Impl";
        
        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance() 
		{
            return singleton;
        }

        /**
         * Returns null for a null class or for a class outside PREFIX. ParameterBundleManagerImpl
         * itself keeps its full class name as its alias.
         */
        public String getAlias(Class clazz) 
		{
            if (null == clazz)
                return null;
            
            if (ParameterBundleManagerImpl.class == clazz)
                return clazz.getName();
            
            String name = clazz.getName();
            if (!name.startsWith(PREFIX))
                return null;
            
            name = name.substring(PREFIX.length());
            // Drops the last four characters, the length of SUFFIX. Example:
            // "...impl.ProjectVariableBundleImpl" becomes "ProjectVariableBundle", and the result
            // is "ParameterManager/ProjectVariableBundle".
            name = name.substring(0, name.length() - SUFFIX.length() );

            return (ParameterBundleManager.PARAMETER_MANAGER_API_NAMESPACE + name);
        }

        /**
         * Inverse of getAlias for namespaced aliases; any alias not starting with
         * "ParameterManager/" gives null.
         */
        public String getClassName(String alias) 
		{
            if (null == alias)
                return null;

            if (!alias.startsWith(ParameterBundleManager.PARAMETER_MANAGER_API_NAMESPACE))
                return null;

            // Takes the text after the first '/', so "ParameterManager/ProjectVariableBundle"
            // becomes PREFIX + "ProjectVariableBundle" + "Impl".
            return (PREFIX + alias.substring(alias.indexOf('/') + 1) + SUFFIX);

        }

    }    


	/**
	 * Dispatches on the concrete bundle type; any other Persistable is left untouched.
	 */
	public void migrate(Persistable objectToMigrate, MigrationController controller) throws RepositoryException
	{
		if (objectToMigrate instanceof EnvironmentConstantBundleImpl)
			migrateEnvConstant((EnvironmentConstantBundleImpl) objectToMigrate, controller);
		else if (objectToMigrate instanceof ProjectVariableBundleImpl)
			migrateProjVariable((ProjectVariableBundleImpl) objectToMigrate, controller);
	}


	/**
	 * Applies the same migration as migrate.
	 */
	public void migrate51(Persistable objectToMigrate, MigrationController controller) throws RepositoryException
	{
		migrate(objectToMigrate, controller);
	}


	/**
	 * Moves each old constant into the bundle's part-of collection by recreating it, copying
	 * category, parameter name, description, value type, value and the constant flag.
	 */
	private void migrateEnvConstant(EnvironmentConstantBundleImpl env, MigrationController controller) throws RepositoryException
	{
		Collection constantVariablesList = null;
		
		// Removing the list from the "reference" map detaches the old variables from the bundle
		// before the new copies are created. The whole step is skipped when either the map or the
		// list is absent.
		Map referenceMap = (Map)env.getRelationshipMap().get("reference");
		if (referenceMap != null)
			constantVariablesList = (Collection)referenceMap.remove(EnvironmentConstantBundleImpl.CONSTANT_VARIABLES);
			
		Iterator iter = null;
		
		if (constantVariablesList != null)
		{		
			for (iter = constantVariablesList.iterator(); iter.hasNext();)
			{
				ParameterVariable oldPVar = (ParameterVariable)iter.next(); 
				// Creates the copy under the old variable's getName. createParameterVariable
				// throws IllegalArgumentException if a variable with that parameter name is
				// already in the collection.
				ParameterVariable newPVar = env.createParameterVariable(oldPVar.getName());				
				newPVar.setCategory(oldPVar.getCategory());
				newPVar.setParameterName(oldPVar.getParameterName());
				newPVar.setParameterDescription(oldPVar.getParameterDescription());
				newPVar.setValueType(oldPVar.getValueType());
				newPVar.setValue(oldPVar.getValue());
				// Restores the old flag, because createParameterVariable on this bundle marks
				// every new variable constant.
				if (oldPVar.isConstant())
				{
					newPVar.setConstant(true);					
				}
				else
				{
					newPVar.setConstant(false);						
				}
				
				// Replaces the ID that createParameterVariable assigned with another fresh NUID.
				if (newPVar instanceof ParameterVariableExt)
				{					
					((ParameterVariableExt)newPVar).setParameterVariableID(IDGen.getNUID());
				}
				
				// Takes the old variable off the controller's import list once its data has been
				// copied.
				if (oldPVar instanceof Persistable)
				{
					controller.removeFromImportList((Persistable)oldPVar);
				}
			}
		}
	}


	/**
	 * Follows the same steps as migrateEnvConstant for project bundles.
	 */
	private void migrateProjVariable(ProjectVariableBundleImpl proj, MigrationController controller) throws RepositoryException
	{
		Collection parameterVariablesList = null;
		
		Map referenceMap = (Map)proj.getRelationshipMap().get("reference");
		// The project bundle's old list is kept under the literal key "parameterVariables" rather
		// than a named constant.
		if (referenceMap != null)
			parameterVariablesList = (Collection)referenceMap.remove("parameterVariables");
			
		Iterator iter = null;
		
		if (parameterVariablesList != null)
		{
			for (iter = parameterVariablesList.iterator(); iter.hasNext();)
			{
				ParameterVariable oldPVar = (ParameterVariable)iter.next(); 
				ParameterVariable newPVar = proj.createParameterVariable(oldPVar.getName());
				newPVar.setCategory(oldPVar.getCategory());
				newPVar.setParameterName(oldPVar.getParameterName());
				newPVar.setParameterDescription(oldPVar.getParameterDescription());
				newPVar.setValueType(oldPVar.getValueType());
				newPVar.setValue(oldPVar.getValue());
				if (oldPVar.isConstant())
				{
					newPVar.setConstant(true);
				}
				else
				{
					newPVar.setConstant(false);				 
				}
				
				if (newPVar instanceof ParameterVariableExt)
				{					
					((ParameterVariableExt)newPVar).setParameterVariableID(IDGen.getNUID());
				}
				
				if (oldPVar instanceof Persistable)
				{
					controller.removeFromImportList((Persistable)oldPVar);
				}
			}
		}
	}


}
