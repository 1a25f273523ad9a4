/*
 * Login details for an external system: a login id, a credential, and a link back to the
 * ExternalSystem it belongs to.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface ExternalUser  extends RepositoryObject {
	String RCS_ID = "$Id: ExternalUser.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	/**
	 * The credential is an untyped Object, so callers must agree on its concrete type.
	 */
	void setCredential(Object credential) throws RepositoryException;
	Object  getCredential() throws RepositoryException;
	void setExternalSystem(ExternalSystem externalSystem) throws RepositoryException;
	ExternalSystem getExternalSystem() throws RepositoryException;
	void setLoginId(String loginId) throws RepositoryException;
	String getLoginId() throws RepositoryException;
}
