/*
 * Builds code-generation units for connectivity-map links that run from a processing node to an
 * external application whose type module matches this module's name, and checks such links before
 * generation. createCodelets chooses one of two inner codelets from the source port's type and the
 * kind of processing definition: EjbEWayCodelet for a Java collaboration, EjbBPELCodelet for a
 * business process. Each codelet then goes through the framework's phases. generateFiles generates
 * the OTD jars and a resource adapter archive, and records the message types, the JNDI name and
 * the RAR generator in its own fields. generateDeploymentProfile later reads those fields back to
 * write resource references and environment entries into the source EJB's profile. validate checks
 * link direction, port, port type and module names, and shares codeGen and cfDeployable with its
 * helpers only while the call runs.
 */
package com.cyvonor.weblogic.codegen;

import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.bpel.Invoke;
import com.cyvonor.bpms.common.model.bpel.Receive;
import com.cyvonor.bpms.common.repository.BusinessProcessRepositoryObject;
import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem.CodeGenFolder;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem.CompileAttributes;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.CodeletFactory;
import com.cyvonor.codegen.framework.model.DeploymentProfileMgrCodelet;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.FileGeneratorCodelet;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.ValidationCodelet;
import com.cyvonor.codegen.framework.model.Validator;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator.MDBAttributes;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISection;
import com.cyvonor.connector.codegen.common.ProjectInfoUtil;
import com.cyvonor.connector.codegen.common.RARGenerator;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.jce.repository.JavaCollaborationDefinitionParameter;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.Connectable;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.otd.codegen.CodeGeneratorFactory;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueType;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otd.runtime.OtdRoot;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.weblogic.builder.utils.StringUtil;
import com.cyvonor.weblogic.repository.EjbObjectTypeDefinition;
import com.cyvonor.weblogic.repository.impl.EjbObjectTypeDefinitionImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

/**
 * Keeps state between calls. createCodelets stores the last framework and deployment in fields.
 * validate sets codeGen and cfDeployable for processValidationError and clears both again before
 * it returns.
 */
