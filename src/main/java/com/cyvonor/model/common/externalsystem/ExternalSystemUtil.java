package com.cyvonor.model.common.externalsystem;

import com.cyvonor.model.common.Environment;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

public class ExternalSystemUtil {
	
	/**
	 * Looks up ExternalSystemManager by its system id, creates the system, then adds it to the
	 * environment. If creation throws, the environment is left unchanged.
	 */
	public static void addExternalSystem(Repository repository, Environment environment, String systemName, String moduleName) throws RepositoryException {	
		ExternalSystemManager  externalManager  = (ExternalSystemManager)repository.getAPI(ExternalSystemManager.EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID);		
		ExternalSystem ex = externalManager.createExternalSystem(systemName, moduleName);
		environment.addEnvironmentElement(ex);
	}
}
