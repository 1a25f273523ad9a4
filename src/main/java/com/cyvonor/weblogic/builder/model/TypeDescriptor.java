package com.cyvonor.weblogic.builder.model;

import java.util.ArrayList;

/**
 * This class reflects a type.
 *
 */
public class TypeDescriptor extends EJBObjectImpl {
    private int ordinalPosition = 0;
    /**
     * Set on its own; nothing here keeps it equal to the size of typeList.
     */
    private int numOfFields = 0;
    private boolean isPublic = false;
    private ArrayList typeList = new ArrayList();
    
    /**
     * Method getOrdinalPosition.
     * @return int
     */
    public int getOrdinalPosition() {
	return ordinalPosition;
    }

    /**
     * Method setOrdinalPosition.
     * @param ordinalPosition
     */
    public void setOrdinalPosition(int ordinalPosition) {
	this.ordinalPosition = ordinalPosition;
    }

    /**
     * Method getTypeList.
     * @return ArrayList
     */
    public ArrayList getTypeList() {
	return typeList;
    }

    /**
     * Method setTypeList.
     * @param typeList
     */
    public void setTypeList(ArrayList typeList) {
	// Replaces the list by reference and accepts any element type; a null list makes addToTypeList
	// throw NullPointerException.
	this.typeList = typeList;
    }

    /**
     * Method getNumOfFields.
     * @return int
     */
    public int getNumOfFields() {
	return this.numOfFields;
    }

    /**
     * Method setNumOfFields.
     * @param numOfFields
     */
    public void setNumOfFields(int numOfFields) {
	this.numOfFields = numOfFields;
    }

    /**
     * Method getIsPublic.
     * @return boolean
     */
    public boolean getIsPublic() {
	return this.isPublic;
    }

    /**
     * Method setIsPublic.
     * @param isPublic
     */
    public void setIsPublic(boolean isPublic) {
	this.isPublic = isPublic;
    }

    /**
     * Method addToTypeList.
     * @param typeDesc
     */
    public void addToTypeList(TypeDescriptor typeDesc) {
	// Nested types are appended in call order, duplicates included.
	typeList.add(typeDesc);
    }
}
