package com.cyvonor.codegen.framework.model;

/**
 * This interface provide method for generating config files for 
 * each applications required application server specific files
 */
public interface AppServerCodelet extends DeploymentProfileMgrCodelet{
	
}
