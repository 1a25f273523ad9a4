/*
 * Adds branch ACL entries, held as a Vector, and a ping that takes and returns a long tick.
 */
package com.cyvonor.repository.persistence;

import java.util.Vector;

public interface RepositoryServerRequestResponse52 extends
	RepositoryServerRequestResponse
{
    Vector getBranchACLInfos(); 
	
	void setBranchACLInfos(Vector aclInfos);

	long ping(long tick);
}
