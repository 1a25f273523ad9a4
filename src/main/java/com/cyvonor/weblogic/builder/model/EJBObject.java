package com.cyvonor.weblogic.builder.model;

/**
 * Object interface used to identify EJB artifacts.
 */
public interface EJBObject {

	/**
	 * Name.
	 * 
	 * @return Name of object.
	 */
	String getName();

	/**
	 * Java Name.
	 * 
	 * @return Java Name.
	 */
	String getJavaName();

	/**
	 * Description.
	 * 
	 * @return Optional description.
	 */
	String getDescription();

	/**
	 * Get the EJBObjectModel that owns this object or null if top-level object in the tree.
	 * 
	 * @return Parent object in model.
	 */
	EJBObjectModel getParent();

	/**
	 * Java Type.
	 * 
	 * @return Java Type of object.
	 */
	String getJavaType();

	/**
	 * Complex Java Type
	 * 
	 * @return If this object is a complex type.
	 */
	boolean getComplexJavaType();
}
