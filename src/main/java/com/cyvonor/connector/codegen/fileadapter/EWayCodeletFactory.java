/*
 * Turns connectivity-map links between a FILEADAPTER external application and a processing node
 * into code-generation work: validate checks such links, and createCodelets builds one inbound or
 * one outbound codelet for each link. The direction follows which end of the link is the file
 * connector node. The inbound codelet writes a Velocity-generated MDB source, a RAR package and
 * activation-config entries. The outbound codelet packages a RAR and adds resource and environment
 * references to the partner's EJB folder. The factory's fields (codeGen, projDeploy and the
 * helpers) are set by the factory calls and read by both inner codelets through the outer
 * instance, so codelets see whatever state the last call left. Inside the inbound codelet,
 * generateFiles and getEntryPointAttributes fill the folder, RAR generator and activation section
 * that generateDeploymentProfile later reads.
 */
package com.cyvonor.connector.codegen.fileadapter;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.codegen.framework.model.CodeletFactory;
import com.cyvonor.codegen.framework.model.DeploymentProfileMgrCodelet;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.FileGeneratorCodelet;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.ValidationCodelet;
import com.cyvonor.codegen.framework.model.Validator;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.CodeGenHelper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.io.XMLInstanceWriter;
import com.cyvonor.configuration.io.XMLTemplateWriter;
import com.cyvonor.connector.codegen.common.ProjectInfoUtil;
import com.cyvonor.connector.codegen.common.RARGenerator;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.model.common.externalsystem.ExternalSystemConfiguration;
import com.cyvonor.connector.repository.EwayObjectTypeDefinition;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalApplicationType;
import com.cyvonor.connector.repository.ExternalSystem;
import com.cyvonor.connector.repository.ExternalSystemComposite;
import com.cyvonor.connector.repository.ExternalSystemType;
import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.eways.utils.template.TemplateUtils;
import com.cyvonor.eways.utils.template.TemplateVersion;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.CallerType;
import com.cyvonor.model.common.Configurable;
import com.cyvonor.model.common.Module;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.Connectable;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

/**
 * Serves both as the codelet factory and as the Validator for deployables. Deployables that are
 * not links get an empty list or an empty error bundle.
 */
public class EWayCodeletFactory implements CodeletFactory, Validator {
	/**
	 * The logger category joins a fixed prefix with the runtime class name, so a subclass would
	 * log under its own name.
	 */
	private Logger mLogger = LogFactory.getLogger("STC.eWay.file." + this.getClass().getName());

	/**
	 * MDB_PREFIX already ends with an underscore and the MDB name formula adds another one, so a
	 * deployed local part "Link1" gives "STC_MDB__Link1", with two underscores.
	 */
	private static final String MDB_PREFIX = "MDB_";

	private static final String STC_PREFIX = "STC";

	/**
	 * Framework for the current call. It is set by createCodelets and by validate, and cleared
	 * again in validate's finally block. The inner codelets read it when they run, not when they
	 * are built.
	 */
	private CodeGenFramework codeGen;

	private CodeGenHelper helper;

	/**
	 * Deployment captured by createCodelets. The inner codelets read it through getProjDeploy, and
	 * getMDBPoolSize reads it directly.
	 */
	private ProjectDeployment projDeploy;

	/**
	 * Deployable being validated. It is set only during validate, where processValidationError
	 * attaches each error entry to it and to its parent connectivity map.
	 */
	private Deployable cfDeployable;

	/**
	 * Ant and Velocity helpers are created on each createCodelets call and handed to every
	 * RARGenerator the codelets build.
	 */
	private AntTasksWrapper antWrapper;

	private VelocityHelper velocityHelper;

	/**
	 * Resources
	 */
	private static ResourceBundle cMessages;

	static {
		// The bundle is loaded once, with the JVM default locale, when the class initialises. A
		// missing bundle makes class loading itself fail, and later getString lookups throw on any
		// absent key.
		Locale locale = Locale.getDefault();
		cMessages = ResourceBundle.getBundle("com/cyvonor/connector/codegen/fileadapter/Messages", locale);
	}