public class EjbEWayCodeletFactory
    implements CodeletFactory,
               Validator {
    
    /**
     * Framework shared with the helper methods. It is set by createCodelets and by validate, and
     * reset to null at the end of every validate call. processValidationError and
     * getPortTypeWithValidation therefore rely on validate being in progress.
     */
    private CodeGenFramework codeGen;
    
    private Logger logger = LogFactory.getLogger("STC.eWay.Weblogic." + getClass().getName()); //$NON-NLS-1$
    
    /**
     * Deployment of the most recent createCodelets call; each codelet built in that call receives
     * it.
     */
    private ProjectDeployment projDeploy;
    
    /**
     * Loaded once when the class is initialised. Both codelets' generateConfigData take the name
     * of the configuration parameter that receives the EJB JNDI name from its EJB_JNDI_NAME key.
     */
    protected static ResourceBundle resource =
        ResourceBundle.getBundle("com.cyvonor.connector.ejbadapter.appconn.Bundle",
                                 Locale.getDefault()); //$NON-NLS-1$
    
    /**
     * Link under validation, set only while validate runs. processValidationError attaches every
     * error entry to it and to its parent connectivity map.
     */
    private Deployable cfDeployable;
    
    /**
     * Bundle that processValidationError resolves message codes in; a code missing from it is
     * reported verbatim.
     */
    private static final String VALIDATION_BUNDLE =
        "com.cyvonor.weblogic.codegen.ValidationBundle"; //$NON-NLS-1$
    
    /**
     * Module name that isEjbExtAppName treats as EJB. The comparison is exact and case-sensitive.
     */
    private static final String EXT_APP_EJB =
        "Ejb"; //$NON-NLS-1$
    
    /**
     * Replaces the folder's compile attributes with a wrapper. The wrapper delegates everything to
     * the old attributes except the extension directories, which get each OTD class-path entry
     * appended after the platform path separator. For example, extDirs "lib/ext" with entries
     * "a.jar" and "b.jar" on a system whose separator is ":" gives "lib/ext:a.jar:b.jar". A folder
     * without attributes is left alone, and a null extDirs stays null in the wrapper.
     */
    private void setCompileAttributes(CodeGenFolder partFolder,
                                      List otdClassPath) {
        
        final CompileAttributes compAttr = partFolder.getCompileAttributes();
        if (compAttr == null) return; // no attributes set, do nothing
        
        String extDirs = compAttr.getExtDirs();
        if (extDirs != null) {
            // The list is expected to hold only Strings; each element is cast as it is appended.
            for (Iterator iterator = otdClassPath.iterator();
                 iterator.hasNext();) {
                String otdPath = (String)iterator.next();
                extDirs += System.getProperty("path.separator") + otdPath; //$NON-NLS-1$
            }
        }
        
        // Final copy of the extended value, so the anonymous class below can capture it.
        final String completeExtDirs = extDirs;
        
        // Every getter except getExtDirs forwards to the attributes read before the replacement,
        // so only the extension directories change.
        partFolder.setCompileAttributes(new CompileAttributes() {
            public String getClassPath() {
                return compAttr.getClassPath();
            }

            public String getCompilerVersion() {
                return compAttr.getCompilerVersion();
            }

            public String getDestDir() {
                return compAttr.getDestDir();
            }

            public String getExtDirs() {
                return completeExtDirs;
            }

            public String getSourceDir() {
                return compAttr.getSourceDir();
            }

            public boolean includeJ2EEEnvironment() {
                return compAttr.includeJ2EEEnvironment();
            }
        });
    }

    /**
     * Returns an empty collection for any deployable that is not a CMLink. It also returns one for
     * links whose destination is not a connector node of this module's external application type.
     * For a matching outbound link it adds exactly one codelet, or none when the port and
     * processing-definition checks below both fail. Class-cast failures on the nodes become a
     * CodeGenException naming the node; repository failures become one that wraps the cause.
     */
    public Collection createCodelets(ProjectDeployment projectDeploy,
                                     Deployable deployable,
                                     CodeGenFramework codeGen) throws CodeGenException {
        ArrayList codelets = new ArrayList();

        if (deployable instanceof CMLink) {

            // Kept on the factory as well as handed to the codelets. A later validate call sets
            // codeGen back to null but leaves projDeploy as it is.
            projDeploy = projectDeploy;
            this.codeGen = codeGen;

            CMLink link = (CMLink)deployable;

            String subjectName = null;

            ProcessingNode partnerNode =
                null; // The other side of the link.

            try {

                String projectName =
                    projectDeploy.getParentProject().getName();
                String deploymentName = projectDeploy.getName();

                // Starts as the link's own name so the class-cast message below has something to
                // show. It is replaced by the destination node's name once the destination is
                // known to be a connector node.
                subjectName = deployable.getName(); // should be the name of the external node
                CMNode sourceNode = link.getSourceNode();
                CMNode destNode = link.getDestinationNode();

                // only links whose destination is a connector node are handled (outbound)
                Connectable connectable = null;
                String externalName;
                String collaborationName;
                boolean inbound;

                // A link whose destination is not a connector node, such as an inbound one, falls
                // through here and yields no codelet.
                if (destNode instanceof ConnectorNode) {
                    connectable =
                            ((ConnectorNode)destNode).getConnectable();
                    if (connectable instanceof ExternalApplication) {

                        // get the connector node and Process Manager.
                        if (destNode instanceof ConnectorNode) {
                            subjectName = destNode.getName();
                            // Throws ClassCastException when the source is not a processing node;
                            // the catch at the end turns that into a CodeGenException.
                            partnerNode =
                                    (ProcessingNode)sourceNode;
                            // Outbound case: externalName takes the external node's name and
                            // collaborationName the source processing node's name. Both feed
                            // projectId.
                            inbound = false;
                            externalName = subjectName;
                            collaborationName =
                                    partnerNode.getName();
                        } else {
                            String msg = "link '" +
                                         link.getName() +
                                         "' must be linked to connector node"; //$NON-NLS-1$ //$NON-NLS-2$
                            logger.warn(msg);
                            throw new CodeGenException(msg);
                        }

                        logger.debug("Processing Connectable " + connectable.getName()); //$NON-NLS-1$
                        logger.debug("Connectable class : " + connectable.getClass().getName()); //$NON-NLS-1$

                        // If the Connectable is an ExternalApplication of this module's type
                        // we create an EJB eWay codelet
                        String moduleName =
                            NbBundle.getMessage(getClass(),
                                                "STRING_MODULE_NAME"); //$NON-NLS-1$
                        // The external application type's module name must equal the module name
                        // from this class's message bundle; any other external application is left
                        // to other factories.
                        if (connectable instanceof ExternalApplication &&
                            ((ExternalApplication)connectable).getExternalApplicationType().getModuleName().equals(moduleName)) {

                            // Example: project "P", deployment "D", source node "C" and external
                            // node "E" give "project=P,deployment=D,collab=C,external=E".
                            String projectId =
                                ("project=" + 
                                           projectName +
                                           ",deployment=" + 
                                           deploymentName +
                                           ",collab=" + 
                                           collaborationName +
                                           ",external=" + 
                                           externalName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

                            // get Project Info
                            ProjectInfoUtil projInfo =
                                null; // collect project info
                            try {
                                // Project info is collected here from the deployment and the
                                // source processing node. A failure therefore stops codelet
                                // creation: any exception is logged and rethrown wrapped.
                                projInfo =
                                        new ProjectInfoUtil(projectDeploy,
                                                            partnerNode);
                                projInfo.setExternalName(externalName);
                            } catch (Exception e) {
                                logger.error(e.getLocalizedMessage(),
                                             e);
                                throw new CodeGenException(e);
                            }

                            // The link's source port name selects a destination port on the source
                            // node's processing definition. That port's type decides which codelet
                            // is built.
                            String portName =
                                link.getSourcePort(); // get port name in source pm
                            Port port =
                                ((ProcessingNode)sourceNode).getProcessingDefinition().getDestination(portName);


                            // EjbEWayCodelet
                            PortType portType =
                                port.getPortType();



                            // The check is against the implementation class. A port of that class
                            // on anything but a Java collaboration produces no codelet. Any other
                            // port type goes to the business-process test below.
                            if (portType instanceof EjbObjectTypeDefinitionImpl) {
                                if (((ProcessingNode)sourceNode).getProcessingDefinition() instanceof JavaCollaborationDefinition) {
                                    EjbEWayCodelet codelet =
                                        new EjbEWayCodelet(codeGen.getDeployedElementName(deployable),
                                                           deployable,
                                                           (ExternalApplication)connectable,
                                                           codeGen,
                                                           projDeploy,
                                                           projectId,
                                                           partnerNode,
                                                           projInfo);
                                    codelets.add(codelet);
                                }

                                    // EjbBPELCodelet
                            } else if (((ProcessingNode)sourceNode).getProcessingDefinition() instanceof BusinessProcessRepositoryObject) {
                                logger.debug("ProcessingDefinition is a BusinessProcessRepositoryObject "); //$NON-NLS-1$

                                EjbBPELCodelet codelet =
                                    new EjbBPELCodelet(codeGen.getDeployedElementName(deployable),
                                                       deployable,
                                                       (ExternalApplication)connectable,
                                                       codeGen,
                                                       projDeploy,
                                                       projectId,
                                                       partnerNode,
                                                       projInfo);
                                codelets.add(codelet);
                            }

                        }
                    }
                }

            } catch (ClassCastException e) {
                // ExternalApplication, ConnectorNode or PortType class cast Exceptions
                logger.debug(StringUtil.stack2string(e));
                // subjectName is the link name, or the destination node's name if the failure
                // happened after that assignment.
                String msg =
                    "node '" + subjectName + "'must be of type connector node";  //$NON-NLS-1$//$NON-NLS-2$
                logger.warn(msg);
                throw new CodeGenException(msg);
            } catch (RepositoryException e) {
                logger.error(e + "", e); //$NON-NLS-1$
                // The cause is chained, so the repository error stays visible to the caller.
                throw new CodeGenException("could not generate eway",
                                           e);
            }
        }
        // return the collection of codelets
        return codelets;
    }
    
    /**
     * Null-safe because the constant is the receiver: a null module name, meaning the node is not
     * an external application, gives false.
     */
    private boolean isEjbExtAppName(String eatName) {
        return EXT_APP_EJB.equals(eatName);
    }
    
    /**
     * Returns the module name of the external application type behind a connector node. It returns
     * null when the node is null, is not a connector node, or has a connectable that is not an
     * external application.
     */
    private String getExtAppName(CMNode node) throws Exception {
        if (node != null && node instanceof ConnectorNode) {
            Connectable connectable = ((ConnectorNode)node).getConnectable();
            if (connectable != null && connectable instanceof ExternalApplication) {
                return ((ExternalApplication)connectable).getExternalApplicationType().getModuleName();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * True only when the node is a connector node whose external application type's module name is
     * exactly "Ejb".
     */
    private boolean isEjbExternalNode(CMNode node) throws Exception {
        return isEjbExtAppName(getExtAppName(node));
    }
    
    /**
     * Resolves messageCode in VALIDATION_BUNDLE through the framework's resource bundle utility,
     * passing params only when there is at least one. When the lookup gives null or an empty
     * string it falls back to the bare code; for example, a code with no bundle entry is reported
     * as "EWAY_PORT_NOT_FOUND" itself. The entry is logged and added to errorBundle against
     * cfDeployable and its parent map, so validate must have set both fields first.
     */
    private void processValidationError(ErrorBundle errorBundle,
                                        String messageCode,
                                        String[] params) {
        String errMsg = null;
        if (params != null && params.length > 0) {
            errMsg = codeGen.createResourceBundleUtil().getMessage(VALIDATION_BUNDLE, messageCode, params);
        } else {
            errMsg = codeGen.createResourceBundleUtil().getMessage(VALIDATION_BUNDLE, messageCode);
        }
        if (errMsg == null || "".equals(errMsg)) {
            errMsg = messageCode;
        }
        logger.error("Validation eror: " + errMsg);
        ErrorEntry err = codeGen.createErrorEntry(codeGen.createCodeGenHelper().getParentConnectivityMap(cfDeployable),
                                                  cfDeployable, errMsg);
        errorBundle.addError(err);
    }
    
    /**
     * Called only for links whose destination is an EJB external node, so getExtAppName(destNode)
     * is non-null throughout. A Java collaboration source must expose a port whose type is an EJB
     * object type definition with a module name equal to the destination's. A business-process
     * source passes without further checks here. Any other processing definition, or a source that
     * is not a processing node, is reported.
     */
    private void validateOutboundConnection(CMLink link, ErrorBundle errorBundle) throws Exception {
        CMNode sourceNode = link.getSourceNode();
        CMNode destNode = link.getDestinationNode();
        if (sourceNode == null || (! (sourceNode instanceof ProcessingNode))) {
            processValidationError(errorBundle, "PROCESSING_NODE_REQUIRED",
                                   new String[] {codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode)});
        } else {
            ProcessingNode procNode = (ProcessingNode)sourceNode;
            ProcessingDefinition procDef = procNode.getProcessingDefinition();
            if (procDef instanceof JavaCollaborationDefinition) {
                // May add its own port error and return null. Null then fails the instanceof test
                // below and adds EWAY_OTD_REQUIRED as well, so a missing port yields two entries.
                PortType portType = getPortTypeWithValidation(procDef, link, destNode, errorBundle);
                if (portType instanceof EjbObjectTypeDefinition) {
                    EjbObjectTypeDefinition ewOTDDef = (EjbObjectTypeDefinition)portType;
                    // Example: an OTD whose module name differs from the destination node's module
                    // name adds EWAY_OTD_TYPE_MISMATCH with the link's display name and both
                    // module names as parameters.
                    if (! getExtAppName(destNode).equals(ewOTDDef.getModuleName())) {
                        processValidationError(errorBundle, "EWAY_OTD_TYPE_MISMATCH",
                                               new String[] {codeGen.createCodeGenHelper().getDisplayName(link),
                                                             ewOTDDef.getModuleName(), getExtAppName(destNode)});
                    }
                } else {
                    // port type != EwayOTDDef
                    processValidationError(errorBundle, "EWAY_OTD_REQUIRED",
                                           new String[] {codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode)});
                }
            } else {
                // Business-process sources are accepted here; their port is not examined during
                // validation.
                if (! (procDef instanceof BusinessProcessRepositoryObject)) {
                    processValidationError(errorBundle, "UNSUPPORTED_PROCESSING_NODE_TYPE",
                                           new String[] {codeGen.createCodeGenHelper().getDisplayName(link)});
                }
            }
        }
    }
    
    /**
     * Returns an empty bundle for deployables that are not links. A link whose source is an EJB
     * external node is reported as unsupported inbound. A link whose destination is one is handed
     * to validateOutboundConnection, and all other links pass. An exception during the checks
     * becomes a RuntimeException rather than an error entry.
     */
    public ErrorBundle validate(CodeGenFramework framework,
                                ProjectDeployment deployment,
                                Deployable deployable) {

        ErrorBundle errorBundle = framework.createErrorBundle();

        if (!(deployable instanceof CMLink)) {
            return errorBundle; // do not handle all deployables
        }
        
        // processValidationError reads both of these fields. The finally block clears them even
        // when validation throws.
        codeGen = framework;
        cfDeployable = deployable;
        
        try {
            CMLink link = (CMLink)deployable;
            CMNode sourceNode = link.getSourceNode();
            CMNode destNode = link.getDestinationNode();
            // The source is tested first, so a link with EJB external nodes at both ends gets only
            // the inbound error.
            if (isEjbExternalNode(sourceNode)) {
                // inbound not supported
                processValidationError(errorBundle,
                                       "INBOUND_NOT_SUPPORTED",
                                       new String[] {codeGen.createCodeGenHelper().getDisplayName(link),
                                                     getExtAppName(sourceNode)});
            } else if (isEjbExternalNode(destNode)) {
                validateOutboundConnection(link, errorBundle);
            }
            
        } catch (Exception e) {
            logger.error("Exception during validation", e);
            throw new RuntimeException("Exception during validation", e);
        } finally {
            codeGen = null;
            cfDeployable = null;
        }
        
        return errorBundle;
    }
    
    /**
     * Looks the link's source port name up among procDef's destinations and returns that port's
     * type. Otherwise it adds exactly one error and returns null: EWAY_PORTNAME_NOT_FOUND for a
     * null or empty name, EWAY_PORT_NOT_FOUND when no port has the name, EWAY_PORTTYPE_NOTFOUND
     * when the port has no type. It reports through processValidationError, so it needs the fields
     * validate sets. Exceptions become RuntimeException.
     */
    public PortType getPortTypeWithValidation(ProcessingDefinition procDef, CMLink link,
                                              CMNode destNode, ErrorBundle errorBundle)
    {
        PortType portType = null;
        
        try {
            String portName = link.getSourcePort();
            if (portName != null && portName.length() > 0) {
                Port port = procDef.getDestination(portName);
                if (port != null) {
                    portType = port.getPortType();
                    if (portType == null) {
                        // port type not found
                        processValidationError(errorBundle,
                                               "EWAY_PORTTYPE_NOTFOUND",
                                               new String[] {codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode)});
                    }
                } else {
                    // port not found
                    processValidationError(errorBundle,
                                           "EWAY_PORT_NOT_FOUND",
                                           new String[] {codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode)});
                }
            } else {
                processValidationError(errorBundle,
                                       "EWAY_PORTNAME_NOT_FOUND",
                                       new String[] {codeGen.createCodeGenHelper().getDisplayName(link), getExtAppName(destNode)});
            }
        } catch (Exception e) {
            logger.error("Exception during validation", e);
            throw new RuntimeException("Exception during validation", e);
        }
        
        return portType;
    }
    
    /**
     * Codelet for a Java collaboration that calls an EJB through this external application.
     * generateFiles must run before generateDeploymentProfile, because it fills types, ejbJNDI and
     * rarGen_Invoked, which the profile step and generateConfigData read back. It also checks the
     * link through a RAR generator in validate.
     */
    class EjbEWayCodelet
        implements FileGeneratorCodelet,
                   DeploymentProfileMgrCodelet,
                   ValidationCodelet {

        private Deployable deployable;
        
        private Logger logger = LogFactory.getLogger("STC.eWay.Weblogic." + getClass().getName()); //$NON-NLS-1$

        private DeployedElementName name;
        private CodeGenFolder jarFolder;
        private CodeGenFolder tempFolder;
        private ProcessingNode partnerNode;
        private ExternalApplication extApp;
        private CodeGenFramework codeGen;
        private ProjectDeployment projDeploy;
        /**
         * Fully qualified OTD class names, each added at most once by generateOtdJarFile.
         * generateDeploymentProfile writes one MESSAGE_TYPES entry per element.
         */
        private List types = new ArrayList(); //list for types
        private IConfiguration iCfg = null; //local internal config used
        private IConfiguration tCfg = null; //local test config used
        /**
         * JNDI name read from the OTD's seed info by generateOtdJarFile. generateConfigData places
         * it into an empty JNDI-name configuration parameter. It is null until the OTD has been
         * generated.
         */
        private String ejbJNDI = null;

        private static final String MBEAN_DOMAIN = "SunMicrosystems"; //$NON-NLS-1$
        /**
         * Identifier built by the factory in the form
         * "project=…,deployment=…,collab=…,external=…".
         */
        private String projectId = null;
        /**
         * Filled by findMBeanObjectName and null before that call. Both generateRarFile and
         * validate refuse to continue while it is null.
         */
        private String mBeanObjectName = null;
        private String projectName;
        private String deploymentName; 
        private String externalName; 
        private String collaborationName;
        /**
         * Project configuration taken from the ProjectInfoUtil at construction. generateRarFile
         * throws if it is null instead of building a package without it.
         */
        private IConfiguration projInfo;

        /**
         * Kept from generateRarFile so generateConfigData can read the configuration template and
         * instance it produced. While it is null, no configuration entry is written.
         */
        RARGenerator rarGen_Invoked = null; // hold rarGen instance for code genn invocation
        /**
         * Passed to EjbCodeGen on each generateOtdJarFile call. generateFiles sets it to false
         * before generating, and postFileGeneration sets it to true.
         */
        private boolean copyJarsToBaseDirFlag = true; 


        /**
         * The factory builds this codelet only for CMLink deployables, so the cast holds for those
         * instances.
         */
        public CMLink getCMLink() {
            return (CMLink)deployable;
        }

        public Deployable getDeployable() {
            return deployable;
        }

        /**
         * Calls getProjectInfo on projInfo immediately. The factory always passes a constructed
         * ProjectInfoUtil, since it rethrows when building one fails.
         */
        public EjbEWayCodelet(DeployedElementName name, Deployable deployable, ExternalApplication extApp,
                              CodeGenFramework codeGen, ProjectDeployment projDeploy,
                              String projectId, ProcessingNode aPartnerNode, 
                              ProjectInfoUtil projInfo) {
            logger.debug("enter Outbound EjbEWayCodelet"); //$NON-NLS-1$
            this.codeGen = codeGen;
            this.name = name;
            this.extApp = extApp;
            this.deployable = deployable;
            this.projDeploy = projDeploy;
            this.projectId = projectId;
            this.partnerNode = aPartnerNode;
            this.projectName = projectName;
            this.deploymentName = deploymentName; 
            this.collaborationName = collaborationName; 
            this.externalName = externalName; 
            this.projInfo = projInfo.getProjectInfo();
        }


        /**
         * Joins the deployed element name's namespace and local part with an underscore; namespace
         * "ns" and local part "link1" give "ns_link1". The result names the RAR generator's node
         * and prefixes the resource reference and default JNDI names in generateDeploymentProfile.
         */
        public String getNodeName() throws CodeGenException {
            return
                codeGen.getDeployedElementName(getDeployable()).getNamespace() + "_" + //$NON-NLS-1$
                codeGen.getDeployedElementName(getDeployable()).getLocalPart();
        }

        public DeployedElementName getName() {
            return name;
        }

        public String getDebugName() {
            return "Outbound EJB eWay"; //$NON-NLS-1$
        }

        public Deployable getOwner() {
            return deployable;
        }

        public ProjectDeployment getProjectDeployment() {
            return projDeploy;
        }


        /**
         * Order matters: the jar and temp folders must exist before generateOtdJarFile writes into
         * the jar folder and generateRarFile writes into the temp folder. Every .jar in the jar
         * folder after OTD generation is added as an application API, together with the jars
         * holding the listed runtime classes. The RAR is added as a connector of this codelet.
         * CodeGenExceptions pass through unchanged and anything else is wrapped.
         */
        public void generateFiles(CodeGenFileSystem fs)
                throws CodeGenException {
            try {
                jarFolder = fs.createJarFolder(this, null);

                tempFolder = fs.createTempFolder();

                // Set before generation so EjbCodeGen is told not to copy jars to the base
                // directory during this phase.
                copyJarsToBaseDirFlag = false;
                generateOtdJarFile(jarFolder.getDir());					
    
                // loop through OTD files and copy each jar to fs
                File [] files = jarFolder.getDir().listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".jar")) //$NON-NLS-1$
                    {
                        fs.addApplicationAPI(files[i]);
                    }
                }
    
                {
                    // Jar containing this codelet's own class, located through the class loader
                    // that loaded it.
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             getClass());
                    fs.addApplicationAPI(jar);
                }
                {  // get a new jar file for a new package
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.connector.appconn.common.ApplicationConnection"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {  // get a new jar file for a new package
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.connector.appconn.ejbapplication.EjbApplication"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.configuration.Configuration"); //$NON-NLS-1$
                    // From here on the codelet itself is passed as a second argument to
                    // addApplicationAPI, unlike the calls above.
                    fs.addApplicationAPI(jar,
                                         this);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.weblogic.builder.utils.Util"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar,
                                         this);
                }
               {
                   File jar =
                       codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                            "com.cyvonor.connector.logging.LogFactory"); //$NON-NLS-1$
                   fs.addApplicationAPI(jar,
                                        this);
               }
               {
                   File jar =
                       codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                            "com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory"); //$NON-NLS-1$
                   fs.addApplicationAPI(jar,
                                        this);
               }

                // generate the rar file and add them to the user's application
                File rarFile = generateRarFile();
                fs.addConnector(rarFile,
                                this);

           } catch (CodeGenException cge) {
                throw cge;
            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("EjbEWayCodelet eway code generation error",
                                           e);
            }
        }
        
        
        
        /**
         * Asks the deployment which element partnerNode is deployed to in the deployment's
         * environment, and casts the answer to IntegrationServer. A repository failure, or a
         * deployed element of another type, becomes a CodeGenException.
         */
        public IntegrationServer getDeployableIntegrationServer(ProcessingNode partnerNode) throws CodeGenException {    
            IntegrationServer server = null;
            String partnerName = null;
            
            try {
                partnerName = partnerNode.getName();
                server =
                    (IntegrationServer)getProjectDeployment().getDeployedElement(partnerNode,
                                                                                 getProjectDeployment().getEnvironment());
            } catch (RepositoryException e) {
                throw new CodeGenException(e.getLocalizedMessage(), e);
            } catch (ClassCastException e) {
                throw new CodeGenException(e);
            }
            return server;
        }
        
        
        
        /**
         * Builds a RARGenerator for this link's node name and the partner's integration server,
         * and stores it in rarGen_Invoked. It then gives the generator the MBean object name and
         * the project info, and returns the package generated into the temp folder. A repository
         * failure while fetching the module and file managers is only logged, and the generator is
         * built with whichever of the two was obtained. A null MBean name raises a
         * RuntimeException, which the generic catch wraps as a CodeGenException.
         */
        private File generateRarFile()
        throws CodeGenException {

            ModuleManager moduleManager = null;
            FileManager fileManager = null;
            try {
                moduleManager =
                        (ModuleManager)codeGen.getRepository().getAPI("ModuleManager/SBYN900"); //$NON-NLS-1$
                fileManager =
                        codeGen.getRepository().getUserFileManager();

            } catch (RepositoryException e) {
                logger.error(e + "", e); //$NON-NLS-1$
            }

            RARGenerator rarGen =
                new RARGenerator(getProjectDeployment(),
                                 moduleManager,
                                 fileManager,
                                 codeGen.createVelocityHelper(),
                                 codeGen.createAntTasksWrapper(),
                                 getNodeName(),
                                 codeGen,
                                 getDeployableIntegrationServer(partnerNode), 
                                 true);
                // Stored before the MBean name and project info are checked, so generateConfigData
                // can later read this generator's configuration template and instance.
                rarGen_Invoked = rarGen; // save the rar_gen instance for subsequent ref

                try {
                    findMBeanObjectName(); // get bean object name
                    if (getMBeanObjectName() == null) {
                        logger.error("Unexpected null MBean name"); //$NON-NLS-1$
                        throw new RuntimeException("Unexpected null MBean name"); //$NON-NLS-1$
                    }
                    rarGen.setRAMBeanName(getMBeanObjectName());

                    if (projInfo == null) {
                        logger.error("Failed to acquire Project Info"); //$NON-NLS-1$
                        throw new CodeGenException("Failed to acquire Project Info"); //$NON-NLS-1$
                    }
                    rarGen.setProjectInfo(projInfo); // set pre-collected project info

                    return rarGen.generatePackage(getCMLink(), extApp,
                                                  new File(tempFolder.getDir().getAbsolutePath()));
                } catch (CodeGenException cge) {
                    throw cge;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e); 
                    throw new CodeGenException("EjbEWayCodelet: generateRarFile: could not generate rar package", e);
                }
        }
        
        
        
        /**
         * Locates the OTD referenced by the source port and generates its code and jars into
         * directory through EjbCodeGen. It records the OTD's class name in types and its JNDI name
         * in ejbJNDI. RepositoryException and any other exception both become a CodeGenException
         * built from the message text.
         */
        private void generateOtdJarFile(File directory)
          throws CodeGenException{
            try{
                ObjectTypeDefinition otd = getOtd();
                ClassLoader classLoader = codeGen.getSystemClassLoader(); 
                Repository repository = codeGen.getRepository();
                OtdContext context = 
                    OtdCommonModule.getOtdContext(repository, classLoader); 
                // Repository path of the OTD, formed from its project hierarchy and its name; see
                // getPathFromProject.
                String path = 
                    getPathFromProject(otd.getParentProject(),
                                       otd.getName());
                OtdMetaContainer otdMeta = context.lookUpOtd(path);
                // Package name plus the Java name of the top tree for the port's root element;
                // package "a.b" with Java name "Foo" gives "a.b.Foo".
                String className = otdMeta.getPackageName() + "." + //$NON-NLS-1$
                                   otdMeta.getOtdGrove().getTopTree(getOtdRootElementName()).getJavaName();
                OtdOrigin otdOrigin = otdMeta.getOtdOrigin();
                OtdNameValueTypeMap attr = 
                    otdOrigin.getOtdSeedInfo("ObjectInfo"); //$NON-NLS-1$
                OtdNameValueType entry = attr.get("WEBLOGIC_JNDINAME");  //$NON-NLS-1$
                ejbJNDI = (String)entry.getValue();
                logger.debug("ejbJNDI = " + ejbJNDI); //$NON-NLS-1$
                // The generator is created by class name through the framework's system class
                // loader, the same loader the OTD context was opened with.
                EjbCodeGen gen =
                    (EjbCodeGen)CodeGeneratorFactory.createCodeGenerator("com.cyvonor.weblogic.codegen.EjbCodeGen", //$NON-NLS-1$
                                                                         classLoader);
                gen.setCodeGenFramework(codeGen);
                gen.setCurrentProject(otd.getParentProject());
                // The business-process codelet passes true here; this codelet passes false.
                gen.setGenerateBPELOTD(false);    
                if (copyJarsToBaseDirFlag) 
                    gen.setCopyJarsToBaseDirFlag(true);
                else
                    gen.setCopyJarsToBaseDirFlag(false);

                gen.generate(otdMeta,
                             directory);
                
                // The list is checked first so a repeated generation does not produce a duplicate
                // MESSAGE_TYPES entry.
                if (!types.contains(className))
                {
                      types.add(className);
                }
                logger.info("OTD files generated into directory: "+ directory);
            }catch (RepositoryException re){
                logger.error("Repository error: " + re.getMessage());
                throw new CodeGenException("Repository error: Exception when generating OTD code ..." + 
                                           "Exception: " + re.getMessage()); 
            }catch (Exception e){
                logger.debug(StringUtil.stack2string(e));
                logger.warn(e.getMessage(), e);
                throw new CodeGenException("Exception when generating OTD code ..." + 
                                           "Exception: " + e.getMessage()); 
            }
          
        }
        
        
        /**
         * The source port must be a JavaCollaborationDefinitionParameter, and its object type
         * definition is returned. Any other port type, including none, gives a CodeGenException.
         * The source node is cast to ProcessingNode, which the factory has already required for
         * this codelet.
         */
        private ObjectTypeDefinition getOtd()  
            //: returns the ObjectTypeDef of the EJB
            throws CodeGenException, RepositoryException{
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();
            ObjectTypeDefinition otd = null;

            ProcessingDefinition pd = 
                ((ProcessingNode)sourceNode).getProcessingDefinition();
            Port sourcePort = pd.getDestination(sourcePortName);

            if (sourcePort instanceof JavaCollaborationDefinitionParameter){   
                otd = 
                    ((JavaCollaborationDefinitionParameter)sourcePort).getObjectTypeDefinition();
                return otd;
            }else
                throw new CodeGenException("Source Port is not JavaCollaborationDefinitionParameter...");
        }
        
        
        /**
         * Same port lookup as getOtd, but it returns the parameter's root element name, which
         * selects the OTD's top tree for the class name.
         */
        private String getOtdRootElementName()  
            //: returns the OTD Root Element of the EJB
            throws CodeGenException, RepositoryException{
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();
            String root = null;

            ProcessingDefinition pd = 
                ((ProcessingNode)sourceNode).getProcessingDefinition();
            Port sourcePort = pd.getDestination(sourcePortName);

            if (sourcePort instanceof JavaCollaborationDefinitionParameter){   
                root = 
                    ((JavaCollaborationDefinitionParameter)sourcePort).getRootElementName();
                return root;
            }else
                throw new CodeGenException("Source Port is not JavaCollaborationDefinitionParameter...");
        }        
        
        /**
         * Prefixes each ancestor project's name, nearest first, and then appends the OTD name.
         * Example: project "Sub" under "Top" with no further parent and OTD "MyOtd" gives "Sub",
         * then "Top/Sub", then "Top/Sub/MyOtd".
         */
        private String getPathFromProject(Project project, String otdName)
          throws RepositoryException{
            StringBuffer path = new StringBuffer(project.getName());
            //Populate the complete path
            Project parent = project.getParentProject();
          
            while(parent != null) {
                path.insert(0, parent.getName()+"/"); //$NON-NLS-1$
                parent = parent.getParentProject();
            }
            path.append("/"+otdName); //$NON-NLS-1$
            return path.toString();
        }     




        /**
         * No message-driven entry point. Together with the two methods below, this marks the
         * codelet as a deployed service only.
         */
        public MDBAttributes getEntryPointAttributes() {
            return null;
        }

        public boolean isEntryPointToDeployedService() {
            return false;
        }

        public boolean isDeployedService() {
            return true;
        }

        /**
         * The deployed service runs EjbEWayRuntimeHandler as a stateful handler;
         * preDeploymentProfileGeneration registers the same class as the POJO.
         */
        public DeployedServiceAttributes getDeployedServiceAttributes() {
            return new ExtendedDeployedServiceAttributes() {
                public String getClassName() {
                    // generate this handler
                    return EjbEWayRuntimeHandler.class.getName();
                }

                @Override
                public boolean isStateful() {
                    return true;
                }
            };
        }

        /**
         * Writes into the source EJB's deployment profile, in this order: a connection-factory
         * resource reference, an EXTAPP entry holding the node name, one MESSAGE_TYPES entry per
         * recorded OTD class, and the encoded configuration. It depends on generateFiles having
         * filled types and rarGen_Invoked. Only CodeGenExceptions are caught, and they are logged
         * and rethrown.
         */
        public void generateDeploymentProfile(CodeGenFileSystem fs) throws CodeGenException {

            try {
                // create and the resource reference to connector factory, in the
                // session bean to ref the stc code generated in a new folder
                String resRefName = getNodeName() + "ConnectionFactory"; //$NON-NLS-1$
                String resRefType =
                    "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory"; //$NON-NLS-1$
                // Default handed to RARGenerator.getJNDIResRef below; node name "ns_link1" gives
                // "ns_link1MCF".
                String resJndi = getNodeName() + "MCF"; //$NON-NLS-1$
                DeploymentProfileGenerator dpGen =
                    codeGen.createDeploymentProfileHelper();


                String ejbName = name.getLocalPart();

                // add to source EJB  the resource reference to
                // proper source code generated in new folder
                CMNode sourceNode = null;
                CMNode destNode = null;
                // A failure reading the endpoints is only logged. The nodes then stay null, so
                // procNode below is null as well.
                try {
                        sourceNode = ((CMLink)deployable).getSourceNode(); 
                        destNode = ((CMLink)deployable).getDestinationNode(); 
                } catch (Exception ex) {
                        logger.error(ex.getLocalizedMessage(), ex);        
                }
    
                ProcessingNode procNode = null;  // note outbound only
                // The processing end is taken from the source first; on the outbound links this
                // factory builds, that is the collaboration.
                if (sourceNode instanceof ProcessingNode) {
                    procNode = (ProcessingNode)sourceNode;
                } else if (destNode instanceof ProcessingNode) {
                    procNode = (ProcessingNode)destNode;
                }
    

                CodeGenFolder sourceFolder =
                    fs.findEJBFolder(procNode);
                String sourceEJBName = sourceFolder.getName(); 
                
                // get the JNDI resource ref.
                 try {
                    // The JNDI name is resolved for this link, deployment and the partner's
                    // integration server; any failure becomes a CodeGenException.
                    resJndi = RARGenerator.getJNDIResRef(getCMLink(),
                                                         getProjectDeployment(),
                                                         codeGen,                                                         
                                                         getDeployableIntegrationServer(partnerNode),
                                                         "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory",
                                                         resJndi);
                 } catch (Exception rex) {
                     throw new CodeGenException(rex);
                 }                

                // With ejbName "svc" and node name "ns_link1", the reference is registered as
                // "ServiceDetails/svc/ns_link1ConnectionFactory".
                dpGen.addPOJOResRef(sourceFolder,
                                    sourceEJBName,
                                    "ServiceDetails/" + ejbName + "/" + resRefName, //$NON-NLS-1$ //$NON-NLS-2$
                                    "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory", //$NON-NLS-1$
                                    resJndi);

                dpGen.addPOJOEnv(sourceFolder,
                                 sourceEJBName,
                                 "ServiceDetails/" + ejbName + "/stc/EXTAPP", String.class.getName(), //$NON-NLS-1$ //$NON-NLS-2$
                                 getNodeName());

                Iterator iter = types.iterator();
                while(iter.hasNext()) {

                    String type = (String)iter.next();
                    // One environment entry per OTD class, with the class name as both key suffix
                    // and value; "a.b.Foo" gives "ServiceDetails/svc/stc/MESSAGE_TYPES/a.b.Foo".
                    dpGen.addPOJOEnv(sourceFolder,
                                 sourceEJBName,
                                 "ServiceDetails/" + ejbName + "/stc/MESSAGE_TYPES/" + type, String.class.getName(), type); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Runs last and writes nothing when generateRarFile never stored a generator.
                this.generateConfigData(sourceFolder, sourceEJBName);

            } catch (CodeGenException e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw e;
            }
        } // generateDeploymentProfile

        public void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        }

        /**
         * Registers EjbEWayRuntimeHandler as the POJO class under this codelet's local name before
         * the profile entries are added to it.
         */
        public void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
            // could just set the class name for a pojo in the destination source EJB
            codeGen.setPOJOClass(name.getLocalPart(),
                                 EjbEWayRuntimeHandler.class.getName());
        }

        /**
         * Switches copyJarsToBaseDirFlag on for any later OTD generation. It then adds the jar
         * holding OtdRoot as an application API and copies the jar holding the EJB application
         * connection class into the source EJB's folder. Both jars are located through the current
         * thread's context class loader here, whereas the business-process codelet uses its own
         * class loader.
         */
        public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
            try {
                CodeGenFolder folder =
                    fs.findEJBFolder((ProcessingNode)getCMLink().getSourceNode());


                copyJarsToBaseDirFlag = true; 

                File otdApi =
                    codeGen.createCodeGenHelper().getJar(Thread.currentThread().getContextClassLoader(),
                                                         OtdRoot.class.getName());
                fs.addApplicationAPI(otdApi);
                
                File jar =
                    codeGen.createCodeGenHelper().getJar(Thread.currentThread().getContextClassLoader(),
                                                         "com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection"); //$NON-NLS-1$
                {
                    codeGen.createDirUtil().copyFile(jar.getAbsolutePath(), folder.getDir().getAbsolutePath());
                }
            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("EjbEWayCodelet eway code post file generation error",
                                           e);
            }
        }

        public void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        }

        //use the following generateConfigData version for outbound
        private void generateConfigData(CodeGenFileSystem.CodeGenFolder sourceFolder, 
                                        String pojoName) throws CodeGenException {        
            // Runs only when generateRarFile has stored a generator. The generator's configuration
            // template and instance are combined, and the parameter named by the bundle key
            // EJB_JNDI_NAME receives ejbJNDI if it is empty. The result is rebuilt, encoded and
            // written as the POJO's ServiceDetails/<ejbName>/stc/Ejb/Configuration entry. Any
            // failure becomes a CodeGenException.
            DeploymentProfileGenerator dpGen =
                codeGen.createDeploymentProfileHelper();

            String ejbName = name.getLocalPart();
            try {
                String configTemplate = null;
                String configInstance = null;
                if (rarGen_Invoked != null) {
                    configTemplate = rarGen_Invoked.getConfigTemplate();
                    configInstance = rarGen_Invoked.getConfigInstance();
                    //add substitutions: the OTD's JNDI name fills an empty JNDI-name parameter of the
                    //instance before the configuration is encoded and written
                    ConfigurationHelper aConfig =
                        new ConfigurationHelper(ConfigurationHelper.buildConfiguration(configTemplate,
                                                                                       configInstance),
                                                null);
                    // overWrite false means a JNDI name already entered in the instance is kept;
                    // only a null or empty value is replaced.
                    setParamDefault(aConfig.getConfiguration(),
                                    resource.getString("EJB_JNDI_NAME"), ejbJNDI, false); //$NON-NLS-1$
                    // The instance is serialized again so the substituted value is part of what
                    // gets encoded next.
                    configInstance = aConfig.getConfiguration().getAsString();

                    String encodedConfiguration =
                        ConfigurationHelper.encode(ConfigurationHelper.buildConfiguration(configTemplate,
                                                                                          configInstance));
                    dpGen.addPOJOEnv(sourceFolder,
                                     pojoName,
                                     "ServiceDetails/" + ejbName +
                                     "/stc/Ejb/Configuration", String.class.getName(), encodedConfiguration);
                }

            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("Error generating configuration data in EjbEWayCodeletFactory",
                                           e);
            }
        }

        /**
         * Visits every parameter in every non-null section and acts on each whose name equals
         * entryPropertyName exactly, so a name present in several sections is set in all of them.
         * A non-empty value is replaced only when overWrite is true. A null or empty value is set
         * whenever ValueToSet is non-null. Example: with overWrite false and ValueToSet "ejb/Foo",
         * a value "" becomes "ejb/Foo" while "ejb/Bar" stays.
         */
        protected void setParamDefault(IConfiguration instanceCfg,
                                       String entryPropertyName,
                                       String ValueToSet,
                                       boolean overWrite) {
            
            final Map sections = instanceCfg.getSections();
            for (Iterator it = sections.entrySet().iterator(); it.hasNext();) {
                Entry entry = (Entry)it.next();
                ISection section = (ISection)entry.getValue();
                if (section != null) {
                    final Map parameters = section.getParameters();
                    for (Iterator pit = parameters.entrySet().iterator(); pit.hasNext();) {
                        Entry paraEntry = (Entry)pit.next();
                        final String parameterName = (String)paraEntry.getKey();
                        final IParameter parameter =
                            (IParameter)paraEntry.getValue();
                        if (parameterName.equals(entryPropertyName) ) {
                            if ((parameter != null) && (parameter.getValue() != null) && (parameter.getValue().toString() != null) && (parameter.getValue().toString().length() > 0)) {
                                if (overWrite){
                                    parameter.setValue(ValueToSet);
                                    logger.debug("setParamDefault: parameter Name = " + parameterName); //$NON-NLS-1$
                                    logger.debug("setParamDefault: ValueToSet = " + ValueToSet); //$NON-NLS-1$
                                }
                            } else {
                                if (ValueToSet != null) {
                                        parameter.setValue(ValueToSet);
                                        logger.debug("setParamDefault: parameter Name = " + parameterName); //$NON-NLS-1$
                                        logger.debug("setParamDefault: ValueToSet = " + ValueToSet); //$NON-NLS-1$
                                    }
                            } // end else
                        } // end if parameterName affected
                    } // end for
                } // end if section != null
            } // end for
        } 
       
        
        protected String getProjectId() {
            return projectId;
        }

        protected void setProjectId(String projectId) {
            this.projectId = projectId;
        }
        
        /**
         * Builds a separate RARGenerator, without an integration server, only to run its
         * validation of this link and external application into a fresh bundle. Failing to obtain
         * the repository managers, the node name or the MBean name is thrown as a RuntimeException
         * rather than reported in the bundle.
         */
        public ErrorBundle validate() {
            
            // create an RARGenerator instance 
            ModuleManager moduleManager = null;
            FileManager fileManager = null;
            try {
                moduleManager =
                        (ModuleManager)codeGen.getRepository().getAPI("ModuleManager/SBYN900"); //$NON-NLS-1$
                fileManager =
                        codeGen.getRepository().getUserFileManager();

            } catch (RepositoryException e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new RuntimeException("could not obtain moduleManager or fileManager",
                                           e);
            }

            RARGenerator rarGen = null;
            try {
                rarGen =
                        new RARGenerator(getProjectDeployment(),
                                         moduleManager,
                                         fileManager,
                                         codeGen.createVelocityHelper(),
                                         codeGen.createAntTasksWrapper(),
                                         getNodeName(),
                                         codeGen,
                                         true);
                // The MBean name is computed here as well, because the generator must have it
                // before validating.
                findMBeanObjectName(); // get bean object name
                if (getMBeanObjectName() == null) {
                    logger.error("Unexpected null MBean name"); //$NON-NLS-1$
                    throw new RuntimeException("Unexpected null MBean name"); //$NON-NLS-1$
                }
                rarGen.setRAMBeanName(getMBeanObjectName());
            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new RuntimeException("could not obtain nodeName",
                                           e);
            }

            // invoke the validate method of the rarGenerator 
            // (fills an ErrorBundle)
            ErrorBundle errorBundle = codeGen.createErrorBundle();
            rarGen.validate(errorBundle,
                            getCMLink(),
                            extApp);
            return errorBundle;
        }        
        
        
        /**
         * Returns the value cached by the last findMBeanObjectName call, or null if it has not
         * run.
         */
        protected String getMBeanObjectName() {
            return mBeanObjectName;
        }



        /**
         * Asks the shared ObjectNameGenerator for the name belonging to this deployable within the
         * deployment's parent project, and caches it.
         */
        protected void findMBeanObjectName() throws RepositoryException,
                                                    CodeGenException {
            mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjectDeployment().getParentProject(),
                                                                              codeGen, getDeployable());

        }
        
        
    } // EjbEWayCodelet

    /* -------------------------------------------------------------------------------------------------------
        STC BPEL-OTD
    --------------------------------------------------------------------------------------------------------*/
    class EjbBPELCodelet
        implements FileGeneratorCodelet,
                   DeploymentProfileMgrCodelet {


        /**
         * Counterpart of EjbEWayCodelet for a business process that calls the EJB. It has the same
         * phases and writes the same profile entries. The differences: the OTD is found by
         * matching BPEL partners, EjbCodeGen is asked for the BPEL form, and the runtime handler
         * is EjbBPELRuntimeHandler. It does not implement ValidationCodelet.
         */
        private Deployable deployable;
        
        private Logger logger = LogFactory.getLogger("STC.eWay.Weblogic." + getClass().getName()); //$NON-NLS-1$

        private DeployedElementName name;
        private CodeGenFolder jarFolder;
        private CodeGenFolder tempFolder;

        private ExternalApplication extApp;
        private CodeGenFramework codeGen;
        private ProjectDeployment projDeploy;
        /**
         * Metadata of the matched OTD, kept after generateOtdJarFile; it stays null when getOtd
         * matched nothing.
         */
        private OtdMetaContainer otdMeta;
        /**
         * OTD class names for the MESSAGE_TYPES entries; empty when no OTD matched.
         */
        private List types = new ArrayList(); //list for types
        private IConfiguration iCfg = null; //local internal config used
        private IConfiguration tCfg = null; //local test config used
        /**
         * Stays null when getOtd finds no matching OTD, so the JNDI parameter in the configuration
         * is then left as it was.
         */
        private String ejbJNDI = null;

        private ProcessingNode partnerNode;

        private String projectId;
        private static final String MBEAN_DOMAIN = "SunMicrosystems"; //$NON-NLS-1$


        /**
         * Kept from generateRarFile for generateConfigData, exactly as in the collaboration
         * codelet.
         */
        RARGenerator rarGen_Invoked = null; // hold rarGen instance for code genn invocation
        /**
         * Passed to EjbCodeGen; generateFiles sets it to false before generating.
         * postFileGeneration here does not change it.
         */
        private boolean copyJarsToBaseDirFlag = true; 
        private String projectName; 
        private String deploymentName; 
        private String externalName; 
        private String collaborationName;
        private String mBeanObjectName = null;
        private IConfiguration projInfo;


        public CMLink getCMLink() {
            return (CMLink)deployable;
        }

        public Deployable getDeployable() {
            return deployable;
        }

        /**
         * Reads projInfo's project configuration at once; the factory always supplies a
         * constructed ProjectInfoUtil.
         */
        public EjbBPELCodelet(DeployedElementName name, Deployable deployable, ExternalApplication extApp,
                              CodeGenFramework codeGen, ProjectDeployment projDeploy,
                              String projectId, ProcessingNode aPartnerNode, ProjectInfoUtil projInfo) {
            logger.debug("enter Outbound EjbBPELCodelet"); //$NON-NLS-1$
            this.codeGen = codeGen;
            this.name = name;
            this.extApp = extApp;
            this.deployable = deployable;
            this.projDeploy = projDeploy;
            this.projectId = projectId;
            this.partnerNode = aPartnerNode;
            this.projectName = projectName; 
            this.deploymentName = deploymentName; 
            this.collaborationName = collaborationName; 
            this.externalName = externalName; 
            this.projInfo = projInfo.getProjectInfo();
        }


        /**
         * Namespace and local part joined with "_", as in EjbEWayCodelet, for example "ns_link1".
         */
        private String getNodeName() throws CodeGenException {
            return
                codeGen.getDeployedElementName(getDeployable()).getNamespace() + "_" + //$NON-NLS-1$
                codeGen.getDeployedElementName(getDeployable()).getLocalPart();
        }

        public DeployedElementName getName() {
            return name;
        }

        public String getDebugName() {
            return "Outbound EJB eWay"; //$NON-NLS-1$
        }

        public Deployable getOwner() {
            return deployable;
        }

        public ProjectDeployment getProjectDeployment() {
            return projDeploy;
        }


        /**
         * Same sequence as the collaboration codelet: folders first, then OTD jars, support jars
         * and finally the RAR, which needs tempFolder. Non-CodeGen exceptions are wrapped.
         */
        public void generateFiles(CodeGenFileSystem fs) throws CodeGenException {

            try {
                jarFolder = fs.createJarFolder(this, null);

                tempFolder = fs.createTempFolder();

                // Cleared before generation so EjbCodeGen does not copy jars to the base directory
                // in this phase.
                copyJarsToBaseDirFlag = false;
                generateOtdJarFile(jarFolder.getDir());					
				
                // loop through OTD files and copy each jar to fs
                File [] files = jarFolder.getDir().listFiles();
                // Registers only the .jar files produced in the jar folder; with no matching OTD,
                // only what the folder already held is found.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".jar")) //$NON-NLS-1$
                    {
                        fs.addApplicationAPI(files[i]);
                    }
                }

                {
                    File jar = codeGen.createCodeGenHelper()
                        .getJar(getClass().getClassLoader(),
                                getClass());
                    fs.addApplicationAPI(jar);
                }
                {  // get a new jar file for a new package
                    File jar = codeGen.createCodeGenHelper()
                        .getJar(getClass().getClassLoader(),
                                "com.cyvonor.connector.appconn.common.ApplicationConnection"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {  // get a new jar file for a new package
                    File jar = codeGen.createCodeGenHelper()
                        .getJar(getClass().getClassLoader(),
                                "com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {
                    File jar = codeGen.createCodeGenHelper()
                        .getJar(getClass().getClassLoader(),
                                "com.cyvonor.connector.appconn.ejbapplication.EjbApplication"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar);
                }
                {
                    File jar = codeGen.createCodeGenHelper()
                        .getJar(getClass().getClassLoader(),
                                "com.cyvonor.configuration.Configuration"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar,this);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.weblogic.builder.utils.Util"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar,
                                         this);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.connector.logging.LogFactory"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar,
                                         this);
                }
                {
                    File jar =
                        codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
                                                             "com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory"); //$NON-NLS-1$
                    fs.addApplicationAPI(jar,
                                         this);
                }

                // generate the rar file and add them to the user's application
                File rarFile = generateRarFile();
                // The RAR is registered as a connector owned by this codelet.
                fs.addConnector(rarFile, this);

                
            } catch (CodeGenException cge) {
                throw cge;
            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("EjbEWayCodelet eway code generation error",
                                           e);
            }
        }
