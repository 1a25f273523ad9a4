/*
 * Models an external application as a project element whose module name, held as a property by the
 * superclass, prefixes both type strings it reports. Its application type is stored as a reference
 * property, while the default connector configuration is kept only in a field.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalApplicationType;
import com.cyvonor.repository.RepositoryException;

public class ExternalApplicationImpl extends ExternalProjectElementImpl implements ExternalApplication {

    static final String RCS_ID = "$Id: ExternalApplicationImpl.java,v 1.2 2003/07/26 05:46:41 devuser Exp $";

	/**
	 * Key under which the application type reference is both written and read, so the two
	 * accessors must share it.
	 */
	public static final String EXTERNAL_APPLICATION_TYPE = "externalApplicationType";


	/**
	 * Kept only in this field and not written through the persistable support, so setting it
	 * reports no update to a tracker.
	 */
	protected ConnectorConfiguration mDefaultConfig;

	public ExternalApplicationImpl () throws RepositoryException
	{
		super();
	}

	public ExternalApplicationImpl (String oid, String name, String moduleName) throws RepositoryException
	{
		super(oid, name, moduleName);
	}

	/** getConnectivityMapElementType();
	  * @returns the type of this element
	  * for use in creating connectivity maps.
	  */
	public String getConnectivityMapElementType() throws RepositoryException {
		// No separator precedes the suffix: module name "Foo" gives
		// "FooExternalApplication.Connectable", and a null module name gives
		// "nullExternalApplication.Connectable".
		return  getModuleName() + "ExternalApplication.Connectable"; // ///$NON-NLS-1$
    }

	@Override
	public String getProjectElementType() throws RepositoryException {
		// With module name "Foo" this gives "Foo.ExternalApplication".
		return getModuleName() + ".ExternalApplication"; // ///$NON-NLS-1$
	}

	public  ConnectorConfiguration createConnectorConfiguration (ConfigurationTemplate cTemplate) throws RepositoryException {
		return null;
	}
	public void setExternalApplicationType(ExternalApplicationType value) throws RepositoryException {
		// Stored through setReferenceProperty, which marks this object updated on the tracker when
		// one is set.
		setReferenceProperty(EXTERNAL_APPLICATION_TYPE, value);
	}

	public ExternalApplicationType getExternalApplicationType() throws RepositoryException {
		// The cast holds as long as only ExternalApplicationType values are stored under this key.
		return (ExternalApplicationType) getReferenceProperty(EXTERNAL_APPLICATION_TYPE);
	}

    /**
     * Sets the default ConnectorConfiguration.
     */
    public void setDefaultConfiguration(ConnectorConfiguration config) throws RepositoryException {
        mDefaultConfig = config;
    }


    /**
     * Returns the default ConnectorConfiguration.
     */
    public  ConnectorConfiguration getDefaultConfiguration() throws RepositoryException {
        return mDefaultConfig;
    }

}
