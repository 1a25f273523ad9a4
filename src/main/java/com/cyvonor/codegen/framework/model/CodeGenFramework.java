package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.CodeGenHelper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.DirectoryUtil;
import com.cyvonor.codegen.framework.model.util.ResourceBundleUtil;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.Repository;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface for CodeGenFramework.
 */
public interface CodeGenFramework {

	/**
	 * Fields in an interface are implicitly public, static and final, so these modifiers add
	 * nothing.
	 */
	static final String RCS_ID = "$Id$";

	/**
	 * Three distinct int codes, 0 to 2, named after the project, environment and deployable error
	 * kinds.
	 */
	static final int PROJECT_ELEMENT_ERROR = 0, ENVIRONMENT_ELEMENT_ERROR = 1,
			DEPLOYABLE_ELEMENT_ERROR = 2;

	/**
	 * Attributes of an archive. Here the owner is a Codelet, whereas Codelet.getOwner returns a
	 * Deployable.
	 */
	public static interface ArchiveAttributes {

		public Codelet getOwner();

		public String getType();
	}

	/**
	 * Web archives also carry a context root.
	 */
	public static interface WebArchiveAttributes extends ArchiveAttributes {

		public String getContextRoot();
	}

	static final public int MAX_LENGTH_STRING = 48;

	/**
	 * Name of the folder used for the dummy EJB.
	 */
	static final String DUMMY_EJB_FOLDER = "DUMMYEJBFOLDER";

	/**
	 * Transaction type codes are none 0, XA 1 and local 2. They do not follow declaration order,
	 * so compare against the constants rather than by size.
	 */
	public static final int XA_TRANSACTION = 1;

	public static final int NO_TRANSACTION = 0;

	public static final int LOCAL_TRANSACTION = 2;

	/**
	 * Ordered commit-failure levels run from low 0 to high 2, so a larger value means a higher
	 * level.
	 */
	public static final int PROBABILITY_COMMIT_FAIL_LOW = 0;

	public static final int PROBABILITY_COMMIT_FAIL_MED = 1;

	public static final int PROBABILITY_COMMIT_FAIL_HIGH = 2;

	static final String CAPSPROJECT = "CAPSPROJECT";

	/**
	 * Returns the repository for the framework
	 * 
	 * @return Returns the repository for the framework.
	 */
	Repository getRepository();

	public ClassLoader getSystemClassLoader();

	/**
	 * Returns the ProjectDeployment for this framework
	 * 
	 * @return com.cyvonor.deployment.repository.ProjectDeployment
	 */
	com.cyvonor.deployment.repository.ProjectDeployment getProjectDeployment();

	/**
	 * This method should create the Ant Wrapper
	 */
	AntTasksWrapper createAntTasksWrapper();

	/**
	 * This method should create the code gen helper
	 */
	CodeGenHelper createCodeGenHelper();

	/**
	 * This method should create the dir util
	 */
	DirectoryUtil createDirUtil();

	/**
	 * Register a service partner with the framework
	 * 
	 * @param service
	 *            Deployable
	 * @param ep
	 * @exception CodeGenException
	 */
	public void registerServicePartner(Deployable service, String ep)
			throws CodeGenException;

	/**
	 * Return a List of service partner names of the service objects
	 * 
	 * @param so
	 *            Deployable
	 * @return List
	 * @exception CodeGenException
	 */
	public List getServicePartners(Deployable so) throws CodeGenException;

	/**
	 * Generate unique name for deployed elements
	 * 
	 * @param ne
	 *            Deployable
	 * @return DeployedElementName
	 * @exception CodeGenException
	 */
	public DeployedElementName getDeployedElementName(final Deployable ne)
			throws CodeGenException;

	/**
	 * This method should create the DeploymentProfileGenerator
	 */
	DeploymentProfileGenerator createDeploymentProfileHelper();

	/**
	 * This method should create the velocity helper
	 */
	VelocityHelper createVelocityHelper();

	/**
	 * Will store the properties in a hashmap of the codegen.
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(Object key, Object value);

	/**
	 * Pairs a POJO interface name with a class name. getPOJOClass is looked up by the same
	 * interface name.
	 */
	public void setPOJOClass(String POJOInterfaceName, String POJOClassName);

	public String getPOJOClass(String POJOInterfaceName);

	/**
	 * Reads back a value stored through setProperty under an equal key.
	 */
	public Object getProperty(Object key);

	/**
	 * Will take the project and generate all SIA for all the deployables of the
	 * project
	 * 
	 * @param applicationProject
	 * @throws CodeGenException
	 */
	public void process(final File applicationProject) throws CodeGenException;

