/*
 * Extends RepositoryController with reading and updating branch ACLs and a ping, each taking and
 * returning a Map, with command strings spelled like their methods.
 */
package com.cyvonor.repository.persistence;

import java.util.Map;

public interface RepositoryController52 extends RepositoryController 
{
	static final String COMMAND_GET_BRANCHES_ACL = "getBranchesACL";
	static final String COMMAND_UPDATE_BRANCHES_ACL = "updateBranchesACL";
	static final String COMMAND_PING = "ping";
		
	Map getBranchesACL(Map request) throws RepositoryServerException;
	Map updateBranchesACL(Map request) throws RepositoryServerException;
	Map ping(Map request) throws RepositoryServerException;
}
