/*
 * Extends the WSDL Definition with three extra kinds of entry: properties, property aliases and
 * service link types. Each kind has create, add, list and QName lookup methods. The WSDL source is
 * also kept as XML text.
 */
package com.cyvonor.bpms.bpel.model;

import javax.xml.namespace.QName;

public interface Definition extends javax.wsdl.Definition {

	Property createProperty();
	PropertyAlias createPropertyAlias();
	ServiceLinkType createServiceLinkType();
	void addProperty(Property property);
	java.util.List getProperties();
	Property getProperty(QName propertyName);
	void addPropertyAlias(PropertyAlias alias);
	java.util.List getPropertyAliases();
	/**
	 * An alias is keyed by both property name and message type, so the same property name can
	 * appear in several aliases.
	 */
	PropertyAlias getPropertyAlias(QName propertyName, QName messageType);
	void addServiceLinkType(ServiceLinkType serviceLinkType);
	java.util.List getServiceLinkTypes();
	ServiceLinkType getServiceLinkType(QName name);
	void setWSDLDefinitionAsXML(String defAsXML);
	String getWSDLDefinitionAsXML();

}
