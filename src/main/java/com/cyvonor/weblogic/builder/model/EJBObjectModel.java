package com.cyvonor.weblogic.builder.model;

import com.cyvonor.repository.RepositoryObject;

import java.util.List;

/**
 * Model of all objects for Java EJB metadata.
 */
public interface EJBObjectModel extends Cloneable {

	/**
	 * A constant in an interface is implicitly public static final, so every implementer inherits
	 * RCS_ID. Because it is inlined where it is used, changing it needs those classes recompiled.
	 * The interface extends Cloneable but declares no clone method, so callers can clone only
	 * through an implementer's own public clone.
	 */
	public static final String RCS_ID = "$Id: EJBObjectModel.java,v 1.2 2007/10/25 02:05:22 jdoe Exp $";

	/**
	 * Model Name.
	 * 
	 * @return Name of model.
	 */
	String getModelName();

	/**
	 * Model Description.
	 * 
	 * @return Optional model description.
	 */
	String getModelDescription();

	/**
	 * Model Objects.
	 * 
	 * @see EJBObject
	 * @return List of model objects.
	 */
	List getObjects();

	/**
	 * Model Object
	 * 
	 * @param name
	 *            Name of object to get
	 * @see EJBObject
	 * @return Object or null if not found.
	 */
	EJBObject getObject(String name);

	/**
	 * Get Source used to create this model.
	 * 
	 * @return Repository source for model.
	 */
	RepositoryObject getSource();

	/**
	 * Get Namespace for model.
	 * 
	 * @return Namespace for model.
	 */
	String getNamespace();

	/**
	 * Get Java Name for model.
	 * 
	 * @return Java Name for model.
	 */
	String getJavaName();

	/**
	 * Set Java Name for model.
	 * 
	 * @param name
	 *            Java Name for model.
	 */
	void setJavaName(String name);

	/**
	 * Set Remote Interface Name of model.
	 * 
	 * @param name
	 *            Remote Interface Name for model.
	 */
	void setRemoteInterfaceName(String name);
    
    /**
     * Get Remote Interface Name of model.
     * 
     * @return Remote Interface Name for model.
     */
    String getRemoteInterfaceName();
    
    /**
     * Set Local Interface Name of model.
     * 
     * @param name
     *            Local Interface Name for model.
     */
    void setLocalInterfaceName(String name);
    
    /**
     * Get Local Interface Name of model.
     * 
     * @return Local Interface Name for model.
     */
    String getLocalInterfaceName();
}
