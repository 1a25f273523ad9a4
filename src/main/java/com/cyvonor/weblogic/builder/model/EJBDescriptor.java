/*
 * Extends the basic EJB object with a method list, a method count and a remote interface class
 * name. The count is stored on its own and is never derived from the list's size.
 */
package com.cyvonor.weblogic.builder.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an EJB and its methods.
 */
public class EJBDescriptor extends EJBObjectImpl {
	
	private ArrayList methods = null;
	private int numMethods = 0;
    private String remoteIntfFullClassName = null;
    
    //OTD Seed String Patterns.
    public static final String OTDSEED_EJBID_PATTERN = "EJB{0}";
    public static final String OTDSEED_EJBMETHODID_PATTERN = "EJB{0}Method{1}";
	
	public EJBDescriptor() {
		super();
		methods = new ArrayList();
	}

	/**
	 * Only name, description and parent come from src, because copyFrom copies nothing else.
	 */
	public EJBDescriptor(EJBObject src) {
		this();
		
		if(src == null)
			throw new IllegalArgumentException(
					"Must supply non-null EJBObject instance for src param.");
		
		super.copyFrom(src);
	}
	
	/**
	 * This constructor skips this(), so methods stays null until setMethods is called.
	 */
	public EJBDescriptor(String objectName) {
		super(objectName);
	}

	public void setMethods(ArrayList methods) {
		this.methods = methods;
	}
	
	public List getMethods() {
		return methods;
	}
	
	public void setNumMethods(int numMethods) {
		this.numMethods = numMethods;
	}
	
	public int getNumMethods() {
		return numMethods;
	}

    public void setRemoteInterfaceFullName(String name) {
        this.remoteIntfFullClassName = name;
    }
    
    public String getRemoteInterfaceFullName() {
        return this.remoteIntfFullClassName;
    }
}
