/*
 * Shared string constants for the persistence layer: relative directory paths, file extensions,
 * reference namespace names, property keys for stored objects and server configuration tags.
 * Classes read the values directly, so changing one changes where files are looked for or which
 * keys are expected in stored data.
 */
package com.cyvonor.repository.persistence;

/**
* Definition of Constants needed for other classes
* @module Persistence
*/

public interface PersistenceConstants
{
	static final String RCS_ID = "$Id: PersistenceConstants.java,v 1.29 2005/07/22 17:45:34 relmgr Exp $";

	/**
	 * Relative paths written with forward slashes; data/objects, data/files, data/uddidocs,
	 * data/exportimport and data/fileexplorer all sit under the same data directory.
	 */
	static final String SERVER_REPOSITORY_DIRECTORY_NAME = "data/objects";
	static final String SERVER_BASE_DIRECTORY_NAME = "Server_Base_Directory_Name";
    static final String AUTHENTICATION_ENABLED_TAG = "Authentication_Enabled";
    static final String AUTHORIZATION_ENABLED_TAG = "Authorization_Enabled";
	/**
	 * The extensions include the leading dot, so they can be appended directly to a base file
	 * name.
	 */
	static final String JRCS_DIRECTORY_NAME = "versioncontrol";
	static final String DATA_FILE_EXTENSION = ".xml";
	static final String PROPERTIES_FILE_EXTENSION = ".properties";
	static final String NAMESPACE_INTRINSIC = "intrinsic";
	static final String NAMESPACE_PART_OF = "part-of";
	static final String NAMESPACE_REFERENCE = "reference";

	/**
	 * Property keys are short lowercase names, for example desc rather than Description, which
	 * differs from the DESCRIPTION key in RepositoryServerRequestResponse, while aclInfo has the
	 * same value in both.
	 */
	static final String PROPERTY_ID = "id";
	static final String PROPERTY_NAME = "name";
	static final String PROPERTY_DESCRIPTION = "desc";
	static final String PROPERTY_OWNER_OID = "ownerOID";
	static final String PROPERTY_ACL_INFO = "aclInfo";
	static final String PROPERTY_ALIAS = "alias";

	/**
	 * Same value, port, as RepositoryServerRequestResponse.PORT.
	 */
	static final String SERVER_PORT = "port";
	static final String USER_FILE_DIRECTORY = "data/files";
	static final String UDDI_DOCUMENTS_DIRECTORY = "data/uddidocs";
	static final String EXPORT_IMPORT_DIRECTORY = "data/exportimport";
    static final String WORKSPACE_DIR = "workspace";
    static final String FILE_EXPLORER_DIRECTORY = "data/fileexplorer";
    static final String PROPERTY_EVENT_REFRESH = "Refresh";
    static final String LOGS_DIRECTORY_NAME = "logs";
    static final String CONNECTION_LOG_FILE_NAME ="connection.log";
    static final String BLOB_REFERENCES_PROPERTY_NAME= "blobReferences";
    static final String HEAD_BRANCH_NAME = "HEAD";
    static final String HEADER_INDEX_ENABLED = "Header_Inded_Enabled";

}
