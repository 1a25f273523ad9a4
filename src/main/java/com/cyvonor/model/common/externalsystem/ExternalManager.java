/*
 * API that registers and creates the external model objects: application types, external types,
 * applications and systems. It is identified by a namespace and a system id.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.repository.API;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

public interface ExternalManager extends API {
	String  RCS_ID = "";
	String 	EXTERNAL_MANAGER_API_NAMESPACE = "CommonExternalManager/";
	String	EXTERNAL_MANAGER_API_SYSTEM_ID = "CommonExternalManager/SBYN100000";
	Collection getExternalApplicationTypes() throws RepositoryException;
	ExternalApplicationType getExternalApplicationType(String name) throws RepositoryException;
	/**
	 * create builds a new type from a name. add registers an existing instance and declares
	 * IllegalArgumentException for arguments it rejects.
	 */
	ExternalApplicationType createExternalApplicationType(String name) throws RepositoryException;
	void addExternalApplicationType(ExternalApplicationType type) throws RepositoryException, IllegalArgumentException;
	Collection getExternalTypes() throws RepositoryException;
	ExternalType getExternalType(String name) throws RepositoryException;
	ExternalType createExternalType(String name) throws RepositoryException;
	void addExternalType(ExternalType externalType) throws RepositoryException, IllegalArgumentException;
	/**
	 * Applications and systems are created from a name plus the module they belong to.
	 */
	ExternalApplication createExternalApplication(String name, String moduleName) throws RepositoryException;
	ExternalSystem createExternalSystem(String name, String moduleName) throws RepositoryException;
}
