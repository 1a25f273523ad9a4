/*
 * Holds a project's variables as a part-of collection under PARAMETER_VARIABLES and creates, finds
 * and deletes them. Each create method first rejects a name for which getParameterVariable already
 * finds a match, then builds a ParameterVariable51Impl and gives it a fresh NUID as its ID. It
 * then links the variable back to this bundle, and only after that adds it to the collection.
 * Lookups scan the whole collection linearly, either by parameter name or by that ID. Error texts
 * come from the package resource bundle held in rb.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.variableconstant.ProjectVariableBundle;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.model.common.variableconstant.ParameterVariableExt;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Implementation of a bundle of project variables owned by a Project. Unlike an environment's
 * constants, each variable keeps the constant flag it is created with.
 */
public class ProjectVariableBundleImpl extends ParameterProjectElementImpl implements ProjectVariableBundle {

	/**
	 * Loaded for each instance; if the bundle is missing, ResourceBundle throws
	 * MissingResourceException and construction fails.
	 */
	ResourceBundle rb=ResourceBundle.getBundle("com.cyvonor.model.common.variableconstant.impl.Bundle");
	/**
	 * Part-of key holding the variables; migration reads the same key among the old reference
	 * relationships.
	 */
	public static final String PARAMETER_VARIABLES = "parameterVariables";

	public ProjectVariableBundleImpl() throws RepositoryException
	{
	}

	public ProjectVariableBundleImpl(Project par, String str) throws RepositoryException
	{
		super(par, str);
		if(par==null)
			throw new IllegalArgumentException(rb.getString("STRING_GIVEN_OWNER_NULL"));
		// The owner is recorded twice: as a reference property, which getOwner reads back, and as
		// the owner OID.
		setReferenceProperty(OWNER,par);
		setOwnerOID(par.getOID());
	}

	public Project getOwner() throws RepositoryException
	{
		// Reads the reference set by the two-argument constructor; this class sets none when the
		// no-argument constructor is used.
		return (Project) getReferenceProperty(OWNER);
	}

	 public ParameterVariable createParameterVariable(
        java.lang.String decl)
        throws RepositoryException 
	{
		// Duplicate check by parameter name; a clash throws IllegalArgumentException instead of
		// returning the existing variable.
		if(null!=(getParameterVariable(decl)))
			throw new IllegalArgumentException(rb.getString("STRING_PROJ_VARIABLE_EXIST"));
		
		// Only the ID and the parent link are set in this form; category, constant flag and
		// parameter name are left unset.
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,decl);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		// Adding comes last, so if any setter above throws, the collection is left unchanged.
		addPartOfValue(PARAMETER_VARIABLES,var);
		return var;
    }

	public ParameterVariable createParameterVariable(
		String name,
		String category,
		String desc,
		boolean constant)
		throws RepositoryException 
	{		
		if(null!=(getParameterVariable(name)))
			throw new IllegalArgumentException(rb.getString("STRING_PROJ_VARIABLE_EXIST"));
		
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,name);
		var.setConstant(constant);
		var.setCategory(category);
		// The name goes both to the object name, through the constructor, and to parameterName,
		// which is the field getParameterVariable compares.
		var.setParameterName(name);
		var.setParameterDescription(desc);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		addPartOfValue(PARAMETER_VARIABLES,var);		
		return var;
    }
	
	
	  /**
	   * Same steps as the four-argument form, with the value type stored as well.
	   */
	  public ParameterVariable createParameterVariable(
        String name,
		String category,
		String desc,
		String valueType,
		boolean constant)
        throws RepositoryException 
	{
		if(null!=(getParameterVariable(name)))
			throw new IllegalArgumentException(rb.getString("STRING_PROJ_VARIABLE_EXIST"));
		
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,name);
		var.setConstant(constant);
		var.setCategory(category);
		var.setParameterName(name);
		var.setParameterDescription(desc);
		var.setValueType(valueType);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		addPartOfValue(PARAMETER_VARIABLES,var);		
	   return var;
    }


    public ParameterVariable deleteParameterVariable(
        ParameterVariable value)
        throws RepositoryException 
	{
		return (ParameterVariable)removePartOfValue(PARAMETER_VARIABLES,value);
    }

    public ParameterVariable getParameterVariable(
        java.lang.String name)
        throws RepositoryException 
	{
		// Walks every entry without breaking early, so when two share a name the last one in
		// collection order wins. Entries with a null name are skipped, and a null argument matches
		// nothing because equals(null) is false.
		ParameterVariable ret=null;		
		Collection col=getParameterVariables();
		if(col!=null)
		{
			Iterator it= col.iterator();
			while(it.hasNext())
			{
				ParameterVariable var=(ParameterVariable) it.next(); 
				if(var.getParameterName()!=null && var.getParameterName().equals(name)) 
					ret = var;
			}
		}
       return ret;
    }

    public java.util.Collection getParameterVariables()
        throws RepositoryException 
	{
        return getPartOfCollection(PARAMETER_VARIABLES);
    }

	    
	  public String getClassNameAlias()
	  {
	    // Aliases come from ParameterBundleManagerImpl's mapper, not from the module manager's.
	    return (ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(getClass()));
	  }
	  
	  public String getClassNameAlias(Class aClazz)
	  {
	    return (ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz));
	   }

	 public ParameterVariable getParameterVariableByID(String id) throws RepositoryException 
	 {
		 ParameterVariable ret=null;		
		 Collection col=getParameterVariables();
		 if(col!=null)
		 {
			 Iterator it= col.iterator();
			 while(it.hasNext())
			 {
				 ParameterVariable var=(ParameterVariable) it.next(); 
				 // Entries that are not ParameterVariableExt, or that carry no ID, are skipped; as
				 // with lookup by name, the last match wins.
				 if(var instanceof ParameterVariableExt &&  ((ParameterVariableExt)var).getParameterVariableID() != null &&
					((ParameterVariableExt)var).getParameterVariableID().equals(id)) 
					 ret = var;
			 }
		 }
		return ret;
	 }
	 
}