	/**
	 * This method will save the file to the Rar Cache under the name deployable
	 * 
	 * @param rar
	 * @param deployable
	 * @throws CodeGenException
	 */
	public void saveRar(final File rar, final Deployable deployable)
			throws CodeGenException;

	/**
	 * This method will save the file to the Mar Cache under the name deployable
	 * 
	 * @param mar
	 * @param deployable
	 * @throws CodeGenException
	 */
	public void saveMar(final File mar, final Deployable deployable)
			throws CodeGenException;

	/**
	 * Will register a deploymentProfile Template. This method provides a way for
	 * TPs to register their templates with the codegen
	 * 
	 * @param targetServerType
	 * @param templateInfo
	 */
	public void registerDeploymentProfileTemplate(String targetServerType,
			DeploymentProfileMgrCodelet.DPTemplateAttributes templateInfo);

	/**
	 * Will register an application.xml deploymentProfile Template for this target
	 * serve.
	 * 
	 * @param targetServerType
	 * @param templateFileName
	 */
	public void registerApplicationDeploymentProfileTemplate(
			String targetServerType, String templateFileName);

	/**
	 * Should create the error bundle
	 * 
	 * @return ErrorBundle
	 */
	ErrorBundle createErrorBundle();

	/**
	 * Should create the resource bundle
	 * 
	 * @return ResourceBundleUtil
	 */
	ResourceBundleUtil createResourceBundleUtil();

	Map getRegisteredDeploymentProfileTemplate();

	Map getRegisteredApplicationXMLDeploymentProfileTemplate();

	/**
	 * ValidationException puts the element name before the message only for
	 * ProjectElementErrorEntry and EnvironmentElementErrorEntry instances.
	 */
	ErrorEntry createErrorEntry(final ProjectElement projectElement,
			final Object location, final String message);

	ErrorEntry createErrorEntry(final EnvironmentElement environmentElement,
			final Object location, final String message);

	/**
	 * getCachedJar is looked up by the same jarName used here.
	 */
	public void addJarInCache(String jarName, File file);

	public void registerMessageFactoryInfo(java.lang.String key,
			java.lang.String messageFactoryClassName);

	/**
	 * These take raw Maps, so key and value types are not checked at compile time.
	 */
	public void addApplicationXMLWebEntries(Map entriesMap);

	public void addApplicationXMLSecurityRoleEntries(Map rolesMap);

	/**
	 * Returns the cache file Should be used by CFs that needs access to the cache
	 * 
	 * @param jarName
	 * @return File
	 */
	public File getCachedJar(String jarName);

	/**
	 * Registered factories produce startup services through createStartUpServices, called per
	 * deployment, framework and integration server.
	 */
	public void registerStartUpServiceFactory(final StartUpServiceFactory factory);

	/**
	 * This method adds a CodeGenListener.
	 * 
	 * @param listener
	 */
	public void addCodeGenListener(final CodeGenListener listener);

	/**
	 * Removes the CodeGenListener
	 * 
	 * @param listener
	 */
	public void removeCodeGenListener(final CodeGenListener listener);

	/**
	 * getEarFileName and getEarFileNameForEM take the same ProjectDeployment but are separate
	 * methods.
	 */
	public String getEarFileName(ProjectDeployment prjDep);

	public File[] getGeneratedEARFiles();

	/**
	 * ObjectNameGenerator uses this result as the first "|" segment of an object name.
	 * getEARNameFromObjectName reads it back up to the first "|", so the result must not itself
	 * contain "|".
	 */
	public String getEarFileNameForEM(ProjectDeployment prjDep);

	/**
	 * Resolves the integration server for one deployable and reports failure as CodeGenException.
	 */
	public com.cyvonor.logicalhost.repository.IntegrationServer getIntegrationServer(
			Deployable deployable) throws CodeGenException;

	/**
	 * This will add an object to a list with the provided key
	 * 
	 * @param key
	 * @param objectToBeStored
	 */
	public void addToPropertyList(String key, Object objectToBeStored);

	/**
	 * Returns whether the last code generation was good.
	 */
	public boolean isLastCodeGenGood();

	/**
	 * Get valid name.
	 * 
	 * @param origName
	 */
	public String getValidName(String origName);

	/**
	 * Returns whether the given object can use a local transaction.
	 * 
	 * @param xaoObject
	 */
	public boolean canUseForLocalTransaction(XAAObject xaoObject);

	/**
	 * Registers the transaction of the given object.
	 * 
	 * @param xaoObject
	 */
	public void registerTransaction(XAAObject xaoObject); 
	
	
}
