/*
 * Holds the description of one method as plain mutable properties: the parameter list and count,
 * whether it returns a value and the return type name, whether that return type is complex and how
 * many fields it has, an attached TypeDescriptor, an interface type string and a
 * default-constructor flag. No setter checks or derives anything from another field, so callers
 * must keep numParameters consistent with the parameters list themselves.
 */
package com.cyvonor.weblogic.builder.model;

import java.util.ArrayList;

/**
 * This class reflects a method.
 *
 */

public class MethodDescriptor extends EJBObjectImpl {
    /**
     * Starts null, and only the no-argument and copy constructors replace it with an empty list.
     * An instance built from an object name therefore returns null from getParameters until
     * setParameters is called.
     */
    private ArrayList parameters = null;
    private int numParameters = 0;
    private String returnType = null;
    private boolean hasReturn = false;
    private boolean hasComplexReturnType = false;
    private TypeDescriptor typeDescriptor;
    private int numOfReturnTypeFields = 0;
    private String interfaceType;
   /**
    * Whether the type has a default constructor.
    */
   private boolean hasDefaultConstructor = true;

    /**
     * Pattern for genertating OTDs
     *
     */
    public static final String OTDSEED_METHODID_PATTERN = "Method{0}";
    /**
     * Both patterns hold positional placeholders {0} and {1} for the caller to fill in; nothing in
     * this class formats them.
     */
    public static final String OTDSEED_METHODPARAMID_PATTERN = "Method{0}Param{1}";

    public MethodDescriptor() {
	parameters = new ArrayList();
    }

    /**
     * Runs this() first so the parameter list exists, then rejects a null source with
     * IllegalArgumentException before copyFrom is reached.
     */
    public MethodDescriptor(EJBObject src) {
	this();
	if (src == null) {
	    throw new IllegalArgumentException("Must supply non-null EJBObject instance for src param.");
 	}
	super.copyFrom(src);
    }

    public MethodDescriptor(String objectName) {
	super(objectName);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getParameters,
     * and numParameters is left unchanged.
     */
    public void setParameters(ArrayList parameters) {
	this.parameters = parameters;
    }

    public ArrayList getParameters() {
	return this.parameters;
    }

    public void setNumParameters(int numParameters) {
	this.numParameters = numParameters;
    }

    public int getNumParameters() {
	return this.numParameters;
    }

    public void setHasReturn(boolean hasReturn) {
	this.hasReturn = hasReturn;
    }

    public boolean getHasReturn() {
	return this.hasReturn;
    }

    public void setReturnType(String returnType) {
	this.returnType = returnType;
    }

    public String getReturnType() {
	return this.returnType;
    }

    public void setHasComplexReturnType(boolean hasComplexReturnType) {
	this.hasComplexReturnType = hasComplexReturnType;
    }

    public boolean getHasComplexReturnType() {
	return this.hasComplexReturnType;
    }

    public void setNumOfReturnTypeFields(int numOfReturnTypeFields) {
	this.numOfReturnTypeFields = numOfReturnTypeFields;
    }

    public int getNumOfReturnTypeFields() {
	return this.numOfReturnTypeFields;
    }
    /**
     * @return TypeDescriptor
     */
    public TypeDescriptor getTypeDescriptor() {
    	return typeDescriptor;
    }

    /**
     * Sets the typeDescriptor.
     * @param typeDescriptor The typeDescriptor to set
     */
    public void setTypeDescriptor(TypeDescriptor typeDescriptor) {
    	this.typeDescriptor = typeDescriptor;
    }

    /**
     * Returns the interfaceType.
     * @return String
     */
    public String getInterfaceType() {
        return interfaceType;
    }

    /**
     * Sets the interfaceType.
     * @param interfaceType The interfaceType to set
     */
    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }
    
    public boolean getHasDefaultConstructor()
    {
        return hasDefaultConstructor;
    }
    
    public void setHasDefaultConstructor(boolean hasDefaultConstructor)
    {
        this.hasDefaultConstructor = hasDefaultConstructor;
    }

}
