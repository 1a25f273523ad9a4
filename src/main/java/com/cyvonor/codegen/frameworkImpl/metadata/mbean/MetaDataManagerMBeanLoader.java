/*
 * Creates the metadata manager MBean and holds the metadata map that the MBean and its config
 * share. The constructor attaches a fresh MetaDataManagerMBeanConfig. createMbean reads the
 * project name, deployment name and object name from that config. It then takes the config's map,
 * which may fall back to this loader's own map, stores it here and hands it to the new MBean. The
 * same map is also exposed as the "MetaDataObjects" property.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.mbean;

import com.cyvonor.codegen.framework.model.AbstractMBeanLoader;
import com.cyvonor.codegen.framework.model.StartServiceException;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

import javax.management.ObjectName;

public class MetaDataManagerMBeanLoader extends AbstractMBeanLoader implements
		Serializable {
	public static final String PROPERTY_MetaDataObjects = "MetaDataObjects";
	private HashMap mMetaDataMap = null;
	public static final String StartupServiceName = "MetaDataManager";

	private static Logger logger = null;
	private static boolean isDebugEnabled = false;
	static {
		logger = Logger.getLogger(MetaDataManagerMBeanLoader.class.getName());
		isDebugEnabled = logger.isDebugEnabled();
	}

	public static final String DEFAULT_DOMAIN = "SeeBeyond";

	/** Creates new MetaDataManagerMBeanLoader */
	public MetaDataManagerMBeanLoader() throws StartServiceException {
		// The new config starts without project or deployment names; they must be set before
		// createMbean builds the object name.
		MetaDataManagerMBeanConfig config = new MetaDataManagerMBeanConfig();
		super.setConfig(config);
	}

	public HashMap getMetaDataObjects() throws StartServiceException {
		return mMetaDataMap;
	}

	public void setMetaDataObjects(HashMap metaDataObjects)
			throws StartServiceException {
		this.mMetaDataMap = metaDataObjects;
	}

	public Object createMbean() throws StartServiceException {
		String projectName = ((MetaDataManagerMBeanConfig) mConfig)
				.getProjectName();
		String deploymentName = ((MetaDataManagerMBeanConfig) mConfig)
				.getDeploymentName();
		ObjectName objectName = ((MetaDataManagerMBeanConfig) mConfig)
				.getObjectName();
		MetaDataManager metambean = null;

		try {
			metambean = new MetaDataManager(DEFAULT_DOMAIN, projectName,
					deploymentName, objectName);
			// The config returns its own map when it has one, otherwise this loader's current map,
			// and the result is kept here too.
			mMetaDataMap = ((MetaDataManagerMBeanConfig) mConfig)
					.getMetaDataObjects();
			metambean.setMetaDataObjects(mMetaDataMap);
			return metambean;
		} catch (Exception e) {
			// A StartServiceException is rethrown unchanged; any other exception is wrapped in
			// one.
			if (!(e instanceof StartServiceException)) {
				throw new StartServiceException(
						"Exception occurred in createMbean()", e);
			} else {
				throw (StartServiceException) e;
			}
		}
	}

	public String getName() {
		return StartupServiceName;
	}

	public Object getProperty(String propertyName) throws StartServiceException {
		// Only the MetaDataObjects property is handled here; all other names go to the superclass.
		if (propertyName.equals(PROPERTY_MetaDataObjects)) {
			return getMetaDataObjects();
		} else {
			return super.getProperty(propertyName);
		}
	}

	public void setProperty(String propertyName, Object property)
			throws StartServiceException {
		if (propertyName.equals(PROPERTY_MetaDataObjects)) {
			// The value must be a HashMap, or this cast fails.
			setMetaDataObjects((HashMap) property);
		} else {
			super.setProperty(propertyName, property);
		}
	}
}
