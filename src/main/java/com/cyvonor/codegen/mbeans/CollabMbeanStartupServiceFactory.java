/*
 * Builds one CollabMBeanLoader per collaboration node that runs on a given integration server. It
 * gathers every connectivity map among the project's elements and keeps the processing nodes whose
 * definition type starts with "jce." and whose framework-assigned server is that server. For each
 * kept node it walks the node's links to derive inbound sources and object names. It then fills
 * the loader's config with project, environment, host and naming values. Any failure ends the
 * whole call, so no partial collection is returned.
 */
package com.cyvonor.codegen.mbeans;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.StartUpServiceFactory;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.CallerType;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.Connectable;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.util.naming.NameMap;
import com.cyvonor.util.naming.NameMapFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CollabMbeanStartupServiceFactory implements StartUpServiceFactory, Serializable {
    private static final String JCE_TYPE = "jce.";
    /**
     * Stored as the collaboration type of every config built here; distinct from InboundApp's
     * short "JCE" tag used for inbound sources.
     */
    private static final String JCE_Collab_Type = "JCE Collaboration";
    private static final String DELIMITER = "|";
    
    
    public Collection createStartUpServices(ProjectDeployment projDeployment, CodeGenFramework codegenFramework,
            IntegrationServer is) throws StartServiceException {
        Vector services = new Vector();
        
        try {
        	Project project = projDeployment.getParentProject();
            Collection jceNodes = getJCENodes(getConnectivityMap (project), is, codegenFramework);
            
            // One name map converts both the project name and each collaboration name, while the
            // unconverted originals are kept alongside in the config.
            NameMap javaNameMap = NameMapFactory.createInstance(3);
        	String unConvertedProjName = project.getName();
        	String projName = javaNameMap.resolveName(unConvertedProjName, 49);
        	String environmentName  = projDeployment.getEnvironment().getName();
        	String projectDeploymentName = projDeployment.getName();
            
           
            if(jceNodes != null && jceNodes.size() > 0 ) {
              Iterator it = jceNodes.iterator();
              while(it.hasNext()){
                // A fresh list per collaboration, so inbound entries never leak from one node's
                // config into the next.
                Vector inboundObjectNames = new Vector();
                 CollabMBeanLoader loader = new CollabMBeanLoader();
                 Deployable deployable = (Deployable)it.next();
                 // The application name is the namespace part of the node's deployed element name,
                 // while the module name below is the local part of a link's deployed name.
                 String applicationName = codegenFramework.getDeployedElementName(deployable).getNamespace();
                 String unConvertedCollabName = ((ProcessingNode)deployable).getName();
                 String collabName = javaNameMap.resolveName(unConvertedCollabName, 49);
                 String jmsSource = null;
                 Collection links = null;
        		links = ((ProcessingNode)deployable).getLinks();
        		String connectorType = null;
        		String moduleName = null;
        		Iterator iter = links.iterator();
        		while (iter.hasNext()) {
        			CMLink link = (CMLink) iter.next();
        			CMNode source = link.getSourceNode();
        			CMNode destination = link.getDestinationNode();
        			// Only links that end at this node count as inbound. When several do,
        			// jmsSource, moduleName and connectorType keep the values of the last matching
        			// link, while each one still adds its own InboundApp entry.
        			if (deployable.equals(destination)) {
        				jmsSource = source.getName();
        				moduleName = codegenFramework.getDeployedElementName(link).getLocalPart();
        				InboundApp inApp  = new InboundApp();
        				String inboundObjectName = null;
        				if(source instanceof ConnectorNode){
        					// Gives "JMS" for a topic or queue connectable and "NonJMS" otherwise.
        					connectorType = getConnectorType(source);
        					inApp.set(InboundApp.CollabTypeKey, InboundApp.CONNECTOR_Type);
        					inboundObjectName = ObjectNameGenerator.getInstance()
                                    .getObjectName(project, codegenFramework, link);                        			
        				}else if(source instanceof ProcessingNode){
        					ProcessingNode pcN = (ProcessingNode)source;
        					ProcessingDefinition pcndef = pcN.getProcessingDefinition();
        					String pctype = ((ProjectElement) pcndef).getProjectElementType();
        					CallerType procType = (CallerType) pcndef;
        					// Caller type is tested before the "ETL" prefix, so the ETL tag
        					// applies only when the caller type is neither 1 nor 0. Only the
        					// caller-type-1 branch names the object after the source node; every
        					// other branch uses the link.
        					if(procType.getCallerType() == 1){
        						inApp.set(InboundApp.CollabTypeKey, InboundApp.BP_Collab_Type);
        						inboundObjectName = ObjectNameGenerator.getInstance()
                                        .getObjectName(project, codegenFramework, (Deployable)source);							
        					}else if(procType.getCallerType() == 0){
        						inApp.set(InboundApp.CollabTypeKey, InboundApp.JCE_Collab_Type);
        						inboundObjectName = ObjectNameGenerator.getInstance()
                                        .getObjectName(project, codegenFramework, link);							
        					}else if(pctype.startsWith("ETL")){
        						inApp.set(InboundApp.CollabTypeKey, InboundApp.ETL_Collab_Type);
        						inboundObjectName = ObjectNameGenerator.getInstance()
                                        .getObjectName(project, codegenFramework, link);
        					}else{
        						inApp.set(InboundApp.CollabTypeKey, InboundApp.OTHER_Collab_Type);
        						inboundObjectName = ObjectNameGenerator.getInstance()
                                        .getObjectName(project, codegenFramework, link);
        					}							
        				}
        				inApp.set(InboundApp.ObjectNameKey, inboundObjectName);
        				inboundObjectNames.add(inApp);
        			}
        		}                 
                 // env and its iterator are not read again in this loop.
                 Collection env = projDeployment.getDeployedElements(deployable);
                 Iterator envIt = env.iterator();
                 String lh = is.getParentLogicalHost().getName();                                 
                 
                 loader.setName(CollabMBeanLoader.StartupServiceNamePrefix + "_" +collabName);
                 loader.setCodeGenFramework(codegenFramework);
                 // Must precede the setters below. setProjectDeployment writes the raw project and
                 // deployment names into the config, which setProjectName then replaces with the
                 // converted name.
                 loader.setProjectDeployment(projDeployment);                 
                 CollabMBeanConfig config = (CollabMBeanConfig)loader.getConfig();                 
                config.setProjectName(projName);
                 config.setApplicationName(applicationName);

                 config.setCollabName(collabName);
                 config.setConnectorType(connectorType);
                 config.setDeployable(deployable);
                 config.setDeploymentName(projectDeploymentName);
                 config.setEnvironment(environmentName);
                 config.setIsName(is.getName());
                 config.setJmsSource(jmsSource);
                 config.setLhName(lh);
                 config.setModuleName(moduleName);
                 config.setUnConvertedProjName(unConvertedProjName);
                 config.setUnConvertedCollabName(unConvertedCollabName);
                 // Every loader from this factory carries the same collaboration type, whatever
                 // its inbound sources are.
                 config.setCollaborationType(JCE_Collab_Type);
                 services.add(loader); 
                 // Setting these after adding the loader still takes effect, because the
                 // collection holds the same loader object whose config is being filled.
                 config.setInboundObjectNames(inboundObjectNames);
                 config.setProjectFullPath(getPathForProject(project));
                 
              }               
           }           
            return services;
        } catch (StartServiceException e) {
            // Already the declared type, so it is rethrown as is; every other exception is
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new StartServiceException("Exception occurred:", e);
        }
    }

    /**
     * Scans only the project's direct elements, returning an empty list when none is a
     * connectivity map.
     */
    private ArrayList getConnectivityMap(Project prj) throws RepositoryException {
        ArrayList conMaps = new ArrayList();
        Collection prjElements = prj.getProjectElements();
        Iterator it = prjElements.iterator();
        ConnectivityMap cm = null;
        while (it.hasNext()) {
            ProjectElement el = (ProjectElement) it.next();
            if (el instanceof ConnectivityMap) {
                cm = (ConnectivityMap) el;
                conMaps.add(cm);
            }
        }
        return conMaps;
    }

    
    private Collection getJCENodes(ArrayList cms, IntegrationServer is, CodeGenFramework frw) throws CodeGenException,
            RepositoryException {
        Vector vector = new Vector();
        Iterator cmIt = cms.iterator();
        while(cmIt.hasNext()){
          ConnectivityMap cm = (ConnectivityMap)cmIt.next();
          Collection allNodes = cm.getAllNodes();
          if(allNodes != null && allNodes.size() > 0) {
            Iterator it = allNodes.iterator();
            while(it.hasNext()){
                CMNode cmNode = (CMNode)it.next();
                if(cmNode instanceof ProcessingNode){
                    Deployable dep = (Deployable)cmNode;
    
                    // Compared by reference, so a node is kept only if the framework returns this
                    // same server instance.
                    if(frw.getIntegrationServer(dep) == is){
                        ProcessingDefinition pd = ((ProcessingNode)cmNode).getProcessingDefinition();
                        if(pd != null){
                            String type = ((ProjectElement) pd).getProjectElementType();                    
                            // The lowercasing makes the "jce." prefix match regardless of case;
                            // nodes without a processing definition are skipped.
                            if(type.toLowerCase().startsWith(JCE_TYPE)){
                                vector.add(cmNode);
                            }
                        }                
                    }                
                }                
            }
          }              
        }        
        return vector;
    }

	private String getConnectorType(CMNode node) throws RepositoryException {
		// The cast assumes a connector node; the only caller checks instanceof ConnectorNode
		// first.
		Connectable connectable =((ConnectorNode)node).getConnectable();
		if (connectable.getConnectivityMapElementType().equals("Topic.Connectable") || connectable.getConnectivityMapElementType().equals("Queue.Connectable")) {
			return "JMS";
		} else
			return "NonJMS";
	}
    
    /**
     * Joins ancestor names with "|" from the outermost down, ending with the project's own name.
     * For project C under B under root A, the loop prepends "B|" and then "A|", and the append
     * gives "A|B|C". A project without a parent yields just its name. The loop also stops if a
     * parent is the project itself.
     */
    public String getPathForProject(Project prj) throws RepositoryException{
        Project parent;
        String delimiterStr = DELIMITER;
        StringBuffer path = new StringBuffer();
        parent = prj.getParentProject();
        
        while(parent != null && parent != prj){
            path.insert(0, parent.getName() + delimiterStr);
            parent = parent.getParentProject();
            
        } 
        path.append(prj.getName());
        return path.toString();               
    }
}
