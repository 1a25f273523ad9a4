/*
 * API for managing external application types, external types, applications, systems and system
 * configurations. It is retrieved from the repository by its system id.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.repository.API;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

public interface ExternalSystemManager extends API {
	String	RCS_ID = "";
	String	EXTERNAL_SYSTEM_MANAGER_API_NAMESPACE =  "CommonExternalSystemManager/";
	/**
	 * ExternalSystemUtil passes this id to repository.getAPI and casts the result to this
	 * interface before creating a system.
	 */
	String	EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID = "CommonExternalSystemManager/SBYN5454";
	Collection getExternalApplicationTypes() throws RepositoryException;
	ExternalApplicationType getExternalApplicationType(String name) throws RepositoryException;
	ExternalApplicationType createExternalApplicationType(String name) throws RepositoryException;
	void addExternalApplicationType(ExternalApplicationType type) throws RepositoryException, IllegalArgumentException;
	Collection getExternalTypes() throws RepositoryException;
	ExternalType getExternalType(String name) throws RepositoryException;
	ExternalType createExternalType(String name) throws RepositoryException;
	/**
	 * add registers an externally built type and declares IllegalArgumentException for arguments
	 * it rejects.
	 */
	void addExternalType(ExternalType externalType) throws RepositoryException,IllegalArgumentException;
	ExternalApplication 	createExternalApplication(String name, String moduleName) throws RepositoryException;
	ExternalSystem createExternalSystem(String name, String moduleName) throws RepositoryException;
	/**
	 * Builds a configuration from a ConfigurationTemplate together with a name and module name.
	 */
	ExternalSystemConfiguration createExternalSystemConfiguration(ConfigurationTemplate ct, String name, String moduleName) throws RepositoryException;
}
