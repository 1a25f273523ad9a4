/*
 * An environment element that stands for an external system. It has an optional subtype string and
 * an ExternalUser for access.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;

public interface ExternalSystem extends EnvironmentElement {
	String RCS_ID = "$Id: ExternalSystem.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	void setExternalUser(ExternalUser user) throws RepositoryException;
	ExternalUser getExternalUser() throws RepositoryException;
	String getSubType() throws RepositoryException;
	void setSubType(String subtype) throws RepositoryException;
}
