/*
 * Base class for objects of the project package: its constructors set the name when one is given
 * and assign an OID. The OID is either the given ID or, when that is null or blank, the class
 * alias from ProjectManagerImpl.ClassNameMapper, then "/", then a value from IDGen.getNUID.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

   // Implements Persistable for ALL objects in the Project package.

public class ProjectObjectImpl extends CommonObjectImpl
{
	
  static final String RCS_ID = "$Id: ProjectObjectImpl.java,v 1.2 2003/04/11 06:12:52 coder Exp $";

    public ProjectObjectImpl() throws RepositoryException
    {
        super();
    }
    
    public ProjectObjectImpl(String id, String name) throws RepositoryException
    {
        this();
        
        if (null != name)
        {
            setName(name);
        }
        
        // An ID made only of whitespace, such as "  ", counts as missing, so a ProjectImpl gets an
        // OID of the form "ProjectManager/Project/" followed by the generated value.
        if ((null == id) || (id.trim().length() == 0))
        {
            setOID(getClassNameAlias() + '/' + IDGen.getNUID());
        }
        else
        {
            setOID(id);
        }
    }

    public ProjectObjectImpl(String name) throws RepositoryException
    {
        this(null, name);
    }

    public String getClassNameAlias()
    {
        return ProjectManagerImpl.ClassNameMapper.getInstance().getAlias(this.getClass());
    }
    
   	public String getClassNameAlias(Class aClazz) 
   	{
   		return ProjectManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
   	}
}