	/**
	 * Returns the module name of the external application type behind a connector node. It returns
	 * null when the node is null, is not a ConnectorNode, or has a connectable that is not an
	 * ExternalApplication. Repository errors from the type lookup propagate to the caller.
	 */
	private String getExtAppName(CMNode node) throws Exception {
		if (node != null && node instanceof ConnectorNode) {
			Connectable connectable = ((ConnectorNode) node).getConnectable();
			if (connectable != null && connectable instanceof ExternalApplication) {
				return ((ExternalApplication) connectable).getExternalApplicationType().getModuleName();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The constant is the receiver of equals, so a null module name simply yields false.
	 */
	private boolean isFileExternalNode(CMNode node) throws Exception {
		return "FILEADAPTER".equals(getExtAppName(node));
	}

	/**
	 * Resource bundle for validation errors
	 */
	private static final String VALIDATION_BUNDLE = "com.cyvonor.connector.egategui.fileadapter.ValidationBundle";

	/**
	 * Looks up a localized message in the validation bundle, passing parameters only when some
	 * were supplied. If the lookup returns null or empty, the bare code is used; otherwise the
	 * code is appended, e.g. "Configuration missing" for CFG_MISSING becomes "Configuration
	 * missing (CFG_MISSING)". It needs both codeGen and cfDeployable to be set, which only
	 * validate does.
	 */
	private void processValidationError(ErrorBundle errorBundle, String messageCode, String[] params) {
		String errMsg = null;
		if (params != null && params.length > 0) {
			errMsg = codeGen.createResourceBundleUtil().getMessage(VALIDATION_BUNDLE, messageCode, params);
		} else {
			errMsg = codeGen.createResourceBundleUtil().getMessage(VALIDATION_BUNDLE, messageCode);
		}
		if (!(errMsg != null && !"".equals(errMsg))) {
			errMsg = messageCode;
		} else {
			errMsg = errMsg + " (" + messageCode + ")";
		}
		mLogger.error("Validation eror: " + errMsg);
		ErrorEntry err = codeGen.createErrorEntry(codeGen.createCodeGenHelper().getParentConnectivityMap(cfDeployable), cfDeployable, errMsg);
		errorBundle.addError(err);
	}

	/**
	 * Handles a link leaving a file connector. The destination must be a processing node, or
	 * PROCESSING_NODE_REQUIRED is recorded. When that node is a Java collaboration, its receiving
	 * port must be typed by an eWay OTD whose module name equals the source application's module
	 * name. Other processing definitions pass without port checks.
	 */
	private void validateInboundConnection(CMLink link, ErrorBundle errorBundle) throws Exception {
		CMNode sourceNode = link.getSourceNode();
		CMNode destNode = link.getDestinationNode();
		if (destNode != null && destNode instanceof ProcessingNode) {
			ProcessingDefinition procDef = ((ProcessingNode) destNode).getProcessingDefinition();
			if (procDef instanceof JavaCollaborationDefinition) {
				// false selects the inbound lookup: the link's destination port, searched among
				// the collaboration's sources. A failed lookup returns null, which then also
				// triggers EWAY_OTD_REQUIRED below, so one bad port can yield two errors.
				PortType portType = getPortTypeWithValidation(procDef, link, sourceNode, errorBundle, false);
				if (!(portType instanceof EwayObjectTypeDefinition)) {
					processValidationError(errorBundle, "EWAY_OTD_REQUIRED", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(sourceNode) });
				} else {
					EwayObjectTypeDefinition ewOTDDef = (EwayObjectTypeDefinition) portType;
					// This method is reached only from validate when the source is a file node, so
					// getExtAppName returns a non-null name here.
					if (!getExtAppName(sourceNode).equals(ewOTDDef.getModuleName())) {
						processValidationError(errorBundle, "EWAY_OTD_TYPE_MISMATCH", new String[] { codeGen.createCodeGenHelper().getDisplayName(link),
								ewOTDDef.getModuleName(), getExtAppName(sourceNode) });
					}
				}
			}
			// Returning here skips the PROCESSING_NODE_REQUIRED error, which is kept for
			// destinations that are not processing nodes.
			return;
		}
		processValidationError(errorBundle, "PROCESSING_NODE_REQUIRED", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(sourceNode) });
	}

	/**
	 * Mirrors validateInboundConnection with the ends swapped. The processing node must be the
	 * source, and its sending port must carry an eWay OTD of the destination application's module.
	 * Passing true selects the source port name and the definition's destinations.
	 */
	private void validateOutboundConnection(CMLink link, ErrorBundle errorBundle) throws Exception {
		CMNode sourceNode = link.getSourceNode();
		CMNode destNode = link.getDestinationNode();
		// Validate JCD of the source
		if (sourceNode != null && sourceNode instanceof ProcessingNode) {
			ProcessingDefinition procDef = ((ProcessingNode) sourceNode).getProcessingDefinition();
			if (procDef instanceof JavaCollaborationDefinition) {
				PortType portType = getPortTypeWithValidation(procDef, link, destNode, errorBundle, true);
				if (!(portType instanceof EwayObjectTypeDefinition)) {
					processValidationError(errorBundle, "EWAY_OTD_REQUIRED", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode) });
				} else {
					EwayObjectTypeDefinition ewOTDDef = (EwayObjectTypeDefinition) portType;
					if (!getExtAppName(destNode).equals(ewOTDDef.getModuleName())) {
						processValidationError(errorBundle, "EWAY_OTD_TYPE_MISMATCH", new String[] { codeGen.createCodeGenHelper().getDisplayName(link),
								ewOTDDef.getModuleName(), getExtAppName(destNode) });
					}
				}
			}
			return;
		}
		processValidationError(errorBundle, "PROCESSING_NODE_REQUIRED", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode) });
	}

	/**
	 * Checks the outbound link's own configuration by reading OutputFileName under
	 * parameter-settings. A value without "%d", such as "out.dat", only logs a warning;
	 * "out%d.dat" passes silently; no value at all records CFG_MISSING. Links whose source is not
	 * a processing node are skipped.
	 */
	private void validateLinkConfiguration(CMLink link, ErrorBundle errorBundle) throws Exception {
		CMNode sourceNode = link.getSourceNode();
		if (sourceNode != null && sourceNode instanceof ProcessingNode) {
			ConnectorConfiguration connectorConfig = link.getConnectorConfiguration();
			Factory factory = new Factory();
			IConfiguration iCfg = null;
			IConfiguration tCfg = null;
			String projectCfgInstance = connectorConfig.getConfigurationData();
			String projectCfgTemplate = connectorConfig.getConfigurationTemplateContent();
			// The instance is parsed only when there is data; otherwise iCfg stays null when it is
			// handed to ConfigurationHelper.
			if (projectCfgInstance != null && !projectCfgInstance.equals("")) {
				byte[] cfgInstanceByteArray = projectCfgInstance.getBytes("UTF-8");
				byte[] cfgTemplateByteArray = projectCfgTemplate.getBytes("UTF-8");
				tCfg = factory.getConfiguration(cfgTemplateByteArray, null);
				iCfg = factory.getConfiguration(cfgTemplateByteArray, cfgInstanceByteArray);
			}
			ConfigurationHelper cfgHelper = new ConfigurationHelper(iCfg);
			String outputFileName = null;
			// The current null is passed as the default, so an absent parameter comes back as null
			// and drives the CFG_MISSING branch.
			outputFileName = cfgHelper.getStringParameterValue("parameter-settings/OutputFileName", outputFileName);
			if (outputFileName != null) {
				if (outputFileName.indexOf("%d") == -1) {
					mLogger.warn("Missing expected %d in Output file name value");
				}
			} else {
				processValidationError(errorBundle, "CFG_MISSING", new String[] { codeGen.createCodeGenHelper().getDisplayName(link) });
			}
		}
	}

	/**
	 * Checks the external-system configuration on the link. A missing configuration, or
	 * configuration data that is null or empty, records CFG_MISSING. When data is present, its
	 * template revision is compared with the revision the installed module reports for the same
	 * external type, and an older link revision records CFG_NEEDS_MERGE with both versions.
	 */
	private void validateConfiguration(CMLink link, CMNode extapp, ErrorBundle errorBundle) throws Exception {
		// The cast assumes the link carries an ExternalSystemConfiguration. Any other type fails
		// with ClassCastException, which validate rethrows as a RuntimeException.
		ExternalSystemConfiguration cfg = (ExternalSystemConfiguration) link.getConnectorConfiguration();
		Repository rep = GUIRepositoryManager.getActiveRepository();
		ModuleManager manager = (ModuleManager) rep.getAPI("ModuleManager/SBYN900");
		Module module = manager.getModule(getExtAppName(extapp));
		String configData = null;
		if (cfg == null) {
			processValidationError(errorBundle, "CFG_MISSING", new String[] { codeGen.createCodeGenHelper().getDisplayName(link) });
		} else if ((configData = cfg.getConfigurationData()) != null && configData.length() > 0) {
			TemplateVersion cfgver = TemplateUtils.getRevision(cfg);
			TemplateVersion seedver = TemplateUtils.getRevision(module, cfg.getExternalType().getName());
			if (cfgver.olderThan(seedver)) {
				processValidationError(errorBundle, "CFG_NEEDS_MERGE",
						new String[] { codeGen.createCodeGenHelper().getDisplayName(link), String.valueOf(cfgver), String.valueOf(seedver) });
			}
		} else {
			processValidationError(errorBundle, "CFG_MISSING", new String[] { codeGen.createCodeGenHelper().getDisplayName(link) });
		}
	}

	/**
	 * Only CMLink deployables are examined; anything else gets an empty bundle. A file node at the
	 * source selects the inbound checks. Otherwise a file node at the destination selects the
	 * outbound checks plus the output file name check. A link with neither end a file node returns
	 * an empty bundle. Any exception becomes a RuntimeException rather than a validation entry.
	 */
	public ErrorBundle validate(CodeGenFramework framework, ProjectDeployment deployment, Deployable deployable) {
		ErrorBundle errorBundle = framework.createErrorBundle();
		if (!(deployable instanceof CMLink)) {
			return errorBundle;
		}
		// These fields feed processValidationError, and the finally block resets them even when a
		// check throws.
		this.codeGen = framework;
		this.cfDeployable = deployable;
		try {
			CMLink link = (CMLink) deployable;
			CMNode sourceNode = link.getSourceNode();
			CMNode destNode = link.getDestinationNode();
			if (isFileExternalNode(sourceNode)) {
				validateInboundConnection(link, errorBundle);
				validateConfiguration(link, sourceNode, errorBundle);
			} else if (isFileExternalNode(destNode)) {
				validateOutboundConnection(link, errorBundle);
				validateConfiguration(link, destNode, errorBundle);
				validateLinkConfiguration(link, errorBundle);
			}
		} catch (Exception e) {
			mLogger.error(e.getLocalizedMessage(), e);
			throw new RuntimeException(e.getLocalizedMessage(), e);
		} finally {
			this.codeGen = null;
			this.cfDeployable = null;
		}
		return errorBundle;
	}

	/**
	 * Resolves the port on the collaboration side of the link. Outbound uses the link's source
	 * port name and the definition's destinations; inbound uses the destination port name and the
	 * definition's sources. Each failure (blank name, unknown port, port without a type) records
	 * its own error and leaves the result null. Exceptions are logged and rethrown unchecked.
	 */
	public PortType getPortTypeWithValidation(ProcessingDefinition procDef, CMLink link, CMNode destOrSourceNode, ErrorBundle errorBundle, boolean outbound) {
		PortType portType = null;
		try {
			String portName = null;
			if (outbound) {
				portName = link.getSourcePort();
			} else {
				portName = link.getDestinationPort();
			}

			// Null and empty names are treated alike.
			if (portName == null || portName.length() <= 0) {
				processValidationError(errorBundle, "EWAY_PORTNAME_NOT_FOUND", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destOrSourceNode) });
			} else {
				Port port = null;
				if (outbound) {
					port = procDef.getDestination(portName);
				} else {
					port = procDef.getSource(portName);
				}

				if (port != null) {
					portType = port.getPortType();
					if (portType == null) {
						processValidationError(errorBundle, "EWAY_PORTTYPE_NOTFOUND", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destOrSourceNode) });
					}
				} else {
					processValidationError(errorBundle, "EWAY_PORT_NOT_FOUND", new String[] { codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destOrSourceNode) });
				}
			}

			return portType;
		}
		catch (Exception e) {
			mLogger.error("Exception during validation", e);
			throw new RuntimeException("Exception during validation", e);
		}
	}

	/**
	 * Returns a list holding at most one codelet. An empty list comes back for deployables that
	 * are not links, for links whose ends are not one connector node and one processing node, and
	 * for applications whose module is not FILEADAPTER. Calling it overwrites the factory's shared
	 * fields, which the returned codelets read later.
	 */
	public Collection createCodelets(ProjectDeployment projectDeploy, Deployable deployable, CodeGenFramework codeGen) throws CodeGenException {
		Codelet codelet = null;
		if (deployable instanceof CMLink) {
			// These assignments happen before the direction is known, so even links that end up
			// with an empty list replace the state left by an earlier call.
			this.projDeploy = projectDeploy;
			this.codeGen = codeGen;
			helper = codeGen.createCodeGenHelper();
			velocityHelper = codeGen.createVelocityHelper();
			antWrapper = codeGen.createAntTasksWrapper();
			CMLink link = (CMLink) deployable;
			String subjectName = null;
			ProcessingNode partnerNode = null;
			try {
				String projectName = projectDeploy.getParentProject().getName();
				String deploymentName = projectDeploy.getName();
				subjectName = deployable.getName();
				CMNode sourceNode = link.getSourceNode();
				CMNode destNode = link.getDestinationNode();
				Connectable connectable = null;
				boolean inbound = false;
				String externalName;
				String collaborationName;
				// A connector at the source means inbound: the file side feeds the collaboration.
				// Both branches use the connector node's name as externalName and the processing
				// node's name as collaborationName.
				if (sourceNode instanceof ConnectorNode && destNode instanceof ProcessingNode) {
					subjectName = sourceNode.getName();
					connectable = ((ConnectorNode) sourceNode).getConnectable();
					partnerNode = (ProcessingNode) destNode;
					externalName = subjectName;
					collaborationName = partnerNode.getName();
					inbound = true;
				} else if (destNode instanceof ConnectorNode && sourceNode instanceof ProcessingNode) {
					subjectName = destNode.getName();
					connectable = ((ConnectorNode) destNode).getConnectable();
					partnerNode = (ProcessingNode) sourceNode;
					externalName = subjectName;
					collaborationName = partnerNode.getName();
					inbound = false;
				} else {
					return new ArrayList();
				}
				mLogger.debug(MessageFormat.format(cMessages.getString("DEBUG_CODEGEN_EXAMINECONNECTABLE"), connectable.getName(), connectable.getClass().getName())
						+ "(DEBUG_CODEGEN_EXAMINECONNECTABLE)");
				if (connectable instanceof ExternalApplication) {
					if (!((ExternalApplication) connectable).getExternalApplicationType().getModuleName().equals("FILEADAPTER")) {
						return new ArrayList();
					}
					// The identifier is built from the four names: project P, deployment D,
					// collaboration C and connector E give
					// "project=P,deployment=D,collab=C,external=E". The inbound codelet later
					// returns it as the eWay context name.
					String projectId = "project=" + projectName + ",deployment=" + deploymentName + ",collab=" + collaborationName + ",external=" + externalName;
					ProjectInfoUtil projInfo = null;
					// Any failure while building project info becomes a CodeGenException here,
					// instead of reaching the RepositoryException handler below.
					try {
						projInfo = new ProjectInfoUtil(projectDeploy, partnerNode);
						projInfo.setExternalName(externalName);
					} catch (Exception e) {
						mLogger.error(e.getLocalizedMessage(), e);
						throw new CodeGenException(e);
					}
					if (inbound) {
						// Check partner Process Definition Type: 1 is BPEL, 0 is Java, anything else is unsupported
						CallerType procType = ((ProcessingNode) destNode).getProcessingDefinition();
						String processDefType = "";
						// The chosen string is written later as the ProcessingDefinitionType
						// environment entry of the inbound MDB.
						if (procType.getCallerType() == 1) {
							processDefType = "BPELCollab";
						} else if (procType.getCallerType() != 0) {
							String err = cMessages.getString("ERROR_RAW_PROCDEF_UNSUPPORTED");
							throw new CodeGenException(err);
						} else {
							processDefType = "JavaCollab";
						}
						codelet = new InboundEWayCodelet(deployable, partnerNode, (ExternalApplication) connectable, projectId, projectName, deploymentName, projInfo, processDefType);
					} else {
						codelet = new OutboundEWayCodelet(deployable, partnerNode, (ExternalApplication) connectable, projInfo);
					}
				}
			} catch (RepositoryException e) {
				// Only RepositoryException is converted here; other runtime exceptions leave
				// createCodelets unchanged.
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(e);
			}
		}
		// codelet stays null when the connectable is not an ExternalApplication, which gives an
		// empty list.
		ArrayList al = new ArrayList();
		if (codelet != null) {
			al.add(codelet);
		}
		return al;
	}

	/**
	 * Package-visible, unlike the other accessors. It returns the helper captured by the latest
	 * createCodelets call.
	 */
	CodeGenHelper getHelper() {
		return helper;
	}

	private AntTasksWrapper getAntWrapper() {
		return antWrapper;
	}

	private VelocityHelper getVelocityHelper() {
		return velocityHelper;
	}

	private ProjectDeployment getProjDeploy() {
		return projDeploy;
	}

	/**
	 * Codelet for a file connector feeding a collaboration. generateFiles writes the
	 * message-driven bean source, registers library jars and builds the RAR.
	 * getEntryPointAttributes describes that MDB and fills the activation section.
	 * generateDeploymentProfile then writes activation-config and environment entries into the
	 * same EJB folder. It reports itself as an entry point, not as a deployed service.
	 */
	class InboundEWayCodelet implements FileGeneratorCodelet, DeploymentProfileMgrCodelet, ValidationCodelet {
		private ExternalApplication extApp;

		private Logger mLogger = LogFactory.getLogger("STC.eWay.file." + this.getClass().getName());

		/**
		 * addActivationProperties stores "ewayActivationSpec" here and generateDeploymentProfile
		 * reads it back, so getEntryPointAttributes must run first or the property value is null.
		 */
		private Map section = new HashMap();

		private Deployable deployable;

		private ProcessingNode partnerNode;

		/**
		 * EJB folder created by generateFiles; the deployment-profile methods write into it and
		 * need it set.
		 */
		private CodeGenFileSystem.CodeGenFolder folder;

		private DeployedElementName name;

		private Connectable destination;

		/**
		 * Set once generateFiles has packaged the RAR; while it is null, getInboundResourceName
		 * reports no resource.
		 */
		private File rarFile = null;

		/**
		 * Kept from generateRarFile so the entry-point attributes and the deployment profile can
		 * reuse its file name, configuration template and configuration instance.
		 */
		private RARGenerator rarGen = null;

		private String processDefType;

		private String projectId = null;

		private String projectName = null;

		private String deploymentName = null;

		private String mBeanObjectName = null;

		private IConfiguration mProjInfoConfig = null;

		public CMLink getCMLink() {
			return (CMLink) deployable;
		}

		public Deployable getOwner() {
			return deployable;
		}

		public Deployable getDeployable() {
			return deployable;
		}

		/**
		 * Stores the arguments plus the resolved deployed-element name and project-info
		 * configuration. Any failure, including one from projInfo, becomes a CodeGenException. It
		 * reads codeGen from the enclosing factory, so createCodelets must have set it.
		 */
		public InboundEWayCodelet(Deployable deployable, ProcessingNode partnerNode, ExternalApplication extApp, String projectId, String projectName, String deploymentName,
				ProjectInfoUtil projInfo, String processDefType) throws CodeGenException {
			try {
				this.name = getCodeGenFrw().getDeployedElementName(deployable);
				this.destination = destination;
				this.extApp = extApp;
				this.deployable = deployable;
				this.partnerNode = partnerNode;
				this.projectId = projectId;
				this.projectName = projectName;
				this.deploymentName = deploymentName;
				mProjInfoConfig = projInfo.getProjectInfo();
				this.processDefType = processDefType;
			} catch (Exception e) {
				mLogger.error("Failed to create Codelet", e);
				throw new CodeGenException(e.getLocalizedMessage(), e);
			}
		}

		/**
		 * A repository failure while reading the application type becomes a CodeGenException
		 * carrying the ERROR_GET_RARNAMEFROMREPOSITORY text.
		 */
		public String getRarFileName() throws CodeGenException {
			String rarFileName = null;
			try {
				ExternalApplicationType extAppType = extApp.getExternalApplicationType();
				rarFileName = extAppType.getName();
				return rarFileName;
			} catch (RepositoryException e) {
				mLogger.warn(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_GET_RARNAMEFROMREPOSITORY")
						+ "(ERROR_GET_RARNAMEFROMREPOSITORY)", e);
			}
		}

		public CodeGenFramework getCodeGenFrw() {
			return codeGen;
		}

		/**
		 * Creates the EJB folder, renders the listener MDB from the File_EndPointListener Velocity
		 * template, sets compile attributes, registers library jars and adds the packaged RAR as a
		 * connector. Every failure is wrapped into a single CodeGenException with the general
		 * inbound message.
		 */
		public void generateFiles(CodeGenFileSystem fs) throws CodeGenException {
			folder = fs.createEJBFolder(this);
			VelocityContext vctx = getVelocityHelper().createContext();
			try {
				// The result is discarded. The call makes generation fail early with a
				// CodeGenException when the partner is not deployed to an integration server.
				getDeployableIntegrationServer(partnerNode).getIntegrationServerJCAVersion();

				String resourceName = getDeployable().getName();
				String destName = partnerNode.getName();

				// Uses the same formula as getEntryPointAttributes does for the EJB class, so the
				// generated file name matches the declared bean class: local part "Link1" gives
				// STC_MDB__Link1.java.
				String mdbName = STC_PREFIX + "_" + MDB_PREFIX + "_" + getName().getLocalPart();

				// The template variable partnerName receives the collaboration's port name for
				// this link; destName holds the node name.
				String portName = ((CMLink) getDeployable()).getDestinationPort();

				vctx.put("mdbName", mdbName);
				vctx.put("resourceName", resourceName);
				vctx.put("destName", destName);
				vctx.put("partnerName", portName);

				File mdbFile = new File(folder.getDir() + File.separator + mdbName + ".java");
				Template template = getVelocityHelper().getTemplate("velocity-templates/FileeWay/File_EndPointListener.vm");
				getVelocityHelper().writeMergedFile(mdbFile, vctx, template);

				// Compile settings for the generated MDB. The class path is the jar containing the
				// file listener class, and the extension dirs point at the folder itself. Source
				// and destination dirs are returned as null, and the J2EE environment is included.
				folder.setCompileAttributes(new CodeGenFileSystem.CompileAttributes() {

					public String getClassPath() {
						File jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.fileadapter.eway.FileListener");
						return jar.getAbsolutePath();
					}

					public String getCompilerVersion() {
						return "javac1.4";
					}

					public String getDestDir() {
						return null;
					}

					public String getExtDirs() {
						return folder.getDir().getAbsolutePath();
					}

					public String getSourceDir() {
						return null;
					}

					public boolean includeJ2EEEnvironment() {
						return true;
					}
				});

				// The first four jars use the plain addApplicationAPI overload; from the managed
				// connection factory jar onward, this codelet is passed along as well.
				File jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), getClass());
				fs.addApplicationAPI(jar);

				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.fileadapter.eway.FileListener");
				fs.addApplicationAPI(jar);

				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.fileadapter.webservice.FileWebClientApplication");
				fs.addApplicationAPI(jar);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.common.ApplicationConnection");
				fs.addApplicationAPI(jar);

				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory");
				fs.addApplicationAPI(jar, this);

				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.file.FileTextMessage");
				fs.addApplicationAPI(jar, this);

				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.file.FileTextMessageImpl");
				fs.addApplicationAPI(jar, this);

				// This jar is located by file resource through the thread context class loader,
				// not through this class's loader like the others.
				jar = codeGen.createCodeGenHelper().getJarForFile(Thread.currentThread().getContextClassLoader(),
						"com.cyvonor.configuration.runtimeMarker.runtimeMarker" + "%txt");

				fs.addApplicationAPI(jar, this);

				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.persistence.bpel.PersistableMessage");
				fs.addApplicationAPI(jar, this);

				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
				fs.addApplicationAPI(jar, this);

				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.logging.LogFactory");
				fs.addApplicationAPI(jar, this);

				// The RAR is built in a fresh temp folder. Assigning rarFile is what lets
				// getInboundResourceName report a name.
				rarFile = generateRarFile(fs.createTempFolder().getDir(), null);
				fs.addConnector(rarFile, this);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CODEGEN_INEWAYCODELET_GENERAL")
						+ "(ERROR_CODEGEN_INEWAYCODELET_GENERAL)", e);
			}
		}

		/**
		 * Builds the attributes describing the inbound MDB. It first runs addActivationProperties,
		 * which stores the activation-spec class in section, so this call also prepares
		 * generateDeploymentProfile. Failures surface as an IllegalArgumentException that keeps
		 * only the message.
		 */
		public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes() {
			try {
				final String mdbName = STC_PREFIX + "_" + MDB_PREFIX + "_" + getName().getLocalPart();
				final DeploymentProfileGenerator dpGen = getCodeGenFrw().createDeploymentProfileHelper();
				final String ejbName = name.getLocalPart();
				addActivationProperties();
				// The anonymous methods compute their values when called. getInboundResourceName
				// and getResourceAdapterMid return null until generateFiles has built the RAR.
				return new DeploymentProfileGenerator.InboundConnectorMDBAttributes() {
					public String getEjbClass() {
						return mdbName;
					}

					public String getEjbName() {
						return ejbName;
					}

					public String getLocalJndiName() {
						return dpGen.createLocalJNDIForDeployedService(name);
					}

					// The messaging type is the listener name of the link's external type; a
					// repository failure is logged and yields null.
					public String getMessagingType() {
						try {
							return getListenerType();
						} catch (RepositoryException e) {
							mLogger.error("Failed to get listener type", e);
							return null;
						}
					}

					public String getInboundResourceName() {
						try {
							String rarName = null;
							if (rarFile == null) {
								return null;
							}
							rarName = rarGen.getGeneratedRARFilename(getCMLink(), getCodeGenFrw());
							return rarName;
						} catch (RepositoryException re) {
							mLogger.error("Failed to construct rar filename", re);
							return null;
						}
					}

					// Joins the EAR file name and the RAR file name with '#', so EAR name A and
					// RAR name R give "A#R". It is null whenever no RAR name is available.
					public String getResourceAdapterMid() {
						String midName = null;
						if (getInboundResourceName() != null) {
							midName = getCodeGenFrw().getEarFileName(getProjDeploy()) + "#" + getInboundResourceName();
						}
						return midName;
					}

					public String getActivationConfigInstanceProperty() {
						return null;
					}

					public String getActivationConfigTemplateProperty() {
						return null;
					}

					public String getTransactionAttribute() {
						return "Required";
					}
				};
			} catch (Exception e) {
				mLogger.error("Failed to create entry points attributes", e);
				throw new IllegalArgumentException(e.getLocalizedMessage());
			}
		}

		public boolean isEntryPointToDeployedService() {
			return true;
		}

		public boolean isDeployedService() {
			return false;
		}

		public DeploymentProfileMgrCodelet.DeployedServiceAttributes getDeployedServiceAttributes() {
			return null;
		}

		public DeployedElementName getName() {
			return name;
		}

		public String getDebugName() {
			return "Inbound eWay";
		}

		/**
		 * This assumes the link's connector configuration is an ExternalSystemConfiguration and will fail
		 * with a cast error otherwise.
		 */
		private String getListenerType() throws RepositoryException {
			ConnectorConfiguration connectorConfig = getCMLink().getConnectorConfiguration();
			ExternalSystemConfiguration eway = (ExternalSystemConfiguration) connectorConfig;
			ExternalType extType = eway.getExternalType();
			// The listener name also selects the messagelistener section that
			// getEwayInboundMBeanClass and getActivationSpecConfigProperty read.
			String listener = extType.getListenerName();
			return listener;
		}

		/**
		 * Parses the link's configuration template and instance and writes both through the XML
		 * writers. It then sets the cfgTemplate and cfgInstance entries to empty strings and
		 * stores, under ewayActivationSpec, the endpoint class read from the connector template.
		 * Null configuration data or template content fails on the first lines.
		 */
		private void addActivationProperties() throws Exception {
			ConnectorConfiguration connectorConfig = getCMLink().getConnectorConfiguration();
			byte[] cfgInstanceByteArray = connectorConfig.getConfigurationData().getBytes("UTF-8");
			byte[] cfgTemplateByteArray = connectorConfig.getConfigurationTemplateContent().getBytes("UTF-8");
			IConfiguration iCfg = null;
			IConfiguration tCfg = null;
			Factory factory = new Factory();
			tCfg = factory.getConfiguration(cfgTemplateByteArray, null);
			iCfg = factory.getConfiguration(cfgTemplateByteArray, cfgInstanceByteArray);

			ByteArrayOutputStream iBaos = new ByteArrayOutputStream();
			ByteArrayOutputStream tBaos = new ByteArrayOutputStream();
			XMLInstanceWriter iWriter = new XMLInstanceWriter(iBaos);
			XMLTemplateWriter tWriter = new XMLTemplateWriter(tBaos);
			iWriter.visit(iCfg);
			iWriter.write();
			tWriter.visit(tCfg);
			tWriter.write();
			iBaos.close();
			tBaos.close();

			section.put("cfgTemplate", "");
			section.put("cfgInstance", "");

			ExternalSystemConfiguration eway = (ExternalSystemConfiguration) connectorConfig;
			ExternalType extType = eway.getExternalType();
			String listener = extType.getListenerName();
			String ewayActivationSpec = getActivationSpecConfigProperty(getCMLink(), listener, "EwayEndpointClass");
			section.put("ewayActivationSpec", ewayActivationSpec);
		}

		/**
		 * Walks the connector template of the link's source application down a fixed path:
		 * connector, resourceadapter, inbound-resourceadapter, messageadapter, messagelistener,
		 * the listener name, activationspec, required-config-property. It returns the named
		 * parameter's default as a string. It assumes the source node is the file connector, which
		 * holds only for inbound links.
		 */
		private String getActivationSpecConfigProperty(CMLink link, String listenerName, String parameterName) throws Exception {
			CMNode sourceNode = link.getSourceNode();
			ExternalApplication extApp = (ExternalApplication) ((ConnectorNode) sourceNode).getConnectable();
			ExternalApplicationType extAppType = extApp.getExternalApplicationType();
			byte[] connectorTemplate = extAppType.getConnectorTemplate();
			Factory factory = new Factory();
			IConfiguration connector = factory.getConfiguration(connectorTemplate, null);
			String activationSpecClassName = connector.getSection("connector").getSection("resourceadapter").getSection("inbound-resourceadapter").getSection("messageadapter")
					.getSection("messagelistener").getSection(listenerName).getSection("activationspec").getSection("required-config-property").getParameter(parameterName).getDefault()
					.toString();
			return activationSpecClassName;
		}

		/**
		 * Builds a RARGenerator with no node name, gives it the MBean object name, and lets it add
		 * its findings to a fresh bundle. Repository or setup failures, including a null MBean
		 * name, are thrown as RuntimeException rather than reported as entries.
		 */
		public ErrorBundle validate() {
			ModuleManager moduleManager = null;
			FileManager fileManager = null;
			try {
				moduleManager = (ModuleManager) codeGen.getRepository().getAPI("ModuleManager/SBYN900");
				fileManager = codeGen.getRepository().getUserFileManager();
			} catch (RepositoryException e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new RuntimeException(e);
			}
			RARGenerator rarGenVal = null;
			try {
				rarGenVal = new RARGenerator(getProjDeploy(), moduleManager, fileManager, getVelocityHelper(), getAntWrapper(), null, getCodeGenFrw());
				findMBeanObjectName();
				if (mBeanObjectName == null) {
					mLogger.error("Unexpected null MBean name");
					throw new RuntimeException("Unexpected null MBean name");
				}
				rarGenVal.setRAMBeanName(mBeanObjectName);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new RuntimeException(cMessages.getString("ERROR_CREATE_RARGENERATOR")
						+ "(ERROR_CREATE_RARGENERATOR)", e);
			}

			ErrorBundle errorBundle = getCodeGenFrw().createErrorBundle();
			rarGenVal.validate(errorBundle, getCMLink(), extApp);
			return errorBundle;
		}

		/**
		 * Builds the RAR package into outputDir and keeps the generator in rarGen. A failed
		 * repository lookup is only logged, so the managers stay null when they reach the
		 * generator. Both the MBean name and the project info must be present; otherwise
		 * generation stops with ERROR_CREATE_RARPACKAGE.
		 */
		private File generateRarFile(File outputDir, String rarManifestClasspath) throws CodeGenException {
			ModuleManager moduleManager = null;
			FileManager fileManager = null;
			try {
				moduleManager = (ModuleManager) getCodeGenFrw().getRepository().getAPI("ModuleManager/SBYN900");
				fileManager = getCodeGenFrw().getRepository().getUserFileManager();
			} catch (RepositoryException e) {
				mLogger.error("Failed to get module manager or file manager", e);
			}
			rarGen = new RARGenerator(getProjDeploy(), moduleManager, fileManager, getVelocityHelper(), getAntWrapper(), null, getCodeGenFrw(), getDeployableIntegrationServer(partnerNode));
			try {
				findMBeanObjectName();
				if (mBeanObjectName == null) {
					mLogger.error("Unexpected null MBean name");
					throw new RuntimeException("Unexpected null MBean name");
				}
				rarGen.setRAMBeanName(mBeanObjectName);
				if (mProjInfoConfig == null) {
					mLogger.error("Failed to acquire Project Info");
					throw new RuntimeException("Failed to acquire Project Info");
				}

				rarGen.setProjectInfo(mProjInfoConfig);
				return rarGen.generatePackage(getCMLink(), extApp, outputDir);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CREATE_RARPACKAGE")
						+ "(ERROR_CREATE_RARPACKAGE)", e);
			}
		}

		/**
		 * Looks up what the partner node is deployed to in the deployment's environment. A
		 * repository failure, or a deployed element that is not an IntegrationServer, becomes a
		 * CodeGenException; the latter is logged with ERROR_VALIDATE_NOTISDEPLOYED.
		 */
		public IntegrationServer getDeployableIntegrationServer(ProcessingNode partnerNode) throws CodeGenException {
			IntegrationServer is = null;
			String partnerName = null;
			try {
				partnerName = partnerNode.getName();
				is = (IntegrationServer) getProjDeploy().getDeployedElement(partnerNode, getProjDeploy().getEnvironment());
			} catch (RepositoryException e) {
				mLogger.error("Failed to bet integration server", e);
				throw new CodeGenException(e.getLocalizedMessage(), e);
			} catch (ClassCastException e) {
				mLogger.warn(MessageFormat.format(cMessages.getString("ERROR_VALIDATE_NOTISDEPLOYED"), partnerName) + "(ERROR_VALIDATE_NOTISDEPLOYED)", e);
				throw new CodeGenException(e);
			}
			return is;
		}

		public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		public void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		/**
		 * Writes activation-config and environment entries for the inbound MDB into the folder
		 * from generateFiles. Nothing is written when the connector template names no MBean class.
		 * It needs rarGen from generateFiles and section from getEntryPointAttributes, and any
		 * failure becomes a CodeGenException.
		 */
		public void generateDeploymentProfile(CodeGenFileSystem fs) throws CodeGenException {
			try {
				if (getEwayInboundMBeanClass() == null) {
					return;
				}

				DeploymentProfileGenerator dpGen = getCodeGenFrw().createDeploymentProfileHelper();
				String ejbName = name.getLocalPart();
				// Reads the value that addActivationProperties stored; it is null if
				// getEntryPointAttributes has not run.
				dpGen.addActivationConfigProperty(folder, ejbName, "EwayEndpointClass", (String) section.get("ewayActivationSpec"));
				addInboundMBeanProperties(dpGen, ejbName);
				// The environment entries carry the BPELCollab or JavaCollab type chosen in
				// createCodelets and the project identifier string as the context name.
				dpGen.addEnv(folder, ejbName, "stc/FILEADAPTER/ProcessingDefinitionType", "java.lang.String", processDefType);
				dpGen.addEnv(folder, ejbName, "stc/FILEADAPTER/EwayContextName", "java.lang.String", getEwayContextName());
				// Configuration and ProjectInfo are each passed as a single string that
				// ConfigurationHelper.buildConfiguration forms from template text and instance
				// text.
				dpGen.addActivationConfigProperty(folder, ejbName, "Configuration",
						ConfigurationHelper.buildConfiguration(new String(rarGen.getConfigTemplate()), new String(rarGen.getConfigInstance())));
				dpGen.addActivationConfigProperty(folder, ejbName, "ProjectInfo",
						ConfigurationHelper.buildConfiguration(ConfigurationHelper.getConfigTemplateAsString(mProjInfoConfig), mProjInfoConfig.getAsString()));
				// Registers a global object-factory bean in the folder; the returned EJB name is
				// only logged.
				String objFactEJBName = dpGen.addGlobalObjectFactoryBean(folder, "FileEwayObjectFactory", "com.cyvonor.connector.codegen.fileadapter.FileObjectFactoryDelegate");
				if (mLogger.isDebugEnabled()) {
					mLogger.debug(MessageFormat.format(cMessages.getString("SUCCESS_ADD_OBJFACTORY"), objFactEJBName) + "(SUCCESS_ADD_OBJFACTORY");
				}

				// Every MDB implementation listed in the folder's deployment variables receives
				// the same pool size. The mdbImpls key must exist, or the iterator call fails.
				Map deploymentDescVars = folder.getDeploymentProfileVariables();
				Collection mdbImpls = (Collection) deploymentDescVars.get("mdbImpls");
				Iterator it = mdbImpls.iterator();
				while (it.hasNext()) {
					Map mdbImplVars = (Map) it.next();
					mdbImplVars.put("connectionpoolsize", getMDBPoolSize());
				}

			} catch (Exception e) {
				mLogger.error(cMessages.getString("ERROR_ADD_MBEANTOACTIVATIONCFG") + "(ERROR_ADD_MBEANTOACTIVATIONCFG)", e);
				throw new CodeGenException(e);
			}
		}

		public void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		public void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		protected String getProjectId() {
			return projectId;
		}

		protected void setProjectId(String projectId) {
			this.projectId = projectId;
		}

		protected String getMBeanObjectName() {
			return mBeanObjectName;
		}

		/**
		 * Reads MaxPoolSize under MDB-settings from the environment configuration of the external
		 * system this link is deployed to, defaulting to 1000, so a missing value yields "1000".
		 * In a composite, the member named "Inbound File eWay" is used. Every failure, including
		 * no matching member, is rethrown as a CodeGenException whose message is prefixed "Failed
		 * to retrieve MDB Max Pool Size: ".
		 */
		protected String getMDBPoolSize() throws CodeGenException {
			String maxPoolSize = null;
			try {
				Factory factory = new Factory();
				IConfiguration envICfg = null;
				IConfiguration envTCfg = null;
				Object deployedElement = projDeploy.getDeployedElement(deployable, projDeploy.getEnvironment());
				ExternalSystem extSystem = null;
				ExternalSystemType extSystemType = null;
				if (!(deployedElement instanceof ExternalSystem)) {
					// An element that is neither an ExternalSystem nor an ExternalSystemComposite
					// fails this cast, and the catch below converts the error.
					ExternalSystemComposite composite = (ExternalSystemComposite) deployedElement;
					for (Iterator it = composite.getExternalSystems().iterator(); it.hasNext();) {
						extSystem = (ExternalSystem) it.next();
						extSystemType = extSystem.getExternalSystemType();
						if (extSystem.getName().equals("Inbound File eWay")) {
							break;
						}
						// Reset after each non-matching member, so only a name match leaves a type
						// behind.
						extSystemType = null;
					}
				} else {
					extSystem = (ExternalSystem) deployedElement;
					extSystemType = extSystem.getExternalSystemType();
				}
				if (extSystemType == null) {
					throw new CodeGenException("Failed to retrieve External System Type for File eWay");
				}

				Configurable envCfg = extSystem.getConfiguration();
				// With no environment configuration, the helper is built on a null configuration
				// and the default applies as far as the helper allows.
				if (envCfg != null) {
					byte[] cfgEnvInstance = envCfg.getConfigurationData().getBytes("UTF-8");
					byte[] cfgEnvTemplate = extSystemType.getConfigurationTemplate();
					envTCfg = factory.getConfiguration(cfgEnvTemplate, null);
					envICfg = factory.getConfiguration(cfgEnvTemplate, cfgEnvInstance);
				}
				ConfigurationHelper config = new ConfigurationHelper(envICfg);
				config.setSubSection("MDB-settings");
				maxPoolSize = Long.toString(config.getLongParameterValue("MaxPoolSize", 1000L));
			} catch (Exception e) {
				throw new CodeGenException("Failed to retrieve MDB Max Pool Size: " + e.getMessage());
			}
			return maxPoolSize;
		}

		/**
		 * Recomputes the object name from the parent project, framework and deployable on every
		 * call, overwriting the cached field.
		 */
		protected void findMBeanObjectName() throws RepositoryException, CodeGenException {
			mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjDeploy().getParentProject(), getCodeGenFrw(), getDeployable());
		}

		/**
		 * Returns the identifier built in createCodelets, which has the form
		 * "project=...,deployment=...,collab=...,external=...".
		 */
		protected String getEwayContextName() throws RepositoryException {
			return projectId;
		}

		/**
		 * Adds the MBean class and the MBean object name as activation-config properties. The name
		 * is wrapped in a CDATA section so its characters stay literal in the XML descriptor. A
		 * null class raises ERROR_ADD_MBEANTOEJBDESC.
		 */
		private void addInboundMBeanProperties(DeploymentProfileGenerator dpGen, String ejbName) throws Exception {
			String ewayInboundMBeanClass = getEwayInboundMBeanClass();
			if (ewayInboundMBeanClass != null) {
				dpGen.addActivationConfigProperty(folder, ejbName, "EwayActivationSpecMBeanClass", ewayInboundMBeanClass);
				String cdataWrapped = "<![CDATA[" + getEwayInboundMBeanName() + "]]>";
				dpGen.addActivationConfigProperty(folder, ejbName, "EwayActivationSpecMBeanName", cdataWrapped);
			} else {
				String err = cMessages.getString("ERROR_ADD_MBEANTOEJBDESC") + "(ERROR_ADD_MBEANTOEJBDESC)";
				Exception e = new Exception(err);
				mLogger.error(e.getLocalizedMessage(), e);
				throw (e);
			}
		}

		/**
		 * Recomputes the object name, and turns a null result or any failure into a checked
		 * Exception that wraps the cause.
		 */
		private String getEwayInboundMBeanName() throws Exception {
			try {
				findMBeanObjectName();
				String mbeanName = getMBeanObjectName();
				if (mbeanName == null) {
					mLogger.error("Unexpected null MBean name");
					throw new RuntimeException("Unexpected null MBean name");
				}
				return mbeanName;
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new Exception(e);
			}
		}

		/**
		 * Reads the EwayActivationSpecMBeanClass default from the connector template, under the
		 * messagelistener section named by the link's listener. The whole section path must exist.
		 */
		private String getEwayInboundMBeanClass() throws Exception {
			ExternalApplicationType extAppType = extApp.getExternalApplicationType();
			byte[] connectorTemplate = extAppType.getConnectorTemplate();
			Factory factory = new Factory();
			IConfiguration iCfg = factory.getConfiguration(connectorTemplate, null);
			String activationSpecClassName = iCfg.getSection("connector").getSection("resourceadapter").getSection("inbound-resourceadapter").getSection("messageadapter")
					.getSection("messagelistener").getSection(getListenerType()).getSection("activationspec").getSection("required-config-property")
					.getParameter("EwayActivationSpecMBeanClass").getDefault().toString();
			return activationSpecClassName;
		}
	}

	/**
	 * Codelet for a collaboration sending to a file connector. It reports itself as a deployed
	 * service rather than an entry point. generateFiles packages a RAR into a jar folder without
	 * generating source. preDeploymentProfileGeneration and getDeployedServiceAttributes name the
	 * runtime handler class. generateDeploymentProfile adds the connection-factory reference to
	 * the partner's EJB folder.
	 */
	class OutboundEWayCodelet implements FileGeneratorCodelet, DeploymentProfileMgrCodelet, ValidationCodelet {
		private ExternalApplication extApp;

		private Deployable deployable;

		private ProcessingNode partnerNode;

		private Logger mLogger = LogFactory.getLogger("STC.eWay.file." + this.getClass().getName());

		private DeployedElementName name;

		private String reqHandlerClassName;

		private CodeGenFileSystem.CodeGenFolder folder;

		private String mBeanObjectName = null;

		private IConfiguration mProjInfoConfig = null;

		public CMLink getCMLink() {
			return (CMLink) deployable;
		}

		public String getDebugName() {
			return "Outbound eWay";
		}

		public CodeGenFramework getCodeGenFrw() {
			return codeGen;
		}

		public Deployable getOwner() {
			return deployable;
		}

		public Deployable getDeployable() {
			return deployable;
		}

		/**
		 * Stores the arguments and resolves the deployed-element name and project info through the
		 * enclosing factory's codeGen. Any failure becomes a CodeGenException with the general
		 * outbound message.
		 */
		public OutboundEWayCodelet(Deployable deployable, ProcessingNode partnerNode, ExternalApplication extApp, ProjectInfoUtil projInfo) throws CodeGenException {

			try {
				this.name = getCodeGenFrw().getDeployedElementName(deployable);
				this.extApp = extApp;
				this.deployable = deployable;
				this.partnerNode = partnerNode;
				mProjInfoConfig = projInfo.getProjectInfo();
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CODEGEN_OUTEWAYCODELET_GENERAL")
						+ "(ERROR_CODEGEN_OUTEWAYCODELET_GENERAL)", e);
			}
		}

		/**
		 * Joins the namespace and the local part with '_', so "ns" and "out1" give "ns_out1". The
		 * name feeds the resource reference, the DESTINATION entry and the RAR generator.
		 */
		public String getNodeName() throws CodeGenException {
			return getCodeGenFrw().getDeployedElementName(getDeployable()).getNamespace() + "_"
					+ getCodeGenFrw().getDeployedElementName(getDeployable()).getLocalPart();
		}

		public DeployedElementName getName() {
			return name;
		}

		public String getDeployedServiceClassName() throws CodeGenException {
			return reqHandlerClassName;
		}

		/**
		 * Adds a resource reference and a DESTINATION environment entry to the partner
		 * collaboration's EJB folder, both under ServiceDetails/<ejbName>/. With node name
		 * ns_out1, the reference is ns_out1ConnectionFactory and the fallback JNDI name passed to
		 * RARGenerator.getJNDIResRef is ns_out1MCF. Only CodeGenException is rewrapped; other
		 * runtime exceptions pass through.
		 */
		public void generateDeploymentProfile(CodeGenFileSystem fs) throws CodeGenException {
			try {
				String resRefName = getNodeName() + "ConnectionFactory";
				String resRefType = "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory";
				String integrationServerType = null;
				try {
					integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
				} catch (Exception e) {
					mLogger.error(e.getLocalizedMessage(), e);
					throw new CodeGenException(e.getLocalizedMessage(), e);
				}

				String tempResJndi = getNodeName() + "MCF";

				String resJndi = tempResJndi;
				DeploymentProfileGenerator dpGen = getCodeGenFrw().createDeploymentProfileHelper();
				String ejbName = name.getLocalPart();
				CMNode sourceNode = null;
				CMNode destNode = null;
				// Failures reading the link ends are only logged, and procNode then stays null.
				try {
					sourceNode = ((CMLink) deployable).getSourceNode();
					destNode = ((CMLink) deployable).getDestinationNode();
				} catch (Exception ex) {
					mLogger.error(ex.getLocalizedMessage(), ex);
				}
				ProcessingNode procNode = null;
				// Whichever end is a processing node is the partner collaboration whose folder
				// receives the entries.
				if (sourceNode instanceof ProcessingNode) {
					procNode = (ProcessingNode) sourceNode;
				} else if (destNode instanceof ProcessingNode) {
					procNode = (ProcessingNode) destNode;
				}

				CodeGenFileSystem.CodeGenFolder sourceFolder = fs.findEJBFolder(procNode);
				String sourceEJBName = sourceFolder.getName();
				try {
					resJndi = RARGenerator.getJNDIResRef(this.getCMLink(), getProjDeploy(), codeGen, getDeployableIntegrationServer(partnerNode),
							"com.cyvonor.connector.appconn.common.ApplicationConnectionFactory", resJndi);
				} catch (Exception rex) {
					mLogger.error(rex.getMessage(), rex);
					throw new CodeGenException(rex);
				}
				dpGen.addPOJOResRef(sourceFolder, sourceEJBName, "ServiceDetails/" + ejbName + "/" + resRefName, "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory", resJndi);
				dpGen.addPOJOEnv(sourceFolder, sourceEJBName, "ServiceDetails/" + ejbName + "/stc/DESTINATION", "java.lang.String", getNodeName());
			} catch (CodeGenException e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CODEGEN_OUTEWAYCODELET_GENERAL")
						+ "(ERROR_CODEGEN_OUTEWAYCODELET_GENERAL)", e);
			}
		}

		/**
		 * Creates a jar folder and registers library jars, with the file application connection
		 * jar in place of the inbound listener jar. It then builds a RAR and adds it as a
		 * connector; unlike the inbound codelet, it generates no source. Any failure becomes a
		 * single CodeGenException.
		 */
		public void generateFiles(final CodeGenFileSystem fs) throws CodeGenException {
			try {
				// The result is discarded. The call stops generation early when the partner is not
				// deployed to an integration server.
				getDeployableIntegrationServer(partnerNode).getIntegrationServerJCAVersion();
				folder = fs.createJarFolder(this, null);
				File jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), getClass());
				fs.addApplicationAPI(jar);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.fileadapter.appconn.FileApplicationConnection");
				fs.addApplicationAPI(jar);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.fileadapter.webservice.FileWebClientApplication");
				fs.addApplicationAPI(jar);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.common.ApplicationConnection");
				fs.addApplicationAPI(jar);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory");
				fs.addApplicationAPI(jar, this);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.file.FileTextMessage");
				fs.addApplicationAPI(jar, this);
				jar = getCodeGenFrw().createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.file.FileTextMessageImpl");
				fs.addApplicationAPI(jar, this);
				jar = codeGen.createCodeGenHelper().getJarForFile(Thread.currentThread().getContextClassLoader(),
						"com.cyvonor.configuration.runtimeMarker.runtimeMarker" + "%txt");
				fs.addApplicationAPI(jar, this);
				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.persistence.bpel.PersistableMessage");
				fs.addApplicationAPI(jar, this);
				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
				fs.addApplicationAPI(jar, this);
				jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.logging.LogFactory");
				fs.addApplicationAPI(jar, this);
				File rarFile = generateRarFile(fs.createTempFolder().getDir(), null);
				fs.addConnector(rarFile, this);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CODEGEN_OUTEWAYCODELET_GENERAL")
						+ "(ERROR_CODEGEN_OUTEWAYCODELET_GENERAL)", e);
			}
		}

		/**
		 * Same lookup as the inbound codelet's: a repository error or a non-IntegrationServer
		 * element becomes a CodeGenException.
		 */
		public IntegrationServer getDeployableIntegrationServer(ProcessingNode partnerNode) throws CodeGenException {
			IntegrationServer is = null;

			String partnerName = null;

			try {
				partnerName = partnerNode.getName();
				is = (IntegrationServer) getProjDeploy().getDeployedElement(partnerNode, getProjDeploy().getEnvironment());
			} catch (RepositoryException e) {
				mLogger.error("Failed to get integration server", e);
				throw new CodeGenException(e.getLocalizedMessage(), e);
			} catch (ClassCastException e) {
				mLogger.warn(MessageFormat.format(cMessages.getString("ERROR_VALIDATE_NOTISDEPLOYED"), partnerName) + "(ERROR_VALIDATE_NOTISDEPLOYED)", e);
				throw new CodeGenException(e);
			}

			return is;
		}

		public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes() {
			return null;
		}

		public boolean isEntryPointToDeployedService() {
			return false;
		}

		public boolean isDeployedService() {
			return true;
		}

		/**
		 * Names EWayRuntimeHandler as the deployed service class and marks it stateful.
		 * preDeploymentProfileGeneration registers the same class name as the POJO class, so the
		 * two strings must change together.
		 */
		public DeploymentProfileMgrCodelet.DeployedServiceAttributes getDeployedServiceAttributes() {
			return new DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes() {
				public String getClassName() {
					return "com.cyvonor.connector.codegen.fileadapter.EWayRuntimeHandler";
				}

				public boolean isStateful() {
					return true;
				}
			};
		}

		/**
		 * Works like the inbound validate, except that the RARGenerator receives this codelet's
		 * node name. Setup failures are thrown as RuntimeException instead of being recorded.
		 */
		public ErrorBundle validate() {
			ModuleManager moduleManager = null;
			FileManager fileManager = null;
			try {
				moduleManager = (ModuleManager) codeGen.getRepository().getAPI("ModuleManager/SBYN900");
				fileManager = codeGen.getRepository().getUserFileManager();
			} catch (RepositoryException e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new RuntimeException(e);
			}
			RARGenerator rarGenVal = null;
			try {
				rarGenVal = new RARGenerator(getProjDeploy(), moduleManager, fileManager, getVelocityHelper(), getAntWrapper(), getNodeName(), getCodeGenFrw());
				findMBeanObjectName();
				if (mBeanObjectName == null) {
					mLogger.error("Unexpected null MBean name");
					throw new RuntimeException("Unexpected null MBean name");
				}
				rarGenVal.setRAMBeanName(mBeanObjectName);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new RuntimeException(cMessages.getString("ERROR_CREATE_RARGENERATOR")
						+ "(ERROR_CREATE_RARGENERATOR)", e);
			}

			ErrorBundle errorBundle = getCodeGenFrw().createErrorBundle();
			rarGenVal.validate(errorBundle, getCMLink(), extApp);
			return errorBundle;
		}

		/**
		 * The generator here is local, and it receives the node name and an extra true argument.
		 * As on the inbound side, a failed repository lookup is only logged, and a missing MBean
		 * name or project info stops generation with ERROR_CREATE_RARPACKAGE.
		 */
		private File generateRarFile(File outputDir, String rarManifestClassPath) throws CodeGenException {

			ModuleManager moduleManager = null;
			FileManager fileManager = null;
			try {
				moduleManager = (ModuleManager) getCodeGenFrw().getRepository().getAPI("ModuleManager/SBYN900");
				fileManager = getCodeGenFrw().getRepository().getUserFileManager();
			} catch (RepositoryException e) {
				mLogger.error("Failed to get module or file manager", e);
			}
			RARGenerator rarGen = new RARGenerator(getProjDeploy(), moduleManager, fileManager, getVelocityHelper(), getAntWrapper(), getNodeName(), getCodeGenFrw(),
					getDeployableIntegrationServer(partnerNode), true);
			try {
				findMBeanObjectName();
				if (mBeanObjectName == null) {
					mLogger.error("Unexpected null MBean name");
					throw new RuntimeException("Unexpected null MBean name");
				}
				rarGen.setRAMBeanName(mBeanObjectName);
				if (mProjInfoConfig == null) {
					mLogger.error("Failed to acquire Project Info");
					throw new RuntimeException("Failed to acquire Project Info");
				}
				rarGen.setProjectInfo(mProjInfoConfig);
				return rarGen.generatePackage(getCMLink(), extApp, outputDir);
			} catch (Exception e) {
				mLogger.error(e.getLocalizedMessage(), e);
				throw new CodeGenException(cMessages.getString("ERROR_CREATE_RARPACKAGE")
						+ "(ERROR_CREATE_RARPACKAGE)", e);
			}
		}

		public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		public void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		public void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
		}

		/**
		 * Registers the runtime handler as the POJO class for this codelet's EJB name before the
		 * deployment profile is written.
		 */
		public void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
			String ejbName = name.getLocalPart();
			CodeGenFramework cf = getCodeGenFrw();
			cf.setPOJOClass(ejbName, "com.cyvonor.connector.codegen.fileadapter.EWayRuntimeHandler");
		}

		protected String getMBeanObjectName() {
			return mBeanObjectName;
		}

		/**
		 * Recomputes the object name from the parent project, framework and deployable on every
		 * call, overwriting the cached field.
		 */
		protected void findMBeanObjectName() throws RepositoryException, CodeGenException {
			mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjDeploy().getParentProject(), getCodeGenFrw(), getDeployable());
		}
	}

}
