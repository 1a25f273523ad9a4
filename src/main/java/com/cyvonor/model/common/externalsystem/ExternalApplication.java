/*
 * An application that can be connected, carrying a settable ExternalApplicationType that
 * classifies it.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.model.common.cme.Connectable;
import com.cyvonor.repository.RepositoryException;

public interface ExternalApplication extends Connectable { 
	String RCS_ID = "$Id: ExternalApplication.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	void setExternalApplicationType(ExternalApplicationType type) throws RepositoryException;
	ExternalApplicationType getExternalApplicationType() throws RepositoryException;
}
