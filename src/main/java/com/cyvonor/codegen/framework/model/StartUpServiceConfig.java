/*
 * Serializable configuration for one startup service. It pairs a name with its StartUpService
 * instance and can be parsed from, or converted to, a DOM element.
 */
package com.cyvonor.codegen.framework.model;

public interface StartUpServiceConfig extends java.io.Serializable,
	XMLElementConvertible {

	/**
	 * Attribute and tag names used in the XML form.
	 */
	public static final String nameAttr = "name",
		classNameAttr = "className",
		constraintsAttr = "constraints",
		StartUpServiceRootTag = "StartUpServices",
		StartUpServiceTag = "StartUpService";

	public void parse(org.w3c.dom.Element element) throws XMLDocumentException;

	/**
	 * Returns the name of the startup service
	 * 
	 * @return the name
	 */
	public String getName();

	public void setName(String name);

	public StartUpService getService();

	public void setService(StartUpService service);
}
