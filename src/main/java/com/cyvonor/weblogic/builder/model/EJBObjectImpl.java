/*
 * Holds the name, Java name, Java type, description, parent model and two complex-type flags of an
 * EJB artifact behind plain getters and setters. Both flags start false.
 */
package com.cyvonor.weblogic.builder.model;

/**
 * Populate EJBObject.
 */
public class EJBObjectImpl implements EJBObject {
	
	private String name;
	private String javaName;
	private String javaType;
	private String description;
	private EJBObjectModel parent;
    private boolean complexJavaType = false;
    /**
     * This flag has no counterpart in EJBObject, so it can be reached only through this class and
     * its subclasses.
     */
    private boolean uniqueComplexType = false;

	public EJBObjectImpl() {
	}

	public EJBObjectImpl(EJBObject src) {
		this();
		
		if(src == null)
			throw new IllegalArgumentException(
					"Must supply non-null EJBObject instance for src param.");
		
		copyFrom(src);
	}
	
	/**
	 * Sets only the name; every other field stays null or false.
	 */
	public EJBObjectImpl(String objectName) {
		name = objectName;
	}

	/**
	 * A null source throws IllegalArgumentException, and copying from itself returns at once. Only
	 * name, description and parent are copied, so javaName, javaType and both flags keep their
	 * current values.
	 */
	public void copyFrom(EJBObject source) {
		
		if (source == null)
			throw new IllegalArgumentException(
					"Must supply non-null ref for source");
		
		if (source == this)
			return;
		
		name = source.getName();
		description = source.getDescription();
		// The parent reference is shared with source, not duplicated.
		parent = source.getParent();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public EJBObjectModel getParent() {
		return parent;
	}

	public void setParent(EJBObjectModel ejbObject) {
		parent = ejbObject;
	}

	public String getJavaName() {
		return javaName;
	}

	public String getJavaType() {
		return javaType;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setJavaName(String javaName) {
		this.javaName = javaName;
	}
	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}
    
    public boolean getComplexJavaType() {
        return complexJavaType;
    }
    
    public void setComplexJavaType(boolean complexJavaType) { 
    	this.complexJavaType = complexJavaType;
    }
    
    public void setUniqueComplexType(boolean uniqueComplexType) {
    	this.uniqueComplexType = uniqueComplexType;
    }
    
    public boolean getUniqueComplexType() {
    	return this.uniqueComplexType;
    }

	public void setDescription(String desc) {
		this.description = desc;
	}
}
