/*
 * Connector configuration that records which ExternalType it configures.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.repository.RepositoryException;

public interface ExternalSystemConfiguration extends ConnectorConfiguration {
	String RCS_ID = "$Id: ExternalSystemConfiguration.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	void setExternalType(ExternalType externalType) throws RepositoryException;
	ExternalType getExternalType() throws RepositoryException; 
}