// outbound: partnerNode should be source pm
        private void generateOtdJarFile(File directory)
          throws CodeGenException{
            // When getOtd finds no matching OTD, nothing is generated: types stays empty, ejbJNDI
            // stays null and the method returns normally. Otherwise it works like the
            // collaboration version, except that the class name uses the grove's own Java name and
            // EjbCodeGen is asked for the BPEL form. Every failure is printed, logged and rethrown
            // as a CodeGenException carrying the message.
            try{
                ObjectTypeDefinition otd = getOtd();
                String className = null;
                if (otd != null) {
                    ClassLoader classLoader = codeGen.getSystemClassLoader(); 
                    Repository repository = codeGen.getRepository();
                    OtdContext context = OtdCommonModule.getOtdContext(repository, classLoader); 
                    String path = getPathFromProject(otd.getParentProject(),
                                                     otd.getName());
                    otdMeta = context.lookUpOtd(path); 
                    // The class name is built from the grove's Java name rather than a root
                    // element's tree; package "a.b" and name "Foo" give "a.b.Foo".
                    className = otdMeta.getPackageName() + "." + //$NON-NLS-1$
                        otdMeta.getOtdGrove().getJavaName();
                    logger.info(" *** OTD Class Name is - " + className); //$NON-NLS-1$


                    OtdOrigin otdOrigin = otdMeta.getOtdOrigin();
                    OtdNameValueTypeMap attr = otdOrigin.getOtdSeedInfo("ObjectInfo"); //$NON-NLS-1$
                    OtdNameValueType  entry = attr.get("WEBLOGIC_JNDINAME");  //$NON-NLS-1$
                    ejbJNDI = (String)entry.getValue();
                    logger.debug("ejbJNDI = " + ejbJNDI); //$NON-NLS-1$
    
                    EjbCodeGen gen = (EjbCodeGen)CodeGeneratorFactory.createCodeGenerator("com.cyvonor.weblogic.codegen.EjbCodeGen", classLoader); //$NON-NLS-1$
                    gen.setCodeGenFramework(codeGen);
                    gen.setCurrentProject(otd.getParentProject());
                    // true here, where the collaboration codelet passes false.
                    gen.setGenerateBPELOTD(true);    
                    if (copyJarsToBaseDirFlag) 
                        gen.setCopyJarsToBaseDirFlag(true);
                    else
                        gen.setCopyJarsToBaseDirFlag(false);					
    
                    gen.generate(otdMeta, directory);
                    
                    if (!types.contains(className))
                    {
                         types.add(className);
                    }
                    logger.info("OTD files generated to: "+ directory);
                }
            }catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
                throw new CodeGenException("Exception when generating OTD code ..." + 
                                           "Exception: " + e.getMessage()); 
            }
        }


        /**
         * Same path rule as in EjbEWayCodelet: project "Sub" under "Top" with OTD "MyOtd" gives
         * "Top/Sub/MyOtd".
         */
        private String getPathFromProject(Project project, String otdName) throws RepositoryException {
            StringBuffer path = new StringBuffer(project.getName());

            //Populate the complete path
            Project parent = project.getParentProject();
            while (parent != null) {
                path.insert(0, parent.getName() + "/"); //$NON-NLS-1$
                parent = parent.getParentProject();
            }
            path.append("/" + otdName); //$NON-NLS-1$
            return path.toString();
        }

        /**
         * Takes the source port's type name and compares it, ignoring case, with the partner of
         * every Receive and Invoke element found for each EJB object type definition the process
         * can call. It returns the last definition with a match, or null if none matches. Example:
         * port type "EjbPartner" matches an Invoke whose partner is "ejbpartner". A processing
         * definition that is not a business process raises a CodeGenException.
         */
        private ObjectTypeDefinition getOtd()
            //: returns the ObjectTypeDef of the BP EJB OTD
            throws CodeGenException, RepositoryException{
            ObjectTypeDefinition otd = null;
            String portTypePartnerName = null;
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();

            ProcessingDefinition pDef = 
                ((ProcessingNode)sourceNode).getProcessingDefinition();
            Port sourcePort = pDef.getDestination(sourcePortName);
            PortType portType = sourcePort.getPortType();
            logger.info(" *** Name ofPort Type is - " + portType.getName()); //$NON-NLS-1$

            if (portType instanceof PortType){   
                portTypePartnerName = portType.getName();
                logger.info(" *** Port Type Partner Name is [" + portType.getName() + "]"); //$NON-NLS-1$


            if(pDef instanceof BusinessProcessRepositoryObject) {
                    BusinessProcessRepositoryObject bpRepObj = 
                      (BusinessProcessRepositoryObject)pDef;
                    // Repository objects the process can call; only those that are EJB object type
                    // definitions are examined.
                    Collection projElems = bpRepObj.getBPMSCallableRepositoryObjects();
                    Iterator it = projElems.iterator();
                    while(it.hasNext()) {
                      ProjectElement pe = (ProjectElement)it.next();
                      if(pe instanceof EjbObjectTypeDefinition) {
                        // Elements looked up in the process's concrete model for this definition.
                        // Only Receive and Invoke supply a partner name; other elements leave it
                        // null and are only logged.
                        Collection nodeColl = bpRepObj.findBPELElements(bpRepObj.getConcreteModel(),
                                                                     pe);

                        Iterator iter = nodeColl.iterator();
                        while(iter.hasNext()) {
                          XMLNode node = (XMLNode)iter.next(); 
                          String partnerName = null;

                          if(node instanceof Receive){
                              partnerName = ((Receive)node).getPartner(); 
                              logger.info(" *** Receive Partner Name  is - " + partnerName); //$NON-NLS-1$
                          } else if (node instanceof Invoke) {
                              partnerName = ((Invoke)node).getPartner();   
                              logger.info(" *** Invoke Partner Name  is - " + partnerName); //$NON-NLS-1$
                          }
                          if (partnerName != null) {
                            // Later matches overwrite earlier ones, so the last matching
                            // definition in iteration order is returned.
                            if (partnerName.equalsIgnoreCase(portTypePartnerName)) {
                              logger.info(" *** Port Type Partner Name and Node Partner Name are EQUAL !!! "); //$NON-NLS-1$
                              otd = (ObjectTypeDefinition) pe;
                            }
                          } else {
                            logger.info(" *** Invoke/Receive Partner Name  was NULL !!! "); //$NON-NLS-1$
                          }
                        }
                      }
                    }
                    return otd;
                }else
                    throw new CodeGenException("ProcessingDef is not instanceof BusinessProcessRepositoryObject...");
            }else
                throw new CodeGenException("PortType is not instanceof BusinessProcessPortTypeImpl ...");
         
        }	
        
        /**
         * Same as the collaboration version: repository lookup failures are only logged, the
         * generator is stored in rarGen_Invoked, a null MBean name or missing project info stops
         * generation, and the package is generated into the temp folder.
         */
        private File generateRarFile() throws CodeGenException {


            ModuleManager moduleManager = null;
            FileManager fileManager = null;
            try {
                moduleManager =
                        (ModuleManager)codeGen.getRepository().getAPI("ModuleManager/SBYN900"); //$NON-NLS-1$
                fileManager =
                        codeGen.getRepository().getUserFileManager();

            } catch (RepositoryException e) {
                logger.error(e + "", e); //$NON-NLS-1$
            }

                RARGenerator rarGen =
                    new RARGenerator(getProjectDeployment(),
                                     moduleManager,
                                     fileManager,
                                     codeGen.createVelocityHelper(),
                                     codeGen.createAntTasksWrapper(),
                                     getNodeName(),
                                     codeGen,
                                     getDeployableIntegrationServer(partnerNode),
                                     true); 
                // Stored before the checks below so generateConfigData can read its template and
                // instance afterwards.
                rarGen_Invoked = rarGen; // save the rar_gen instance for subsequent ref 

                try {
                    findMBeanObjectName(); // get bean object name
                    if (getMBeanObjectName() == null) {
                        logger.error("Unexpected null MBean name"); //$NON-NLS-1$
                        throw new RuntimeException("Unexpected null MBean name"); //$NON-NLS-1$
                    }
                    rarGen.setRAMBeanName(getMBeanObjectName());

                    if (projInfo == null) {
                        logger.error("Failed to acquire Project Info"); //$NON-NLS-1$
                        throw new CodeGenException("Failed to acquire Project Info"); //$NON-NLS-1$
                    }
                    rarGen.setProjectInfo(projInfo); // set pre-collected project info
                    return rarGen.generatePackage(getCMLink(), extApp,
                                                new File(tempFolder.getDir().getAbsolutePath()));
                } catch (CodeGenException cge) {
                    throw cge;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new CodeGenException("EjbEWayCodelet: generateRarFile: could not generate rar package", e);
                }
          

        }



        /**
         * No message-driven entry point; like the collaboration codelet, this one is only a
         * deployed service.
         */
        public MDBAttributes getEntryPointAttributes() {
            return null;
        }

        public boolean isEntryPointToDeployedService() {
            return false;
        }

        public boolean isDeployedService() {
            return true;
        }

        /**
         * Plain DeployedServiceAttributes here, with EjbBPELRuntimeHandler as the stateful handler
         * class.
         */
        public DeployedServiceAttributes getDeployedServiceAttributes() {
            return new DeployedServiceAttributes() {
                public String getClassName() {
                    // generate this handler
                    return EjbBPELRuntimeHandler.class.getName();
                }

                public boolean isStateful() {
                    return true;
                }
            };
        }

        /**
         * Writes the same resource reference, EXTAPP, MESSAGE_TYPES and configuration entries as
         * the collaboration codelet into the source node's EJB profile. MESSAGE_TYPES entries are
         * absent when no OTD matched.
         */
        public void generateDeploymentProfile(CodeGenFileSystem fs) throws CodeGenException {

            try {
                // create and the resource reference to connector factory, in the
                // session bean to ref the stc code generated in a new folder
                String resRefName = getNodeName() + "ConnectionFactory"; //$NON-NLS-1$
                String resRefType =
                    "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory"; //$NON-NLS-1$
                // Default for getJNDIResRef below, for example "ns_link1MCF".
                String resJndi = getNodeName() + "MCF"; //$NON-NLS-1$
                DeploymentProfileGenerator dpGen =
                    codeGen.createDeploymentProfileHelper();

                String ejbName = name.getLocalPart();

                // add to source EJB  the resource reference to
                // proper source code generated in new folder
                CMNode sourceNode = null;
                CMNode destNode = null;
                // A failure reading the endpoints is only logged and leaves procNode null.
                try {
                        sourceNode = ((CMLink)deployable).getSourceNode(); 
                        destNode = ((CMLink)deployable).getDestinationNode(); 
                } catch (Exception ex) {
                        logger.error(ex.getLocalizedMessage(), ex);        
                }

                ProcessingNode procNode = null;  // note outbound only
                if (sourceNode instanceof ProcessingNode) {
                    procNode = (ProcessingNode)sourceNode;
                } else if (destNode instanceof ProcessingNode) {
                    procNode = (ProcessingNode)destNode;
                }


                CodeGenFolder sourceFolder =
                    fs.findEJBFolder(procNode);
                String sourceEJBName = sourceFolder.getName(); 

                // get the JNDI resource ref.
                 try {
                    resJndi = RARGenerator.getJNDIResRef(getCMLink(),
                                                         getProjectDeployment(),
                                                         codeGen,
                                                         getDeployableIntegrationServer(partnerNode),
                                                         "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory",
                                                         resJndi);
                 } catch (Exception rex) {
                    throw new CodeGenException(rex);
                 }                 

                // use the following resRef for outbound
                dpGen.addPOJOResRef(sourceFolder,
                                    sourceEJBName,
                                    "ServiceDetails/" + ejbName + "/" + resRefName, //$NON-NLS-1$ //$NON-NLS-2$
                                    "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory", //$NON-NLS-1$
                                    resJndi);

                dpGen.addPOJOEnv(sourceFolder,
                                 sourceEJBName,
                                 "ServiceDetails/" + ejbName + "/stc/EXTAPP", String.class.getName(), //$NON-NLS-1$ //$NON-NLS-2$
                                 getNodeName());

                Iterator iter = types.iterator();
                while(iter.hasNext()) {

                    String type = (String)iter.next();
                    dpGen.addPOJOEnv(sourceFolder,
                                 sourceEJBName,
                                 "ServiceDetails/" + ejbName + "/stc/MESSAGE_TYPES/" + type, String.class.getName(), type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }

                // Writes nothing when generateRarFile did not store a generator.
                this.generateConfigData(sourceFolder, sourceEJBName);

            } catch (CodeGenException e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw e;
            }
        } // generateDeploymentProfile

        public void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        }

        /**
         * Registers EjbBPELRuntimeHandler as the POJO class under this codelet's local name.
         */
        public void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException {
            // could just set the class name for a pojo in the destination source EJB
            codeGen.setPOJOClass(name.getLocalPart(),
                                 EjbBPELRuntimeHandler.class.getName());
        }
        
        /**
         * Resolves the integration server the partner node is deployed to in the deployment's
         * environment; repository and cast failures become CodeGenException.
         */
        public IntegrationServer getDeployableIntegrationServer(ProcessingNode partnerNode) throws CodeGenException {    
            IntegrationServer server = null;
            String partnerName = null;
            
            try {
                partnerName = partnerNode.getName();
                server =
                    (IntegrationServer)getProjectDeployment().getDeployedElement(partnerNode,
                                                                                 getProjectDeployment().getEnvironment());
            } catch (RepositoryException e) {
                throw new CodeGenException(e.getLocalizedMessage(), e);
            } catch (ClassCastException e) {
                throw new CodeGenException(e);
            }
            return server;
        }
        

        
        
        /**
         * Unlike the collaboration codelet, it leaves copyJarsToBaseDirFlag as it is and finds
         * both jars through this class's own class loader. Casting the source node requires the
         * link to start at a processing node.
         */
        public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
            try {
                CodeGenFolder folder = fs.findEJBFolder((ProcessingNode)getCMLink().getSourceNode());
                    
                    File otdApi = codeGen.createCodeGenHelper()
                            .getJar(getClass().getClassLoader(),
                                    OtdRoot.class.getName());
                    fs.addApplicationAPI(otdApi);

                    File jar = codeGen.createCodeGenHelper()
                            .getJar(getClass().getClassLoader(),
                                    "com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection"); //$NON-NLS-1$
                {
                    codeGen.createDirUtil().copyFile(jar.getAbsolutePath(), folder.getDir().getAbsolutePath());
                }
            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("EjbBPELCodelet eway code post file generation error",
                                           e);
            }
        }

        public void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        }

        //use the following generateConfigData version for outbound
        private void generateConfigData(CodeGenFileSystem.CodeGenFolder sourceFolder, 
                                        String pojoName) throws CodeGenException {
                
            // Same steps as the collaboration version: combine the generator's template and
            // instance, fill an empty JNDI-name parameter with ejbJNDI, and write the encoded
            // result as ServiceDetails/<ejbName>/stc/Ejb/Configuration.
            DeploymentProfileGenerator dpGen =
                codeGen.createDeploymentProfileHelper();

            String ejbName = name.getLocalPart();
            try {
                String configTemplate = null;
                String configInstance = null;

                if (rarGen_Invoked != null) { // use the data model of rarGen instance
                    configTemplate = rarGen_Invoked.getConfigTemplate();
                    configInstance = rarGen_Invoked.getConfigInstance();
                    //add substitutions: the OTD's JNDI name fills an empty JNDI-name parameter of the
                    //instance before the configuration is encoded and written
                    ConfigurationHelper aConfig =
                        new ConfigurationHelper(ConfigurationHelper.buildConfiguration(configTemplate,
                                                                                       configInstance),
                                                null);
                    // With ejbJNDI null, because no OTD matched, an empty parameter stays empty
                    // and a set one is kept.
                    setParamDefault(aConfig.getConfiguration(),
                                    resource.getString("EJB_JNDI_NAME"), ejbJNDI, false); //$NON-NLS-1$
                    configInstance = aConfig.getConfiguration().getAsString();

                    String encodedConfiguration =
                        ConfigurationHelper.encode(ConfigurationHelper.buildConfiguration(configTemplate,
                                                                                          configInstance));
                    dpGen.addPOJOEnv(sourceFolder,
                                     pojoName,
                                     "ServiceDetails/" + ejbName + "/stc/Ejb/Configuration", String.class.getName(), encodedConfiguration);
                }

            } catch (Exception e) {
                logger.error(e + "", e); //$NON-NLS-1$
                throw new CodeGenException("Error generating configuration data in EjbEWayCodeletFactory",
                                           e);
            }
        }

        /**
         * Same rule as in EjbEWayCodelet: every parameter with this exact name in any non-null
         * section is updated. A non-empty value is replaced only when overWrite is true, and a
         * null or empty one only when ValueToSet is non-null.
         */
        protected void setParamDefault(IConfiguration instanceCfg,
                                       String entryPropertyName,
                                       String ValueToSet,
                                       boolean overWrite) {
            final Map sections = instanceCfg.getSections();
            for (Iterator it = sections.entrySet().iterator(); it.hasNext();) {
                Entry entry = (Entry)it.next();
                ISection section = (ISection)entry.getValue();
                if (section != null) {
                    final Map parameters = section.getParameters();
                    for (Iterator pit = parameters.entrySet().iterator(); pit.hasNext();) {
                        Entry paraEntry = (Entry)pit.next();
                        final String parameterName = (String)paraEntry.getKey();
                        final IParameter parameter =
                            (IParameter)paraEntry.getValue();
                        if (parameterName.equals(entryPropertyName)) {
                            if ((parameter != null) && (parameter.getValue() != null) && (parameter.getValue().toString() != null) && (parameter.getValue().toString().length() > 0)) {
                                if (overWrite){
                                    parameter.setValue(ValueToSet);
                                    logger.debug("setParamDefault: parameter Name = " + parameterName); //$NON-NLS-1$
                                    logger.debug("setParamDefault: ValueToSet = " + ValueToSet); //$NON-NLS-1$
                                }
                            } else {
                                if (ValueToSet != null) {
                                        parameter.setValue(ValueToSet);
                                        logger.debug("setParamDefault: parameter Name = " + parameterName); //$NON-NLS-1$
                                        logger.debug("setParamDefault: ValueToSet = " + ValueToSet); //$NON-NLS-1$
                                    }
                            } // end else
                        } // end if parameterName affected
                    } // end for
                } // end if section != null
            } // end for
        } 
        
        
        protected String getProjectId() {
            return projectId;
        }

        protected void setProjectId(String projectId) {
            this.projectId = projectId;
        }
        
        /**
         * Cached result of findMBeanObjectName; null before that call.
         */
        protected String getMBeanObjectName() {
            return mBeanObjectName;
        }

        /**
         * Asks the shared ObjectNameGenerator for this deployable's object name within the
         * deployment's parent project, and caches it for generateRarFile.
         */
        protected void findMBeanObjectName() throws RepositoryException,
                                                    CodeGenException {
            mBeanObjectName =
                    ObjectNameGenerator.getInstance().getObjectName(getProjectDeployment().getParentProject(),
                                                                    codeGen,
                                                                    getDeployable()); 

        }
    }
}
