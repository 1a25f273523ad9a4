package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class generates MBeanName ObjectName for the DeployedService make sure
 * they are unique
 */
public class ObjectNameGenerator {

	/** This is the default value MBean root "SeeBeyond" */
	public static final String DEFAULT_DOMAIN = "SeeBeyond";

	/**
	 * The start tag that marks the last segment of the name, containing the GUID for
	 * a managed object
	 */
	private static final String GUID_MARK = "GUID";

	/**
	 * The tag that marks the name segment of the object name
	 */
	private static final String NAME_MARK = "Name";

	/** This is the delimiter value for the 3 segments value of the key name. */
	private static final String DELIMITER = "|";

	/** hold Map structure for objectName:deployableName pairs */
	private HashMap mObjectNameMap = new HashMap();

	/**
	 * Maps a deployable name to the name last returned for it by the three-string getObjectName. A
	 * later call with the same deployable name overwrites the entry.
	 */
	private HashMap mObjectName_complexMap = new HashMap(); //for EM name structure

	static private ObjectNameGenerator me = null;

	static Logger logger = Logger
		.getLogger(com.cyvonor.codegen.framework.model.ObjectNameGenerator.class
			.getName());

	/**
	 * Private constructor
	 */
	private ObjectNameGenerator() {

	}

	/**
	 * Never null, because the static initializer sets the instance when the class loads.
	 */
	public static ObjectNameGenerator getInstance() {
		return me;
	}

	static {
		me = new com.cyvonor.codegen.framework.model.ObjectNameGenerator();
	}

	/**
	 * Returns the project name, used as the project path.
	 * 
	 * @param prj
	 * @throws RepositoryException
	 */
	private String getProjectPathFromProject(final Project prj)
		throws RepositoryException {

				// Only the project name is used as the path. It becomes the middle segment of
				// extApp.
				return (prj).getName();

	}

	/**
	 * This method returns the objectName the the Deployable The name consists: the
	 * projectPath,extApp
	 * 
	 * @param projectPath
	 * @param deployableName
	 * @param extApp
	 * @return the objectName
	 * @exception RepositoryException
	 */
	public synchronized String getObjectName(final String projectPath,
					final String deployableName, final String extApp)
		throws RepositoryException {

		// The key is projectPath|extApp, and deployableName is not part of it. For example,
		// "e1|prj|ep" and "c1" give the key "e1|prj|ep|c1".
		StringBuffer keyName = new StringBuffer(projectPath);
		keyName.append(DELIMITER);
		keyName.append(extApp);

		String key = keyName.toString();

		String name = (String) mObjectNameMap.get(key);

		// A new NUID is drawn only for an unseen key, so repeated calls with the same key return
		// the same name. The deployable-name entry is still refreshed on every call, even when the
		// key is already cached.
		if (name == null) {
			// follow the format
			// "SeeBeyond:GUID=guid,Name=projectPath,deployableName";
			StringBuffer objectName = new StringBuffer(DEFAULT_DOMAIN);
			objectName.append(":");
			objectName.append(GUID_MARK);
			objectName.append("=");
			objectName.append(IDGen.getNUID());
			objectName.append(",");
			objectName.append(NAME_MARK);
			objectName.append("=");
			objectName.append(key);
			name = objectName.toString();

			mObjectNameMap.put(key, name);
		}

		//now also put it in the complex map, the key for complex map
		//is just the deployableName.
		mObjectName_complexMap.put(deployableName, name);

		return name;

	}

	/**
	 * This method returns the objectName for the parameters The name consists:
	 * projectName, deployableName
	 * 
	 * @param projectPath
	 * @param deployableName
	 * @return the objectName
	 * @exception RepositoryException
	 */

	public synchronized String getObjectName(final String projectPath,
					final String deployableName) throws RepositoryException {

		// The key is projectPath|deployableName. Unlike the three-string overload, this one does
		// not touch the deployable-name map.
		StringBuffer keyName = new StringBuffer(projectPath);
		keyName.append(DELIMITER);
		keyName.append(deployableName);

		String key = keyName.toString();

		String name = (String) mObjectNameMap.get(key);

		// For example, the key "e1|prj|ep|d1" gives
		// "DEFAULT_DOMAIN:GUID=<nuid>,Name=e1|prj|ep|d1".
		if (name == null) {
			// follow the format
			// "SeeBeyond:GUID=guid,Name=projectPath,deployableName";
			StringBuffer objectName = new StringBuffer(DEFAULT_DOMAIN);
			objectName.append(":");
			objectName.append(GUID_MARK);
			objectName.append("=");
			objectName.append(IDGen.getNUID());
			objectName.append(",");
			objectName.append(NAME_MARK);
			objectName.append("=");
			objectName.append(key);
			name = objectName.toString();

			mObjectNameMap.put(key, name);
		}

		return name;
	}

	/**
	 * This method returns the objectName for the parameters The name consists:
	 * projectPath,EnvironmentProfileName,ConnectorNode
	 * 
	 * @param project
	 * @param fr
	 * @param connectorNode
	 * @exception RepositoryException
	 */
	public synchronized String getObjectName(final Project project,
					final com.cyvonor.codegen.framework.model.CodeGenFramework fr,
					final ConnectorNode connectorNode)
		throws RepositoryException, CodeGenException {
		// The connectable's name is both the lookup key in the deployable-name map and the last
		// key segment.
		String projectName = connectorNode.getConnectable().getName();

		com.cyvonor.deployment.repository.ProjectDeployment dp = fr.getProjectDeployment();
		String EPName = dp.getName();

		// A name already recorded for this name by the string-connector overload is returned as
		// is, without building a new one.
		String name = (String) mObjectName_complexMap.get(projectName);

		if (null != name)
			return name;
		//all of these naming convention only uses for EM project only.
		String earFileName = fr.getEarFileNameForEM(dp);

		// extApp is earName|projectName|profileName. For example, "e1", "prj" and "ep" give
		// "e1|prj|ep".
		String extApp = earFileName + DELIMITER
						+ getProjectPathFromProject(project) + DELIMITER + EPName;
		// This calls the synchronized two-string overload on the same monitor, which works because
		// Java locks are reentrant.
		return getObjectName(extApp, projectName);
	}

