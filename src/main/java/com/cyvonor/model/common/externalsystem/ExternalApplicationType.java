/*
 * Describes a kind of external application: the module and adapter it belongs to, whether it is
 * messageable, and two templates kept as raw byte arrays. getExternalTypes returns the related
 * ExternalType entries.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.util.Collection;

public interface ExternalApplicationType extends RepositoryObject { 
	String RCS_ID = "$Id: ExternalApplicationType.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	Collection getExternalTypes() throws RepositoryException;
	void setModuleName(String moduleName) throws RepositoryException;
	String getModuleName() throws RepositoryException;
	void setAdapterName(String adapterName) throws RepositoryException;
	String getAdapterName() throws RepositoryException;
	boolean isMessageable() throws RepositoryException;
	void setMessageable(boolean messageable) throws RepositoryException;
	/**
	 * Templates are exchanged as byte arrays, and their format is left to the implementation.
	 */
	byte [] getConfigurationTemplate () throws RepositoryException;
	void setConfigurationTemplate(byte [] template) throws RepositoryException;
	byte [] getConnectorTemplate() throws RepositoryException;
	void setConnectorTemplate(byte [] template) throws RepositoryException; 
}
