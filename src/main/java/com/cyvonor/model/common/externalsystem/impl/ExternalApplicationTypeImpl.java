package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.externalsystem.ExternalApplicationType;
import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Stores templates, module name, adapter name and the messageable flag as part-of properties.
 * ExternalTypes are kept as references keyed by name.
 */
public class ExternalApplicationTypeImpl extends ExternalObjectImpl implements ExternalApplicationType {

    static final String RCS_ID = "$Id: ExternalApplicationTypeImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
	ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");

	public static final String EXTERNAL_TYPES = "externalTypes"; // ///$NON-NLS-1$
	public static final String CONNECTOR_TEMPLATE = "connectorTemplate"; // ///$NON-NLS-1$
	public static final String CONFIGURATION_TEMPLATE = "configurationTemplate"; // ///$NON-NLS-1$
	public static final String MODULE_NAME = "moduleName";
	public static final String ADAPTER_NAME = "adapterName";
	public static final String MESSAGEABLE = "messageable";

	public ExternalApplicationTypeImpl () throws RepositoryException
	{
		super();
	}

	public ExternalApplicationTypeImpl (String name) throws RepositoryException
	{
		// The name doubles as the id, so the OID becomes the class name alias, a slash and the
		// name.
		super(name, name);
	}
	  /**
	 * Retrieve a Collection of ExternalTypes for this ExternalApplicationType
	  * @return a Collection of ExternalTypes
	 * @throws RepositoryException
	 */
	public Collection getExternalTypes() throws RepositoryException {
		return getReferenceCollection(EXTERNAL_TYPES);
	  }

	/**
	 * Add an ExternalType to this ExternalApplicationType
	 * @param entry an ExternalType
	 * @throws IllegalArgumentException if an ExternalType with the same name already exists
	 */
	public void addExternalType(ExternalType entry) throws RepositoryException, IllegalArgumentException {
		  // Names are unique within EXTERNAL_TYPES. The lookup is by name, and nothing is added on
		  // a match. A null entry fails here with a NullPointerException.
		  if( getExternalType(entry.getName()) != null ) {
			throw new IllegalArgumentException(rb.getString("STR_EXT_TYPE_DUP_ONE") + " " + entry.getName() + rb.getString("STR_EXT_TYPE_DUP_TWO"));
		  }
		  addReferenceValue(EXTERNAL_TYPES, entry);
	  }

	/**
	 * get rid of an ExternalType from this ExternalApplicationType.
	 * @param entry the ExternalType to remove
	 */
	public ExternalType removeExternalType(ExternalType entry) throws RepositoryException {
		  ExternalType ret = null;
		  // Returns null when entry was not in the collection, and the tracker is not notified in
		  // that case.
		  ret = (ExternalType) removeReferenceValue(EXTERNAL_TYPES, entry);
		  return ret;
	  }

	/**
	 * Retrieve an external type by the name of the external type
	 * @param name an external type name
	 * @return the ExternalType instance, or null if not found
	 * @throws RepositoryException
	 */
	ExternalType getExternalType(String name) throws RepositoryException {
		return (ExternalType)getReferenceValue(EXTERNAL_TYPES, name);
	}

	/**
	 * Returns the ConfigurationTemplate for this ExternalApplicationType
	 */
	public byte [] getConfigurationTemplate() throws RepositoryException {
		// getBytes uses the platform default charset, as does new String in the setter, so the
		// bytes round-trip only under the same charset. The result is null only when the property
		// was never set.
		String temp = (String)getPartOfProperty(CONFIGURATION_TEMPLATE);
		if (temp != null) return temp.getBytes();
		else return null;
	}


	/**
	 * Sets the ConfigurationTemplate for this ExternalApplicationType
	 * as a byte array.
	 */
	public void setConfigurationTemplate(byte[] value) throws RepositoryException {
	  if( value == null ) {
		// A null template is stored as an empty string, so a later get returns a zero-length array
		// rather than null.
		setPartOfProperty(CONFIGURATION_TEMPLATE, "");
	  } else {
		setPartOfProperty(CONFIGURATION_TEMPLATE, new String(value));
	  }
	}

	/**
	 * Returns the ConnectorTemplate for this ExternalApplicationType
	 */
	public byte [] getConnectorTemplate() throws RepositoryException {
		String temp = (String)getPartOfProperty(CONNECTOR_TEMPLATE);
		// Same charset and null rules as getConfigurationTemplate.
		if (temp != null) return temp.getBytes();
		else return null;
	}

	/**
	 * Sets the ConnectorTemplate for this ExternalApplicationType
	 * as a byte array.
	 */
	public void setConnectorTemplate(byte[] value) throws RepositoryException {
	  if( value == null ) {
		setPartOfProperty(CONNECTOR_TEMPLATE, "");
	  } else {
		setPartOfProperty(CONNECTOR_TEMPLATE, new String(value));
	  }
	}

	/**
	 * Sets the name of the ModuleName.
	 */
	public void setModuleName(String value) throws RepositoryException {
		setPartOfProperty(MODULE_NAME, value);
	}

	/**
	 * Gets the ModuleName.
	 */
	public String getModuleName() throws RepositoryException {
		return (String)getPartOfProperty(MODULE_NAME);
	}


	/**
	 * Sets the name of the AdapterName.
	 */
	public void setAdapterName(String value) throws RepositoryException {
		setPartOfProperty(ADAPTER_NAME, value);
	}

	/**
	 * Gets the name of the AdapterName.
	 */
	public String getAdapterName() throws RepositoryException {
		return (String)getPartOfProperty(ADAPTER_NAME);
	}

	/**
	 * Returns whether this type is messageable; true unless the
	 * stored value is "false".
	 */
	public boolean isMessageable() throws RepositoryException {
		// A missing value, or anything other than "false" ignoring case, counts as messageable.
		// The property is read twice.
		if (getPartOfProperty(MESSAGEABLE)!= null){
			if (((String)getPartOfProperty(MESSAGEABLE)).equalsIgnoreCase("false")){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Sets whether this type is messageable.
	 */
	public void setMessageable(boolean value) throws RepositoryException {
		// Stored as the string "true" or "false", which isMessageable reads back.
		setPartOfProperty(MESSAGEABLE, String.valueOf(value));
	}

}