	/**
	 * This method returns the objectName for the parameters The name consists:
	 * projectPath,EnvironmentProfileName,Deployable
	 * 
	 * @param project
	 * @param fr
	 * @param deployable
	 * @exception RepositoryException
	 */
	public synchronized String getObjectName(final Project project,
					final com.cyvonor.codegen.framework.model.CodeGenFramework fr,
					final Deployable deployable) throws RepositoryException,
		CodeGenException {
		String projectName = deployable.getName();

		com.cyvonor.deployment.repository.ProjectDeployment dp = fr.getProjectDeployment();
		String EPName = dp.getName();

		// Same precedence as the ConnectorNode overload: a name already recorded for this
		// deployable is reused.
		String name = (String) mObjectName_complexMap.get(projectName);

		if (null != name)
			return name;
		//all of these naming convention only uses for EM project only.
		String earFileName = fr.getEarFileNameForEM(dp);

		String extApp = earFileName + DELIMITER
						+ getProjectPathFromProject(project) + DELIMITER + EPName;
		return getObjectName(extApp, projectName);
	}

	/**
	 * Since there is only one project in one environment profile, the first
	 * separated string of objectName is assumed to be the EAR name.
	 * 
	 * @param objectName
	 */
	public synchronized String getEARNameFromObjectName(final String objectName) {
		// first extract "SB:GUID,Name" part, the second part is the extApp with
		// patter: earName|ProjectName|EPName

		//first extract the deployableFullName from objectName.
		String seg3_objectName = getDeployableFullNameFromObjectName(objectName);
		//now extract the EAR name(first one).
		int index = seg3_objectName.indexOf(DELIMITER);
		// The Name segment must contain "|". With none, index is -1 and substring throws
		// StringIndexOutOfBoundsException. For example, "...,Name=e1|prj|ep|d1" yields "e1".
		String ret = (seg3_objectName.substring(0, index));
		return ret;
	}

	/**
	 * This method returns the objectName for the parameters The name consists:
	 * projectPath,EnvironmentProfileName,ConnectorNode
	 * 
	 * @param project
	 * @param fr
	 * @param deployable
	 * @param connectorNode
	 * @exception RepositoryException
	 */
	public synchronized String getObjectName(final Project project,
					final com.cyvonor.codegen.framework.model.CodeGenFramework fr,
					final Deployable deployable, final String connectorNode)
		throws RepositoryException, CodeGenException {

		// Unlike the other Project-based overloads, this one never checks the deployable-name map
		// first.
		String projectName = deployable.getName();

		com.cyvonor.deployment.repository.ProjectDeployment dp = fr.getProjectDeployment();
		String EPName = dp.getName();

		String earFileName = fr.getEarFileNameForEM(dp);

		String extApp = earFileName + DELIMITER
						+ getProjectPathFromProject(project) + DELIMITER + EPName;
		// Keys the name by extApp plus connectorNode and records it under the deployable name, so
		// later Deployable-based lookups return it.
		return getObjectName(extApp, projectName, connectorNode);
	}

	/**
	 * This method get the GUID from the objectname with format:
	 * SeeBeyond:GUID=guid, Name=projectPath,deployableName.
	 * 
	 * @param objectName
	 * @return the GUID, or null if it cannot be found
	 */
	static public String getGUIDFromObjectName(final String objectName) {
		String guid = null;

		StringBuffer Name_Guid = new StringBuffer(objectName);
		String StartMark = new StringBuffer(DEFAULT_DOMAIN).append(":")
						.append(GUID_MARK).append("=").toString();
		// The end mark is ",Name", so the GUID is whatever lies between "DEFAULT_DOMAIN:GUID=" and
		// the first ",Name".
		String EndMark = new StringBuffer(",").append(NAME_MARK).toString();
		int sIdx = Name_Guid.indexOf(StartMark);
		int eIdx = Name_Guid.indexOf(EndMark);
		// Returns null when either mark is missing, for example for a name in another domain.
		if (sIdx == -1 || eIdx == -1)
			return null;
		sIdx += StartMark.length();
		// For example, "DEFAULT_DOMAIN:GUID=g1,Name=e1|prj" gives "g1".
		guid = Name_Guid.substring(sIdx, eIdx);
		return guid;
	}

	/**
	 * This method get the getDeployableFullNameFromObjectName from the objectname with
	 * format: SeeBeyond:GUID=guid, Name=projectPath,deployableName.
	 * 
	 * @param objectName
	 * @return the deployable full name
	 */

	static public String getDeployableFullNameFromObjectName(
					final String objectName) {
		String deployableFullName = null;

		StringBuffer Name_Guid = new StringBuffer(objectName);
		String StartMark = new StringBuffer(NAME_MARK).append("=").toString();
		// Everything after the first "Name=" is returned, including its "|" segments. For example,
		// "...,Name=e1|prj|ep|d1" gives "e1|prj|ep|d1".
		int sIdx = Name_Guid.indexOf(StartMark) + StartMark.length();
		deployableFullName = Name_Guid.substring(sIdx);
		return deployableFullName;
	}

}
