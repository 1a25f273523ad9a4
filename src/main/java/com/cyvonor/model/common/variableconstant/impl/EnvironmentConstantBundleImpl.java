/*
 * Keeps an Environment's constants as a repository object. The owning Environment is stored under
 * the reference property OWNER, and the variables are kept in the part-of collection
 * CONSTANT_VARIABLES. Each create method first looks up the name through getParameterVariable and
 * throws IllegalArgumentException on a match. It then builds a ParameterVariable51Impl marked
 * constant, gives it a fresh ID from IDGen.getNUID, links it back to this bundle and adds it to
 * the collection. Lookup by name or by ID scans that same collection, and deletion removes from
 * it.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.variableconstant.EnvironmentConstantBundle;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.model.common.variableconstant.ParameterVariableExt;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Implementation of a bundle of environment constants owned by an Environment.
 *
 **/

public class EnvironmentConstantBundleImpl extends ParameterEnvironmentElementImpl implements EnvironmentConstantBundle {
  
	ResourceBundle rb=ResourceBundle.getBundle("com.cyvonor.model.common.variableconstant.impl.Bundle");
    static final String RCS_ID="$Id: EnvironmentConstantBundleImpl.java,v 1.12 2007/10/16 19:14:13 jdoe Exp $";
	/**
	 * The migration code in ParameterBundleManagerImpl also uses this key to find the old variable
	 * list in the bundle's reference map.
	 */
	public static final String CONSTANT_VARIABLES = "constantVariables";
	public static final String OWNER = "owner";

	public EnvironmentConstantBundleImpl() throws RepositoryException 
	{		
	}

	/**
	 * Passes a null name, so the bundle's name comes only from the Environment's name, when that
	 * name is set.
	 */
	public EnvironmentConstantBundleImpl(Environment par) throws RepositoryException 
	{
		this(par,null);
	}
	

    /**
     * Hands the given name to the superclass first. When the Environment has a name, that name
     * followed by the STRING_CONSTANTS resource text replaces it. setOwner runs last, so the owner
     * reference and the owner OID are written after naming.
     */
    public EnvironmentConstantBundleImpl(
        com.cyvonor.model.common.Environment par,
        String str)
        throws RepositoryException 
	{
		super(par,str);
		if(null!=par.getName())
			this.setName(par.getName() + rb.getString("STRING_CONSTANTS"));
		setOwner(par);
    }

    
    public com.cyvonor.model.common.Environment getOwner() throws RepositoryException 
	{
       return (com.cyvonor.model.common.Environment) getReferenceProperty(OWNER);
	}
	
	/**
	 * The "owner" key is the same one that ParameterEnvironmentElementImpl.getParentEnvironment
	 * reads, so getOwner and getParentEnvironment return the same object.
	 */
	private void setOwner(Environment par) throws RepositoryException 
	{
		if(par==null)
			throw new IllegalArgumentException(rb.getString("STRING_GIVEN_OWNER_NULL"));
		setReferenceProperty(OWNER,par);
		setOwnerOID(par.getOID());
	}
	
	
	 /**
	  * Sets only the constant flag, the ID and the parent bundle; this overload does not call
	  * setParameterName itself.
	  */
	 public ParameterVariable createParameterVariable(
        java.lang.String decl)
        throws RepositoryException 
	{
		if(null!=(getParameterVariable(decl)))
			throw new IllegalArgumentException(rb.getString("STRING_ENV_CONSTANT_EXIST"));
		
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,decl);
		var.setConstant(true);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		addPartOfValue(CONSTANT_VARIABLES,var);
		return var;
    }

	/**
	 * Marks the new variable constant and copies the category, name and description before
	 * assigning the ID and linking it to this bundle.
	 */
	public ParameterVariable createParameterVariable(
		String name,
		String category,
		String desc,
		boolean constant)
		throws RepositoryException 
	{		
		if(null!=(getParameterVariable(name)))
			throw new IllegalArgumentException(rb.getString("STRING_ENV_CONSTANT_EXIST"));
		
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,name);
		var.setConstant(true);
		var.setCategory(category);
		var.setParameterName(name);
		var.setParameterDescription(desc);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		addPartOfValue(CONSTANT_VARIABLES,var);		
		return var;
    }
	
	
	  /**
	   * Follows the same steps as the four-argument overload, and also calls setValueType.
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
			throw new IllegalArgumentException(rb.getString("STRING_ENV_CONSTANT_EXIST"));
		
		ParameterVariableExt var=null;
		var=new ParameterVariable51Impl(this,name);
		var.setConstant(true);
		var.setCategory(category);
		var.setParameterName(name);
		var.setParameterDescription(desc);
		var.setValueType(valueType);
		var.setParameterVariableID(IDGen.getNUID());
		var.setParentBundle(this);
		addPartOfValue(CONSTANT_VARIABLES,var);		
	   return var;
    }


    public ParameterVariable deleteParameterVariable(
        ParameterVariable value)
        throws RepositoryException 
	{
		return (ParameterVariable)removePartOfValue(CONSTANT_VARIABLES,value);
    }

    /**
     * Scans every variable and compares parameter names with equals. Variables with a null
     * parameter name are skipped, and the last match in iteration order wins. The result is null
     * when nothing matches or the collection is null; a null name never matches.
     */
    public ParameterVariable getParameterVariable(
        java.lang.String name)
        throws RepositoryException 
	{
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
        return getPartOfCollection(CONSTANT_VARIABLES);
    }

	    
	  /**
	   * Example: for this class the mapper strips the package prefix and the trailing "Impl",
	   * giving "ParameterManager/EnvironmentConstantBundle".
	   */
	  public String getClassNameAlias()
	  {
	    return (ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(getClass()));
	  }
	  
	  public String getClassNameAlias(Class aClazz)
	  {
	    return (ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz));
	   }

	 /**
	  * Considers only ParameterVariableExt instances that have a non-null ID. As with name lookup,
	  * the last match wins and null means no match.
	  */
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
				 if(var instanceof ParameterVariableExt &&  ((ParameterVariableExt)var).getParameterVariableID() != null &&
					((ParameterVariableExt)var).getParameterVariableID().equals(id)) 
					 ret = var;
			 }
		 }
		return ret;
	 }
	 
}
