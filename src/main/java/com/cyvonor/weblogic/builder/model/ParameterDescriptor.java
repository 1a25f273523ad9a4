package com.cyvonor.weblogic.builder.model;

import java.util.ArrayList;

/**
 * This class reflects a parameter.
 *  
 */
public class ParameterDescriptor extends EJBObjectImpl {

	/**
	 * Stays 0 unless set, so parameters whose position was never set all share position 0.
	 */
	private int ordinalPosition = 0;
	private String paramType = "IN"; // the default
	// value will be
	// IN
	private ArrayList typeList = new ArrayList();

	/**
	 * Method getParamType.
	 * @return String
	 */
	public String getParamType() {
		return paramType;
	}

	/**
	 * Method setParamType.
	 * @param paramType
	 */
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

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
		// The given list replaces the current one by reference; passing null makes addToTypeList
		// throw NullPointerException.
		this.typeList = typeList;
	}

	/**
	 * Method addToTypeList.
	 * @param typeDesc
	 */
	public void addToTypeList(TypeDescriptor typeDesc) {
		// Appends in call order; duplicates are kept.
		typeList.add(typeDesc);
	}
}
