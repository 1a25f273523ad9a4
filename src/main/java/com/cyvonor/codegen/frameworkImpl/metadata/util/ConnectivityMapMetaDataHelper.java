/*
 * Builds a tree of metadata objects describing one project deployment: the chain of projects from
 * the root down to the deployment's own project, that project's connectivity maps with their nodes
 * and links, and an environment view that groups topics, queues and processing nodes under message
 * servers, integration servers and logical hosts, plus external systems. getMDMetaData and
 * getMDEnvironment are the entry points, and every other method feeds one of them. Deployed nodes,
 * and the server each one targets, are found in the deployment's project deployment elements.
 * Instance state is shared between calls: the project and environment are cached, six node lists
 * are filled together on first use, and name-keyed maps of host and server objects keep growing
 * across calls.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.util;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMLinkDestination;
import com.cyvonor.codegen.framework.metadata.MDCMLinkSource;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDConnectivityMap;
import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.MDExternalSystem;
import com.cyvonor.codegen.framework.metadata.MDInboundNode;
import com.cyvonor.codegen.framework.metadata.MDIntegrationServer;
import com.cyvonor.codegen.framework.metadata.MDLogicalHost;
import com.cyvonor.codegen.framework.metadata.MDMessageServer;
import com.cyvonor.codegen.framework.metadata.MDOutboundNode;
import com.cyvonor.codegen.framework.metadata.MDProcessingNode;
import com.cyvonor.codegen.framework.metadata.MDProject;
import com.cyvonor.codegen.framework.metadata.MDQueue;
import com.cyvonor.codegen.framework.metadata.MDTopic;
import com.cyvonor.codegen.framework.metadata.MDbpRepositoryObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.frameworkImpl.metadata.MDCMLinkDestinationImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDCMLinkImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDCMLinkSourceImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDCMNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDConnectivityMapImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDEMMetaDataImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDEnvironmentImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDExternalSystemImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDInboundNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDIntegrationServerImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDLogicalHostImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDMessageServerImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDOutboundNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDProcessingNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDProjectImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDQueueImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDTopicImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDbpRepositoryObjectImpl;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.factory.FormatException;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.logicalhost.repository.MessageServer;
import com.cyvonor.model.common.Configurable;
import com.cyvonor.model.common.Environment;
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
import com.cyvonor.model.common.externalsystem.ExternalSystem;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every metadata object this class creates is constructed with the same namespace URI and the
 * shared prefixUriMap, so all generated elements carry one namespace and one prefix.
 */
public class ConnectivityMapMetaDataHelper {
	static Logger logger = Logger.getLogger(ConnectivityMapMetaDataHelper.class.getName());
	/**
	 * The single source for the parent project, environment, deployment elements and cached
	 * connectivity maps that every lookup in this class reads.
	 */
	private com.cyvonor.deployment.repository.ProjectDeployment deployment = null;
	private com.cyvonor.repository.Repository repository = null;
	private CodeGenFramework codegenFramework = null;
	/**
	 * Maps the namespace URI to its prefix. It is filled once in the constructor and passed to
	 * every metadata object constructor.
	 */
	private HashMap prefixUriMap = new HashMap();
	/**
	 * Filled lazily by getProject and then reused, so all later calls in the same instance see the
	 * same project object.
	 */
	private com.cyvonor.model.common.Project project = null;
	/**
	 * Set by the constructor to the topmost ancestor of the deployment's parent project.
	 */
	private com.cyvonor.model.common.Project startProject = null;
	/**
	 * Filled lazily by getEnvironment. getMDEnvironment reads the deployment directly and does not
	 * use this cache.
	 */
	private com.cyvonor.model.common.Environment env = null;
	/**
	 * Overwritten by getConnectivityMaps with each map it examines, whether or not that map is
	 * deployed.
	 */
	private com.cyvonor.model.common.cme.ConnectivityMap cm = null;
	private ArrayList allcmNodes = null;
	/**
	 * These six lists stay null until one of the classifying getters runs. That getter then
	 * assigns all six in a single pass, so afterwards every getter returns its cached list and
	 * none of them is rebuilt.
	 */
	private ArrayList processingNodes = null;
	private ArrayList connectorNodes = null;
	private ArrayList topics = null;
	private ArrayList queues = null;
	private ArrayList ewayInbounds = null;
	private ArrayList ewayOutbounds = null;
	/**
	 * Names the sub-project element that makeMDProject removes when there is nothing to put in it.
	 * It has the same value as ProjectName.
	 */
	private static String SubProjectName = "Project";
	/**
	 * Element names that are passed as the first constructor argument of the matching metadata
	 * object.
	 */
	public final static String EMMetaDataName = "EMMetaData";
	public final static String EnvironmentName = "Environment";
	public final static String LogicalHostName = "LogicalHost";
	public final static String ExternalSystemsName = "ExternalSystem";
	public final static String IntegrationServerName = "IntegrationServer";
	public final static String ProcessingNodeName = "ProcessingNode";
	public final static String MessageServerName = "MessageServer";
	public final static String TopicName = "Topic";
	public final static String QueueName = "Queue";
	public final static String InboundNodeName = "InboundNode";
	public final static String OutboundNodeName = "OutboundNode";
	public final static String ProjectName = "Project";
	public final static String ConnectivityMapName = "ConnectivityMap";
	public final static String CMNodeName = "CMNode";
	public final static String bpRepositoryObjectName = "bpRepositoryObject";
	public final static String CMLinkName = "CMLink";
	public final static String SourceName = "Source";
	public final static String DestinationName = "Destination";
	public final static String CMUri = "http://www.seebeyond.com/ican/codegen/cm";
	public final static String CMUriPrefix = "cm";
	/**
	 * Separates project names in the paths built below, for example "Root|Child|Leaf".
	 */
	private final static String DELIMITER = "|";
	/**
	 * Name of the configuration parameter that getSubscriberName reads from a link's connector
	 * configuration.
	 */
	private final static String Durable_Subscriber_Name = "durable-subscriber-name";
	/**
	 * Name-keyed registries that persist across calls. Logical hosts are keyed by host name,
	 * message and integration servers by "host.server", and external systems by connectable name.
	 * A repeated call therefore reuses and extends the same objects instead of creating new ones.
	 */
	private HashMap logicalhosts = new HashMap();
	private HashMap externalSystems = new HashMap();
	private HashMap intergraionServers = new HashMap();
	private HashMap messageServers = new HashMap();
	private boolean start = true;
	private final static String STCMSMbeanObjectName = "com.sun.appserv:type=stcms-service,config=properties";

	/**
	 * Climbs from the deployment's parent project to the topmost project and stores it in
	 * startProject. If a RepositoryException occurs during the climb, it is printed and
	 * startProject keeps the last project reached, or null if the first lookup failed.
	 */
	public ConnectivityMapMetaDataHelper(
		com.cyvonor.deployment.repository.ProjectDeployment deployment,
		com.cyvonor.repository.Repository repository,
		CodeGenFramework fr) {
		this.deployment = deployment;
		this.repository = repository;
		this.codegenFramework = fr;
		try {
			startProject = deployment.getParentProject();
			while (startProject.getParentProject() != null) {
				startProject = startProject.getParentProject();
			}
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		// Registers the one prefix mapping that every metadata object built later relies on.
		prefixUriMap.put(CMUri, CMUriPrefix);
	}

	/**
	 * The project is cached only once it is non-null, so a null result is fetched again on the
	 * next call.
	 */
	public com.cyvonor.model.common.Project getProject() throws RepositoryException {
		if (this.project != null) {
			return this.project;
		}

		this.project = deployment.getParentProject();
		return this.project;
	}

	/**
	 * Gets "true" if prj is the parent project of the deployment.
	 */
	private boolean isThisProject(com.cyvonor.model.common.Project prj)
		throws RepositoryException {
		// Compares by object identity, not by name, so a different object that represents the same
		// project does not match.
		return (prj == getProject());
	}

	/**
	 * Gets "true" if prj is the current project or one of its ancestors.
	 * @param prj com.cyvonor.model.common.Project, group/child project
	 * @return boolean, true if prj is the current project or contains it.
	 * 
	 */
	private boolean isAncestor(com.cyvonor.model.common.Project prj)
		throws RepositoryException {
		// Searches depth-first through getSubProject and returns true when prj is the deployment's
		// project, or when that project is a descendant of prj, by identity. For example, with
		// root R, children A and B, and the deployment project under B, isAncestor(A) is false and
		// isAncestor(B) is true. The found flag ends the loop after a recursive hit.
		com.cyvonor.model.common.Project me = getProject();
		if (prj == me) {
			return true;
		}
		
		// getSubProject returns null rather than an empty array when prj has no sub-projects, so
		// this result must be null-checked.
		com.cyvonor.model.common.Project[] children = getSubProject(prj);
		boolean found = false;
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length && found == false; i++) {
				if (children[i] == me) {
					return true;
				}
				found = isAncestor(children[i]);
			}
		}

		return found;
	}

	/**
	 * Gets the direct children projects
	 * @param parent the parent project object, maybe project, group/child project
	 * @return com.cyvonor.model.common.Project[]
	 * 
	 */
	public com.cyvonor.model.common.Project[] getSubProject(com.cyvonor.model.common.Project parent)
		throws RepositoryException {
		// Collects the direct project elements that are themselves projects, keeping element
		// order. Deeper descendants are not included.
		ArrayList subPrjArray = new ArrayList();
		com.cyvonor.model.common.Project subPrj = null;
		com.cyvonor.model.common.Project[] subPrjs = null;

		Collection prjElements = parent.getProjectElements();
		Iterator it = prjElements.iterator();
		while (it.hasNext()) {
			ProjectElement el = (ProjectElement) it.next();
			if (el instanceof com.cyvonor.model.common.Project) {
				subPrj = (com.cyvonor.model.common.Project) el;
				//if subproject/group project 
				subPrjArray.add(subPrj);
			}
		}

		// The list is never null here. The size check is what makes the method return null, rather
		// than an empty array, when there are no sub-projects.
		if (subPrjArray != null && subPrjArray.size() > 0) {
			subPrjs = new com.cyvonor.model.common.Project[subPrjArray.size()];
			subPrjs = (com.cyvonor.model.common.Project[]) subPrjArray.toArray(subPrjs);
		}

		return subPrjs;
	}

	/**
	 * Gets true if node is a Topic
	 * @param cmNode CMNode,
	 * @return boolean
	 * 
	 */
	public boolean isTopic(CMNode cmNode) throws RepositoryException {
		// Matches on a case-insensitive substring of the connectable's project element type, so
		// any type containing "topic" counts. A node that is not a connector returns false.
		if (cmNode instanceof ConnectorNode) {
			Connectable connectable =
				((ConnectorNode) cmNode).getConnectable();
			if (((ProjectElement) connectable)
				.getProjectElementType()
				.toUpperCase()
				.indexOf("TOPIC")
				!= -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets true if node is a Queue
	 * @param cmNode CMNode,
	 * @return boolean
	 * 
	 */
	public boolean isQueue(CMNode cmNode) throws RepositoryException {
		// Uses the same substring rule with "QUEUE". A type containing both words would satisfy
		// both isQueue and isTopic.
		if (cmNode instanceof ConnectorNode) {
			Connectable connectable =
				((ConnectorNode) cmNode).getConnectable();
			if (((ProjectElement) connectable)
				.getProjectElementType()
				.toUpperCase()
				.indexOf("QUEUE")
				!= -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets MDProject array
	 * @param parent the parent project object
	 *        descendant level is arbitrary
	 * @return MDProject[]
	 * 
	 */
	public MDProject[] getMDProject(com.cyvonor.model.common.Project parent)
		throws RepositoryException, CodeGenException {
		// Builds entries only for the children that lie on the path to the deployment's project,
		// as decided by isAncestor, and drops their siblings. Together with makeMDProject, this
		// recursion yields a single chain from parent down to the deployment project. It returns
		// null when no child qualifies.
		MDProject[] mdProjects = null;
		ArrayList mdProjectArray = new ArrayList();

		com.cyvonor.model.common.Project[] subProjects = getSubProject(parent);
		com.cyvonor.model.common.Project prj = null;

		if (subProjects != null && subProjects.length > 0) {
			for (int i = 0; i < subProjects.length; i++) {
				prj = subProjects[i];
				if (isAncestor(prj)) {
					MDProject mdPrj = makeMDProject(prj);
					mdProjectArray.add(mdPrj);
				}
			}
		}

		if (mdProjectArray != null && mdProjectArray.size() > 0) {
			mdProjects = new MDProjectImpl[mdProjectArray.size()];
			mdProjects =(MDProject[]) mdProjectArray.toArray(mdProjects);
		}
		return mdProjects;
	}

	/**
	 * Gets MDProject object.
	 * @param prj the project object
	 *        descendant level is arbitrary
	 * @return MDProject
	 * 
	 */
	public MDProject makeMDProject(com.cyvonor.model.common.Project prj)
		throws RepositoryException, CodeGenException {
		// Works in one of two modes. For the deployment's own project, it fills the deployment
		// details and attaches connectivity maps, and it drops the sub-project element. For an
		// ancestor project, it sets only the name and path, drops the map element, and recurses
		// into the children that lead toward the deployment project.
		MDProject mdPrj =
			new MDProjectImpl(ProjectName, CMUri, prefixUriMap);
		boolean isMe = isThisProject(prj);

		if (isMe) {
			Environment env = getEnvironment();
			// With no environment, none of the name, deployment, environment, path, version or ear
			// name fields are set, but the connectivity maps are still attached below.
			if (env != null) {
				mdPrj.setName(prj.getName());
				mdPrj.setDeployment(this.deployment.getName());
				mdPrj.setEnvironment(env.getName());
				mdPrj.setProjectPath(getPathForProject(prj));
				// The version comes from the deployment object itself and is null when the
				// deployment is not Persistable.
				mdPrj.setVersion(getVersion(this.deployment));
				mdPrj.setEarName(
					codegenFramework.getEarFileNameForEM(this.deployment));
			}

			// The maps come from the deployment's own connectivity map collection, not from prj's
			// project elements.
			MDConnectivityMap[] mdcms = getMDConnectivityMaps(prj);
			if (mdcms != null) {
				mdPrj.setConnectivityMaps(mdcms);

			} else {
				((SaxElement) mdPrj).removeElement(ConnectivityMapName);
			}

			((SaxElement) mdPrj).removeElement(SubProjectName);

		} else {
			// An ancestor project carries only its name and path. The connectivity-map element is
			// removed from it, and only the deployment's project holds maps.
			mdPrj.setName(prj.getName());
			mdPrj.setProjectPath(getPathForProject(prj));

			((SaxElement) mdPrj).removeElement(ConnectivityMapName);

			com.cyvonor.codegen.framework.metadata.MDProject[] subProjects =
				getMDProject(prj);
			if (subProjects != null && subProjects.length > 0) {
				mdPrj.setSubProjects(subProjects);
			} else {
				((SaxElement) mdPrj).removeElement(SubProjectName);
			}
		}

		return mdPrj;
	}

	/**
	 * Gets Environment
	 * @return Environment 
	 * 
	 */
	public com.cyvonor.model.common.Environment getEnvironment() throws RepositoryException {
		// Cached once non-null, in the same way as getProject.
		if (this.env != null) {
			return env;
		}

		this.env = deployment.getEnvironment();
		return env;
	}

	/**
	 * Returns the version number only for a Persistable object that has version info. Any other
	 * object, or a missing version info, gives null.
	 */
	public String getVersion(Object obj) throws RepositoryException {
		String version = null;
		if (obj instanceof Persistable) {
			VersionInfo versioninfo = ((Persistable)obj).getVersionInfo();
			version = versioninfo == null ? null : versioninfo.getVersionNumber();
		}

		return version;
	}
	/**
	 * Gets Connectivity Maps
	 * @param prj Project
	 * @return ConnectivityMap[] 
	 * 
	 */
	public com.cyvonor.model.common.cme.ConnectivityMap[] getConnectivityMaps(com.cyvonor.model.common.Project prj)
		throws RepositoryException {
		// Returns an array holding at most one map: the first map among prj's elements that
		// checkDeployed accepts. It returns null when there is none.
		ConnectivityMap[] cmArray = null;
		ArrayList cms = new ArrayList();

		Collection prjElements = prj.getProjectElements();
		Iterator it = prjElements.iterator();
		while (it.hasNext()) {
			ProjectElement el = (ProjectElement) it.next();
			if (el instanceof com.cyvonor.model.common.cme.ConnectivityMap) {
				//need to check if is deployed to this sub env
				this.cm = (com.cyvonor.model.common.cme.ConnectivityMap) el;
				boolean cmDeployed = checkDeployed(cm);
				if (cmDeployed) {
					cms.add(cm);
					//only the first deployed map is taken
					break;
				}
			}
		}
		if (cms.size() > 0) {
			cmArray = new ConnectivityMap[cms.size()];
			cmArray = (ConnectivityMap[]) cms.toArray(cmArray);
		}

		return cmArray;
	}
	
	private boolean checkDeployed(ConnectivityMap cmap) throws RepositoryException {
		
		// A map counts as deployed only if every Deployable node in it appears, by identity, among
		// the deployment's elements. Non-Deployable nodes are skipped, and a map without any
		// Deployable node gives false.
		boolean found = false;
		// Example trace: with nodes [P, C], both Deployable, where only P has a matching element,
		// found becomes true for P, then false for C, and the loop breaks and returns false.
		// Because found carries over, non-Deployable nodes placed after a deployed one do not
		// change the result.
		Collection cmapNodes =  cmap.getAllNodes();
		Iterator it = cmapNodes.iterator();
		while (it.hasNext()) {
			CMNode node = (CMNode)it.next();
			//only deployable nodes are looked up in the deployment
			if (node instanceof Deployable) {
				// The element list is re-read and scanned for each Deployable node. The comparison
				// is by identity, not by name.
				Collection projectDeploymentlements =  deployment.getProjectDeploymentElements();
				if (projectDeploymentlements != null && projectDeploymentlements.size() > 0) {
					Iterator elIt = projectDeploymentlements.iterator();
					found = false;
					while (!found && elIt.hasNext()) {
						ProjectDeploymentElement el = (ProjectDeploymentElement) elIt.next();
						Deployable deployable = el.getDeployable();
						if (deployable == node) {
							found = true;
						}
					}
				}
			}
			
			if (node instanceof Deployable && !found) {
				break;
			}
		}
	
		return found;
	}
	
	public MDConnectivityMap[] getMDConnectivityMaps(com.cyvonor.model.common.Project prj)
		throws RepositoryException, CodeGenException {
		// Uses the deployment's cached map collection when it is non-empty. Otherwise it derives
		// the maps from the parent map of every deployed link or node, removes duplicates through
		// a HashSet, and stores them back with setCmaps so later calls reuse them. Because of the
		// HashSet, the derived maps come in no set order.
		Collection cmaps =  deployment.getCmaps();
		if (cmaps == null || cmaps.size() == 0) {
			Set cmapSet = new HashSet();
			Collection pds = deployment.getProjectDeploymentElements();
			if (pds != null && pds.size() > 0) {
				Iterator it = pds.iterator();
				while (it.hasNext()) {
					 ProjectDeploymentElement el = (ProjectDeploymentElement) it.next();
					 Deployable de = el.getDeployable();
					 if (de instanceof com.cyvonor.model.common.cme.CMLink) {
					   com.cyvonor.model.common.cme.ConnectivityMap cm = ((com.cyvonor.model.common.cme.CMLink)de).getParentConnectivityMap();
					   cmapSet.add(cm);
					 } else if (de instanceof com.cyvonor.model.common.cme.CMNode) {
					   com.cyvonor.model.common.cme.ConnectivityMap cm = ((com.cyvonor.model.common.cme.CMNode)de).getParentConnectivityMap();
					   cmapSet.add(cm);
					 }
				}
			}
			if (cmaps == null) {
				cmaps = new ArrayList();
			}
			// When getCmaps returned an empty collection, the derived maps are added into that
			// same collection object before it is stored back.
			cmaps.addAll(cmapSet);
			deployment.setCmaps(cmaps);
		}

		ConnectivityMap[] cms = new ConnectivityMap[cmaps.size()];
		cms = (ConnectivityMap[])cmaps.toArray(cms);

		MDConnectivityMap[] mdcms = null;
		if (cms != null && cms.length > 0) {
			mdcms = new MDConnectivityMap[cms.length];

			for (int i = 0; i < cms.length; i++) {
				
				ConnectivityMap cm = cms[i];
				
				MDConnectivityMap mdcm = null;
				
				// A null entry in the map collection leaves a null slot at the same index of the
				// result.
				if (cm != null) {
					mdcm = new MDConnectivityMapImpl(ConnectivityMapName, CMUri, prefixUriMap);
					mdcm.setName(cm.getName());
					// The SVG URI is cleared, and the SVG content is taken from the map itself two
					// steps below.
					mdcm.setSvgUri(null);
					
					mdcm.setVersion(getVersion(cm));
					// Orders the map's nodes by the link traversal in getMDCMNodes, not by their
					// order in the map.
					MDCMNode[] mdcmnodes = getMDCMNodes(cm);
					mdcm.setCmNodes(mdcmnodes);
					
					mdcm.setSVG(cm.getCMESVG());
				}
				
				mdcms[i] = mdcm;
			}
		}
		return mdcms;
	}

	/**
	 * Gets all CMNodes 
	 * @param prj Project
	 * @param list returned CMNode list
	 * 
	 */
	public void getAllCMNodes(
		com.cyvonor.model.common.Project prj,
		ArrayList list)
		throws RepositoryException {
		// Subprojects are searched once, whether or not prj itself has a deployed map;
		// getConnectivityMaps returns at most one.
		ConnectivityMap[] cms = getConnectivityMaps(prj);
		// Appends to the caller's list without removing duplicates. It covers the deployed map of
		// prj and of every sub-project at any depth, not only those on the path to the deployment
		// project.
		if (cms != null && cms.length > 0) {
			for (int j = 0; j < cms.length; j++) {
				ConnectivityMap cm = cms[j];
				if (cm != null) {
					list.addAll(cm.getAllNodes());
				}
			}
		}
		com.cyvonor.model.common.Project[] subProjects = getSubProject(prj);
		if (subProjects != null && subProjects.length > 0) {
			for (int i = 0; i < subProjects.length; i++) {
				getAllCMNodes(subProjects[i], list);
			}
		}

	}

	/**
	 * Gets all CMNodes
	 * @param cmMap ConnectivityMap 
	 * @param list returned CMNode list
	 * 
	 */
	public void getAllCMNodes(ConnectivityMap cmMap, ArrayList list)
		throws RepositoryException {
		// A null map leaves the list unchanged.
		if (cmMap != null) {
			list.addAll(cmMap.getAllNodes());
		}
	}

	/**
	 * Gets processing nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getProcessingNodes() throws RepositoryException {
		// One pass sorts every node under the deployment's project. Processing nodes are stored as
		// nodes, and every connector node goes into connectorNodes. Each connector's connectable
		// then goes to topics if its type contains "TOPIC", else to queues if it contains "QUEUE",
		// else to the inbound or outbound list according to isInbound. The other five getters
		// below run the identical pass and differ only in the list they return.
		if (processingNodes != null) {
			return processingNodes;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		connectorNodes = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();

		Collection allnodes = new ArrayList();
		// Starts from the deployment's project, not the root, so ancestor projects contribute no
		// nodes.
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}

		}

		return processingNodes;
	}

	/**
	 * Gets queue connector nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getQueues() throws RepositoryException {
		// Fills all six lists in the same way as getProcessingNodes, then returns the queue
		// connectables, which are connectables rather than nodes.
		if (queues != null) {
			return queues;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();
		connectorNodes = new ArrayList();

		Collection allnodes = new ArrayList();
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}

		}

		return queues;
	}

	/**
	 * Gets topic connector nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getTopics() throws RepositoryException {
		// Uses the same single pass. The topic test runs before the queue test, so a type
		// containing both words lands here.
		if (topics != null) {
			return topics;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();
		connectorNodes = new ArrayList();

		Collection allnodes = new ArrayList();
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}
		}

		return topics;
	}

	/**
	 * Gets eway inbound nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getEwayInbounds() throws RepositoryException {
		// Uses the same single pass. A connector that is neither a topic nor a queue lands here
		// when isInbound is true, which includes a connector with no links.
		if (ewayInbounds != null) {
			return ewayInbounds;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();
		connectorNodes = new ArrayList();

		Collection allnodes = new ArrayList();
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}

		}

		return ewayInbounds;
	}
	
	/**
	 * Gets eway outbound nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getEwayOutbounds() throws RepositoryException {
		// Uses the same single pass and holds the non-topic, non-queue connectables for which
		// isInbound returned false.
		if (ewayOutbounds != null) {
			return ewayOutbounds;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();
		connectorNodes = new ArrayList();

		Collection allnodes = new ArrayList();
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}

		}

		return ewayOutbounds;
	}	

	/**
	 * Gets connector nodes
	 * @return ArrayList
	 * 
	 */
	public ArrayList getConnectorNodes() throws RepositoryException {
		// Uses the same single pass. Unlike the topic, queue, inbound and outbound lists, this one
		// holds the connector nodes themselves, which getMDLogicalHosts and getMDExternalSystems
		// rely on when they cast to ConnectorNode.
		if (connectorNodes != null) {
			return connectorNodes;
		}

		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();
		connectorNodes = new ArrayList();

		Collection allnodes = new ArrayList();
		getAllCMNodes(getProject(), (ArrayList) allnodes);
		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable =
					((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable)
					.getProjectElementType()
					.toUpperCase()
					.indexOf("TOPIC")
					!= -1) {
					topics.add(connectable);
				} else if (
					((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf(
						"QUEUE")
						!= -1) {
					queues.add(connectable);
				} else {
					if (isInbound((ConnectorNode) cmNode)) {
						ewayInbounds.add(connectable);
					} else {
						ewayOutbounds.add(connectable);
					}
				}
			}

		}

		return connectorNodes;
	}

	/**
	 * Gets MDCMNode[]
	 * @return MDCMNode[]
	 * 
	 */
	public MDCMNode[] getMDCMNodes(ConnectivityMap cmMap)
		throws RepositoryException, CodeGenException {
		// Starts the traversal with an empty result list, no current node, and an empty visited
		// list.
		return getMDCMNodes(cmMap, new ArrayList(), null, new ArrayList());
	}

	/**
	 * Gets MDCMNode[]
	 * @param cmMap com.cyvonor.model.common.cme.ConnectivityMap
	 * @param allMDCMNodes ArrayList for returned MDCMNode
	 * @param node com.cyvonor.model.common.cme.CMNode
	 * @param processedList ArrayList
	 * @return MDCMNode[] array
	 * 
	 * recursively retrieves all of the MDCMNodes
	 */
	public MDCMNode[] getMDCMNodes(
		ConnectivityMap cmMap,
		ArrayList allMDCMNodes,
		CMNode node,
		ArrayList processedList)
		throws RepositoryException, CodeGenException {

		// When node is null, the method seeds the walk with the start nodes, then for each seed
		// appends its metadata and recurses through links in both directions, skipping nodes
		// already visited. The result is a depth-first pre-order. Example: for A→B→C, A is the
		// only start node, recursion reaches B and then C, and the result is [A, B, C]. A group of
		// nodes with no start node is reached only when the fallback below uses all nodes.
		ArrayList nextNodes = new ArrayList();
		if (node == null) {
			//get All nodes
			Collection allNodes = new ArrayList();
			// A null map means every deployed map under the deployment's project is gathered
			// instead.
			if (cmMap == null) {
				getAllCMNodes(getProject(), (ArrayList) allNodes);
			} else {
				getAllCMNodes(cmMap, (ArrayList) allNodes);
			}

			//get the start node
			if (allNodes != null && allNodes.size() > 0) {
				Iterator it = allNodes.iterator();
				while (it.hasNext()) {
					CMNode cmnode = (CMNode) it.next();
					if (isStartNode(cmnode)) {
						nextNodes.add(cmnode);
						// Start nodes are marked visited before any recursion, so a start node
						// that is later reached through a link is not listed twice.
						processedList.add(cmnode); //add start node into processed list
					}
				}

				// If every node is the destination of one of its own links, for example a pure
				// cycle, all nodes become seeds and are marked visited at once. Each one is then
				// listed exactly once, with no neighbor expansion.
				if (nextNodes == null || nextNodes.size() == 0) {
					nextNodes.addAll(allNodes);
					processedList.addAll(allNodes);
				}
			}
		} else {
			// Only neighbors not yet in processedList are returned, and getNextCNodes marks them
			// visited as it finds them.
			nextNodes = getNextCNodes(node, processedList);
		}

		if (nextNodes != null && nextNodes.size() > 0) {
			for (int i = 0; i < nextNodes.size(); i++) {
				CMNode next = (CMNode) nextNodes.get(i);
				MDCMNode nextNode = makeMDCMNode(next);
				allMDCMNodes.add(nextNode);
				getMDCMNodes(cmMap, allMDCMNodes, next, processedList);
			}
		}
		// Every recursion level builds an array from the shared list, but only the outermost
		// call's array is used by callers.
		MDCMNode[] allMDCMNodesArray = new MDCMNode[allMDCMNodes.size()];
		allMDCMNodesArray = (MDCMNode[]) allMDCMNodes.toArray(allMDCMNodesArray);

		return allMDCMNodesArray;
	}

	/**
	 * Gets true if node is a start node of CMNodes
	 * @param CMNode cmnode
	 * @return boolean, true if node is the start node
	 * 
	 */
	public boolean isStartNode(com.cyvonor.model.common.cme.CMNode cmnode)
		throws RepositoryException {
		// Returns true when none of the node's links has a destination whose name equals this
		// node's name. For a link A→B, B is therefore not a start node. Because the comparison is
		// by name, a node with no links counts as a start node.
		Collection links = cmnode.getLinks();
		boolean result = true;

		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				com.cyvonor.model.common.cme.CMLink link = (CMLink) it.next();
				if (link.getDestinationNode().getName().equals(cmnode.getName())) {
					result = false;
					break;
				}
			}
		}

		return result;

	}

	/**
	 * Gets next CMNodes an input CMNode
	 * @param CMNode cmnode, current node
	 * @param Collection nodelist, processed node list
	 * @return ArrayList new CMNodes
	 * 
	 */
	public ArrayList getNextCNodes(CMNode cmnode, Collection nodelist) throws RepositoryException {
		// Follows each link in whichever direction leads away from cmnode and adds the node at the
		// other end, if it has not been visited, to both the result and nodelist. The caller's
		// collection is mutated, and a link that neither starts nor ends at cmnode is ignored.
		ArrayList nextNodes = new ArrayList();

		Collection links = cmnode.getLinks();
		//find neighbor nodes
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink) it.next();
				if (link.getSourceNode() == cmnode) {
					CMNode nextNode = link.getDestinationNode();
					if (!inList(nextNode, nodelist)) {
						//node not accessed yet
						nextNodes.add(nextNode);
						nodelist.add(nextNode);
					}
				} else if (link.getDestinationNode() == cmnode) {
					CMNode previousNode = link.getSourceNode();
					if (!inList(previousNode, nodelist)) {
						//node not accessed yet
						nextNodes.add(previousNode);
						nodelist.add(previousNode);
					}
				}
			}
		}

		return nextNodes;
	}

	/**
	 * A linear identity search, so each membership check costs time proportional to the number of
	 * visited nodes.
	 */
	private boolean inList(CMNode cmNode, Collection nodes) {
		if (nodes == null || nodes.size() == 0) {
			return false;
		}

		Iterator it = nodes.iterator();
		while (it.hasNext()) {
			CMNode node = (CMNode) it.next();
			if (node == cmNode) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets MDCMNode
	 * @param cmNode com.cyvonor.model.common.cme.CMNode
	 * @return MDCMNode
	 * 
	 */
	public MDCMNode makeMDCMNode(com.cyvonor.model.common.cme.CMNode cmNode) throws RepositoryException, CodeGenException {
		// The object name comes from ObjectNameGenerator through the Deployable overload for
		// processing nodes and other deployables, and through the ConnectorNode overload for
		// connectors that are not Deployable. Any other node gets no object name.
		MDCMNode mdcmNode =
			new MDCMNodeImpl(CMNodeName, CMUri, prefixUriMap);

		mdcmNode.setName(cmNode.getName());
		mdcmNode.setVersion(getVersion(cmNode));
		mdcmNode.setType(getMDCMNodeType(cmNode));

		mdcmNode.setType(getMDCMNodeType(cmNode));
		if (cmNode instanceof com.cyvonor.model.common.cme.ProcessingNode) {
			((com.cyvonor.model.common.cme.ProcessingNode) cmNode).getProcessingDefinition();

			mdcmNode.setObjectName(
				ObjectNameGenerator.getInstance().getObjectName(
					getProject(),
					codegenFramework,
					(com.cyvonor.model.common.cme.Deployable) cmNode));

		} else if (cmNode instanceof com.cyvonor.model.common.cme.Deployable) {
			mdcmNode.setObjectName(
				ObjectNameGenerator.getInstance().getObjectName(
					getProject(),
					codegenFramework,
					(com.cyvonor.model.common.cme.Deployable) cmNode));

		} else if (cmNode instanceof com.cyvonor.model.common.cme.ConnectorNode) {
			mdcmNode.setObjectName(
				ObjectNameGenerator.getInstance().getObjectName(
					getProject(),
					codegenFramework,
					(com.cyvonor.model.common.cme.ConnectorNode) cmNode));

		}

		//add cmLinks
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			ArrayList allLinks = new ArrayList();
			ArrayList sourceLinks = new ArrayList();
			ArrayList destinationLinks = new ArrayList();

			while (it.hasNext()) {
				MDCMLink mdcmLink = null;
				CMLink link = (CMLink) it.next();
				if (link.getSourceNode() == cmNode) {
					mdcmLink = makeDestinationMDCMLink(link);
					sourceLinks.add(mdcmLink);
				} else if (link.getDestinationNode() == cmNode) {
					mdcmLink = makeSourceMDCMLink(link);
					destinationLinks.add(mdcmLink);
				}
			}
			// Concatenating the two lists fixes the order: links where this node is the source
			// come first, then links where it is the destination.
			if (sourceLinks.size() > 0) {
				allLinks.addAll((Collection)sourceLinks);
			}
			if (destinationLinks.size() > 0) {
				allLinks.addAll((Collection)destinationLinks);
			}
			MDCMLink[] alllinkArray = new MDCMLink[allLinks.size()];
			alllinkArray = (MDCMLink[]) allLinks.toArray(alllinkArray);
			mdcmNode.setCmLinks(alllinkArray);

		}
		return mdcmNode;

	}

	/**
	 * Gets source MDCMLink
	 * @param cmlink com.cyvonor.model.common.cme.CMLink cmLink
	 * @return MDCMLink
	 * 
	 */
	public MDCMLink makeSourceMDCMLink(com.cyvonor.model.common.cme.CMLink cmlink)
		throws CodeGenException, RepositoryException {
		// Describes a link as seen from its destination node. The source element is named after
		// the connectable for a connector node, or after the node itself otherwise, and it carries
		// the source node's type. The object name is set only when isMonitable accepts the link.
		MDCMLink mdcmlink = new MDCMLinkImpl(CMLinkName, CMUri, prefixUriMap);

		mdcmlink.setName(cmlink.getName());
		mdcmlink.setVersion(getVersion(cmlink));

		MDCMLinkSource mdsource =
			new MDCMLinkSourceImpl(SourceName, CMUri, prefixUriMap);

		//set subscriber name
		CMNode cmNode = cmlink.getSourceNode();
		String type = getMDCMNodeType(cmNode);

		// When the source node's type contains "QUEUE" or "TOPIC" in any case, the durable
		// subscriber name is parsed from the link's connector configuration. getSubscriberName
		// throws RepositoryException when that configuration is missing or malformed.
		if (type.toUpperCase().indexOf("QUEUE") != -1
			|| type.toUpperCase().indexOf("TOPIC") != -1) {
			//set subscriber-name
			Configurable configurable =
				cmlink.getConnectorConfiguration();
			mdsource.setDurableSubscriberName(getSubscriberName(configurable));

		}
		CMNode cmDestNode = cmlink.getDestinationNode();
		if (cmDestNode != null) {
			// For example, a destination node of type "T" gives the link type "T.LINK". Without a
			// destination node, the link type stays unset.
			mdcmlink.setType(getMDCMNodeType(cmDestNode) + ".LINK");
		}
		
		// Set source type and name
		if (cmNode instanceof ConnectorNode) {
			String sourceName = ((ConnectorNode)cmNode).getConnectable().getName();
			mdsource.setName(sourceName);
		} else {
			mdsource.setName(cmNode.getName());	
		}
		mdsource.setType(type); 
		mdcmlink.setSource(mdsource);

		if (isMonitable(cmlink)) {
			mdcmlink.setObjectName(
				ObjectNameGenerator.getInstance().getObjectName(
					getProject(),
					codegenFramework,
					cmlink));
		}

		return mdcmlink;

	}

	/**
	 * Gets destination MDCMLink
	 * @param cmlink cmlink com.cyvonor.model.common.cme.CMLink
	 * @return MDCMLink
	 * 
	 */
	public MDCMLink makeDestinationMDCMLink(com.cyvonor.model.common.cme.CMLink cmlink)
		throws RepositoryException, CodeGenException {
		// Mirrors makeSourceMDCMLink for an outgoing link. The destination element is named and
		// typed from the destination node, using the connectable's name for a connector, and no
		// subscriber name is looked up.
		MDCMLink mdcmlink = new MDCMLinkImpl(CMLinkName, CMUri, prefixUriMap);

		mdcmlink.setName(cmlink.getName());
		mdcmlink.setVersion(getVersion(cmlink));

		MDCMLinkDestination mddest =
			new MDCMLinkDestinationImpl(DestinationName, CMUri, prefixUriMap);

		String type = null;
		CMNode cmNode = cmlink.getDestinationNode();
		

		if (cmNode != null) {
			type = getMDCMNodeType(cmNode);
			mdcmlink.setType(type + ".LINK");
		}

		//set type and name
		type = getMDCMNodeType(cmNode);
		if (cmNode instanceof ConnectorNode) {
			String destinatName = ((ConnectorNode)cmNode).getConnectable().getName();
			mddest.setName(destinatName);
			
		} else {
			mddest.setName(cmNode.getName());
		}
		mddest.setType(type);

		mdcmlink.setDestination(mddest);

		if (isMonitable(cmlink)) {
			mdcmlink.setObjectName(
				ObjectNameGenerator.getInstance().getObjectName(
					getProject(),
					codegenFramework,
					cmlink));
		}
		return mdcmlink;

	}

	/**
	 * Gets MDbpRepositoryObject
	 * @param bpObj com.cyvonor.model.common.cme.ProcessingDefinition
	 * @return MDbpRepositoryObject
	 * 
	 */
	public MDbpRepositoryObject makeBPRepObject(com.cyvonor.model.common.cme.ProcessingDefinition bpObj)
		throws RepositoryException {
		// Copies the name, version and OID of a processing definition into a metadata object.
		MDbpRepositoryObject mdbpObj =
			new MDbpRepositoryObjectImpl(
				bpRepositoryObjectName,
				CMUri,
				prefixUriMap);
		
		mdbpObj.setName(bpObj.getName());
		mdbpObj.setVersion(getVersion(bpObj));
		mdbpObj.setOID(bpObj.getOID());
		return mdbpObj;

	}

	/**
	 * Returns the element type of the processing definition for a processing node, or null when it
	 * has no definition. For a connector it returns the connectable's element type, and for any
	 * other node it returns null.
	 */
	public String getMDCMNodeType(CMNode cmNode) throws RepositoryException {
		String type = null;
		if (cmNode instanceof ProcessingNode) {
			ProcessingDefinition pd =
				((ProcessingNode) cmNode).getProcessingDefinition();
			if (pd != null) {
				type = ((ProjectElement) pd).getProjectElementType();
			}
		} else if (cmNode instanceof ConnectorNode) {
			Connectable connectable =
				((ConnectorNode) cmNode).getConnectable();
			type = ((ProjectElement) connectable).getProjectElementType();
		}
		return type;
	}

	/**
	 * Gets true if link is a Monitable node
	 * @param link com.cyvonor.model.common.cme.CMLink
	 * @return boolean
	 * 
	 */
	public boolean isMonitable(com.cyvonor.model.common.cme.CMLink link) throws RepositoryException {
		// A link qualifies only when it is itself Deployable and has a connector node at its
		// source, its destination, or both.
		CMNode source = link.getSourceNode();
		CMNode destination = link.getDestinationNode();
		if (link instanceof com.cyvonor.model.common.cme.Deployable
			&& (((source != null && source instanceof ConnectorNode)
				|| (destination != null && destination instanceof ConnectorNode)))) {
			return true;
		}
		return false;
	}

	/**
	 * Gets true if node is inbound
	 * @param connector com.cyvonor.model.common.cme.ConnectorNode
	 * @return boolean
	 * 
	 */
	public boolean isInbound(ConnectorNode connector) throws RepositoryException {
		// Returns true as soon as one link runs from this connector to a processing node. A
		// connector that only receives links, or only feeds other connectors, gives false.
		boolean result = false;
		Collection links = connector.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink)it.next();
				CMNode source = link.getSourceNode();
				CMNode destination = link.getDestinationNode();
				if (source == connector && destination instanceof ProcessingNode) {
					result = true;
					break;
				}
			}
		} else {
			// a connector without links is treated as inbound
			result = true;
		}
		return result;
	}

	
	/**
	 * Gets durable subscriber name from a configurable object
	 * @param config com.cyvonor.model.common.Configurable
	 * @return String
	 * 
	 */
	private String getSubscriberName(Configurable config)
		throws RepositoryException {

		// Reads the configuration instance and its template as UTF-8 bytes, lets Factory combine
		// them into an IConfiguration, and returns the durable subscriber parameter's value. It
		// returns null when that parameter is absent.
		String cfgInstanceStr = config.getConfigurationData();
		logger.debug(">>>>cfgInstanceStr:"+cfgInstanceStr);
		byte[] cfgInstance = null;
		try {
			cfgInstance = config.getConfigurationData().getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		if (cfgInstance == null) {
			logger.error("Message Service configuration data not found");
			throw new RepositoryException(
				"Message Service configuration data not found");
		}
		byte[] cfgTemplate = null;
		try {
			cfgTemplate = config.getConfigurationTemplateContent().getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		if (cfgTemplate == null) {
			logger.error(
				"Message Service configuration template not found");
			throw new RepositoryException(
				"Message Service configuration template not found");
		}
		IConfiguration iCfg = null;
		try {
			// A FormatException is rethrown as RepositoryException carrying only its message, so
			// the original stack trace is not kept.
			iCfg = new Factory().getConfiguration(cfgTemplate, cfgInstance);
		} catch (FormatException e) {
			throw new RepositoryException(e.getMessage());
		}

		IParameter param = iCfg.getParameter(Durable_Subscriber_Name);
		return param == null
			? null
			: (String) param.getValue();

	}

	/**
	 * Gets projectElement path from root project
	 * @param obj ProjectElement
	 * @return String
	 * 
	 */
	public String getPathForProjectElement(ProjectElement obj)
		throws RepositoryException {

		// Example: for element X in project C, under B, under root A, the path starts as "C",
		// becomes "B|C" and then "A|B|C", and finally "A|B|C|X". The element must have a parent
		// project.
		com.cyvonor.model.common.Project parent = obj.getParentProject();
		StringBuffer path = new StringBuffer(parent.getName());
		parent = parent.getParentProject();
		while (parent != null) {
			path.insert(0, parent.getName() + DELIMITER);
			parent = parent.getParentProject();
		}
		path.append(DELIMITER + obj.getName());
		logger.debug("getPathFromProject: " + path.toString());
		return path.toString();
	}

	/**
	 * Gets project path from a Project obj
	 * @param Project prj, prj maybe root project or group/child project
	 * @return String
	 * 
	 */
	public String getPathForProject(com.cyvonor.model.common.Project prj) throws RepositoryException {

		// Example: for C, under B, under A, the loop builds "B|" and then "A|B|", and appending
		// "C" gives "A|B|C". A root project yields just its own name. The loop stops if climbing
		// returns to prj itself.
		StringBuffer path = new StringBuffer();
		com.cyvonor.model.common.Project parent = prj.getParentProject();
		
		while (parent != null) {
			if (parent == prj) 
				break;
			path.insert(0, parent.getName() + DELIMITER);
			parent = parent.getParentProject();
		}
		path.append(prj.getName());

		logger.debug("getPathFromProject: " + path.toString());
		return path.toString();
	}

	/**
	 * Gets root project from a prj
	 * @param Project prj, prj maybe root project or group/child project
	 * @return Project
	 * 
	 */
	private com.cyvonor.model.common.Project getRootProject(com.cyvonor.model.common.Project prj) throws RepositoryException {
		// Climbs parent links until none is left and returns the last project reached. A null prj
		// returns null.
		com.cyvonor.model.common.Project parent = prj;
		com.cyvonor.model.common.Project root = parent;
		
		while (parent != null) {
			root = parent;
			parent = parent.getParentProject();
			
		}

		return root;
	}
	
	/**
	 * Gets MDLogicalHost[] object
	 * @return MDLogicalHost[]
	 * 
	 */
	public MDLogicalHost[] getMDLogicalHosts() throws RepositoryException {
		// For each topic or queue connector, resolves a message server through its first link's
		// deployment target, gets or creates the host and server objects, and attaches the topic
		// or queue to them. Processing nodes are handled in the same way through their integration
		// server. A node whose server is not found is skipped.
		ArrayList allConnectorNodes = getConnectorNodes();
		if (allConnectorNodes != null && allConnectorNodes.size() > 0) {
			Iterator it =allConnectorNodes.iterator();
			while (it.hasNext()) {
				ConnectorNode cn = (ConnectorNode) it.next();
				Connectable connectable = cn.getConnectable();
				Collection links = cn.getLinks();

				MessageServer msv = null;

				// The topic test comes first, so a type containing both "TOPIC" and "QUEUE" is
				// treated as a topic.
				if (getMDCMNodeType(cn).toUpperCase().indexOf("TOPIC")
					!= -1) {
					// The topic object is built before the server lookup and is simply dropped
					// when no server is found.
					MDTopic mdtopic = makeMDTopic(connectable);
					// Only the first link in iteration order is used to find the server. The
					// link's name, not its identity, is matched against the deployment elements.
					msv = getMessageServer(links);
					if (msv != null) {
						com.cyvonor.logicalhost.repository.LogicalHost lh =
							msv.getParentLogicalHost();

						MDLogicalHost mdLh =
							getMDLogicalHost(lh.getName());
						if (mdLh == null) {
							mdLh = makeMDLogicalHost(lh);
							logicalhosts.put(lh.getName(), mdLh);
						}

						// The key joins host and server names, for example "LH1.MS1", so servers
						// with the same name on different hosts stay separate.
						String mdMesgKey = lh.getName() + "." + msv.getName();
						MDMessageServer mdsv =
							getMDMessageServer(mdMesgKey);
						if (mdsv == null) {
							mdsv = makeMDMessageServer(msv);
							messageServers.put(mdMesgKey, mdsv);
						}

						addTopic(mdsv, mdtopic);
						// addMessageServer skips a server already present by name, so attaching it
						// again on every connector is harmless.
						addMessageServer(mdLh, mdsv);

					}
				} else if (
					getMDCMNodeType(cn).toUpperCase().indexOf("QUEUE")
						!= -1) {

					MDQueue mdqueue = makeMDQueue(connectable);
					msv = getMessageServer(links);
					if (msv != null) {
						com.cyvonor.logicalhost.repository.LogicalHost lh =
							msv.getParentLogicalHost();

						MDLogicalHost mdLh =
							getMDLogicalHost(lh.getName());
						if (mdLh == null) {
							mdLh = makeMDLogicalHost(lh);
							logicalhosts.put(lh.getName(), mdLh);
						}

						String mdMesgKey = lh.getName() + "." + msv.getName();
						MDMessageServer mdsv =
							getMDMessageServer(mdMesgKey);
						if (mdsv == null) {
							mdsv = makeMDMessageServer(msv);
							messageServers.put(mdMesgKey, mdsv);
						}
						addQueue(mdsv, mdqueue);
						addMessageServer(mdLh, mdsv);

					}

				}

				

			}

		}

		ArrayList allProcessingNodes = getProcessingNodes();
		if (allProcessingNodes != null && allProcessingNodes.size() > 0) {
			Iterator it =allProcessingNodes.iterator();
			while (it.hasNext()) {
				ProcessingNode prc = (ProcessingNode) it.next();

				IntegrationServer is = null;
				MDProcessingNode mdproc = makeMDProcessingNode(prc);
				is = getIntegrationServer(prc);
				if (is != null) {
					com.cyvonor.logicalhost.repository.LogicalHost lh =
						is.getParentLogicalHost();
					MDLogicalHost mdLh = getMDLogicalHost(lh.getName());
					if (mdLh == null) {
						mdLh = makeMDLogicalHost(lh);
						logicalhosts.put(lh.getName(), mdLh);
					}
					String mdIsKey = lh.getName() + "." + is.getName();
					MDIntegrationServer mdis = getMDIntegrationServer(mdIsKey);
					if (mdis == null) {
						mdis = makeMDIntegrationServer(is);
						intergraionServers.put(mdIsKey, mdis);
					}
					addProcessingNode(mdis, mdproc);
					addIntegrationServer(mdLh, mdis);
				}
			}
		}

		MDLogicalHost[] logicalHostsArray = null;
		// The array follows HashMap iteration order, which is unspecified. It also includes hosts
		// registered by earlier calls on this instance. The result is null when no host exists.
		if (this.logicalhosts != null && this.logicalhosts.size() > 0) {
			logicalHostsArray =
				new MDLogicalHost[this.logicalhosts.size()];
			Collection lhs = this.logicalhosts.values();
			Iterator lhsIt = lhs.iterator();
			int i = 0;
			while (lhsIt.hasNext()) {
				MDLogicalHost mdl = (MDLogicalHost) lhsIt.next();
				logicalHostsArray[i] = mdl;
				i++;
			}
		}

		return logicalHostsArray;

	}

	/**
	 * Gets MDExternatSystem[] object
	 * @return MDExternatSystem[]
	 * 
	 */
	public MDExternalSystem[] getMDExternalSystems() throws RepositoryException {
		// Selects connectors whose type contains "ExternalApplication", matched case-sensitively,
		// unlike the topic and queue tests. The system map is keyed by connectable name, so a
		// later connector with the same name replaces the earlier entry. The result is null when
		// the map is empty.
		ArrayList allConnectorNodes = getConnectorNodes();
		if (allConnectorNodes != null && allConnectorNodes.size() > 0) {
			Iterator it =allConnectorNodes.iterator();
			while (it.hasNext()) {
				ConnectorNode cn = (ConnectorNode) it.next();
				Connectable connectable = cn.getConnectable();
				Collection links = cn.getLinks();

				com.cyvonor.model.common.externalsystem.ExternalSystem msv = null;
				if (getMDCMNodeType(cn).indexOf("ExternalApplication")
					!= -1) {
						MDExternalSystem mdExternalSystem = makeMDExternalSystem(cn);
						
						externalSystems.put(connectable.getName(), mdExternalSystem);
				}
			}

		}
		
		MDExternalSystem[] externalSystemArray = null;
		if (this.externalSystems != null && this.externalSystems.size() > 0) {
			externalSystemArray =
				new MDExternalSystem[this.externalSystems.size()];
				Collection ess = this.externalSystems.values();
			Iterator essIt = ess.iterator();
			int i = 0;
			while (essIt.hasNext()) {
				MDExternalSystem mdl = (MDExternalSystem) essIt.next();
				externalSystemArray[i] = mdl;
				i++;
			}
		}

		return externalSystemArray;

	}	

	/**
	 * Fills the name, version and application type name, then lists the nodes that feed this
	 * connector as inbound and the nodes it feeds as outbound. Each list's element is removed when
	 * the list is empty.
	 */
	public MDExternalSystem makeMDExternalSystem(ConnectorNode node) throws RepositoryException {
		MDExternalSystem ext = new MDExternalSystemImpl(ExternalSystemsName,
				CMUri, prefixUriMap);
		Connectable connectable = node.getConnectable();
		// The cast depends on the caller's type-string check. A connectable of another class would
		// throw ClassCastException.
		ExternalApplication app = (ExternalApplication)node.getConnectable();
		ext.setName(app.getName());
		ext.setVersion(getVersion(app));
		ext.setType(app.getExternalApplicationType().getName());
		
		MDInboundNode[] inbounds = getInboundNodes(node);
		if (inbounds != null && inbounds.length > 0) {
			ext.setInboundNodes(inbounds);
		} else {
			((SaxElement) ext).removeElement(InboundNodeName);
		}
		MDOutboundNode[] outbounds = getOutboundNodes(node);
		if (outbounds != null && outbounds.length > 0) {
			ext.setOutboundNodes(outbounds);
		} else {
			((SaxElement) ext).removeElement(OutboundNodeName);
		}

		return ext;
	}

	/**
	 * Collects the sources of links that end at this connector. It returns null both when the
	 * connector has no links and when none of its links is incoming.
	 */
	public MDInboundNode[] getInboundNodes(ConnectorNode cmNode) throws RepositoryException {
		MDInboundNode[] inbounds = null;
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			ArrayList inboundNodes = new ArrayList();
			while (it.hasNext()) {
				MDInboundNode inboundNode = null;
				CMLink link = (CMLink) it.next();
				if (link.getDestinationNode() == cmNode) {
					inboundNode = makeMDInboundNode(link.getSourceNode());
					inboundNodes.add(inboundNode);
				}
			}
			if (inboundNodes.size() > 0) {
				inbounds = new MDInboundNode[inboundNodes.size()];
				inbounds = (MDInboundNode[]) inboundNodes.toArray(inbounds);
			}
		}
		return inbounds;
	}
	
	/**
	 * Mirrors getInboundNodes: collects the destinations of links that start at this connector, or
	 * returns null when there are none.
	 */
	public MDOutboundNode[] getOutboundNodes(ConnectorNode cmNode) throws RepositoryException {
		MDOutboundNode[] outbounds = null;
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			ArrayList outboundNodes = new ArrayList();
			while (it.hasNext()) {
				MDOutboundNode outboundNode = null;
				CMLink link = (CMLink) it.next();
				if (link.getSourceNode() == cmNode) {
					outboundNode = makeMDOutboundNode(link.getDestinationNode());
					outboundNodes.add(outboundNode);
				}
			}
			if (outboundNodes.size() > 0) {
				outbounds = new MDOutboundNode[outboundNodes.size()];
				outbounds = (MDOutboundNode[]) outboundNodes.toArray(outbounds);
			}
		}
		return outbounds;
	}	
	
	/**
	 * Records only the node's name and version.
	 */
	public MDInboundNode makeMDInboundNode(CMNode cmNode) throws RepositoryException {
		MDInboundNode inbound = new MDInboundNodeImpl(InboundNodeName,
				CMUri, prefixUriMap);
		inbound.setName(cmNode.getName());
		inbound.setVersion(getVersion(cmNode));
		return inbound;
	}

	/**
	 * Records only the node's name and version.
	 */
	public MDOutboundNode makeMDOutboundNode(CMNode cmNode) throws RepositoryException {
		MDOutboundNode outbound = new MDOutboundNodeImpl(OutboundNodeName,
				CMUri, prefixUriMap);
		outbound.setName(cmNode.getName());
		outbound.setVersion(getVersion(cmNode));
		return outbound;
	}		
	
	/**
	 * Gets MDTopic
	 * @param topic com.cyvonor.model.common.cme.Connectable
	 * @return MDTopic
	 * 
	 */
	public MDTopic makeMDTopic(Connectable topic) throws RepositoryException {
		// Builds the topic from the connectable's name and version. It is attached to a message
		// server later by addTopic.
		MDTopic mdtopic =  new MDTopicImpl(TopicName, CMUri, prefixUriMap);
		mdtopic.setName(topic.getName());
		mdtopic.setVersion(getVersion(topic));		
		
		return mdtopic;
	}

	/**
	 * Gets MDQueue
	 * @param queue com.cyvonor.model.common.cme.Connectable
	 * @return MDQueue
	 * 
	 */
	public MDQueue makeMDQueue(Connectable queue) throws RepositoryException {
		// Builds the queue from the connectable's name and version. It is attached to a message
		// server later by addQueue.
		MDQueue mdqueue = new MDQueueImpl(QueueName, CMUri, prefixUriMap);
		mdqueue.setName(queue.getName());
		mdqueue.setVersion(getVersion(queue));		
		
		return mdqueue;
	}

	/**
	 * Gets MessageServer from the first of the links
	 * @param links Collection of CMLink
	 * @return com.cyvonor.logicalhost.repository.MessageServer
	 * 
	 */
	public MessageServer getMessageServer(Collection links) throws RepositoryException {
		// Consults only the first link in iteration order and returns null when the collection is
		// null or empty.
		MessageServer ms = null;
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink) it.next();
				ms = getMessageServer(link);
				break;

			}
		}
		return ms;
	}

	/**
	 * Gets MessageServer from a cmlink
	 * @param link com.cyvonor.model.common.cme.CMLink
	 * @return MessageServer
	 * 
	 */
	public MessageServer getMessageServer(
		com.cyvonor.model.common.cme.CMLink link)
		throws RepositoryException {
		// Matches a deployment element whose deployable has the same name as the link and stops at
		// the first match. The element's target is cast to MessageServer, so a target of another
		// class would throw ClassCastException.
		MessageServer ms = null;
		boolean found = false;
		Collection projectDeploymentlements =
			deployment.getProjectDeploymentElements();
		if (projectDeploymentlements != null
			&& projectDeploymentlements.size() > 0) {
			Iterator elIt = projectDeploymentlements.iterator();
			found = false;
			while (!found && elIt.hasNext()) {
				ProjectDeploymentElement el =
					(ProjectDeploymentElement) elIt.next();
				Deployable deployable = el.getDeployable();
				if (deployable != null
					&& deployable.getName().equals(link.getName())) {
					found = true;
					ms = (MessageServer) el.getTargetEnvironmentElement();

				}
			}
		}
		return ms;
	}
	
	/**
	 * Uses the same name match as getMessageServer and returns the deployable of the first
	 * matching element, or null when none matches.
	 */
	public Deployable getDeployableFromCMNode(CMNode node) throws RepositoryException {
		Deployable result = null;
		
		Collection projectDeploymentlements =
			deployment.getProjectDeploymentElements();
		if (projectDeploymentlements != null
			&& projectDeploymentlements.size() > 0) {
			Iterator elIt = projectDeploymentlements.iterator();
			boolean found = false;
			while (!found && elIt.hasNext()) {
				ProjectDeploymentElement el =
					(ProjectDeploymentElement) elIt.next();
				Deployable deployable = el.getDeployable();
				if (deployable != null
					&& deployable.getName().equals(node.getName())) {
					found = true;
					result = deployable;
				}
			}
		}

		return result;
	}

	/**
	 * Gets MDLogicalHost
	 * @param name String
	 * @return MDLogicalHost
	 * 
	 */
	public MDLogicalHost getMDLogicalHost(String name) {
		// Returns null when no host with that name has been registered. A null map is replaced
		// with an empty one first.
		MDLogicalHost mdhost = null;
		if (this.logicalhosts == null) {
			this.logicalhosts = new HashMap();
		}
		if (this.logicalhosts.size() > 0) {
			mdhost = (MDLogicalHost) this.logicalhosts.get(name);
		}
		return mdhost;
	}

	/**
	 * Gets MDLogicalHost
	 * @param lh com.cyvonor.logicalhost.repository.LogicalHost
	 * @return MDLogicalHost
	 * 
	 */
	public MDLogicalHost makeMDLogicalHost(LogicalHost lh)
		throws RepositoryException {
		// Creates a new object on every call. Reuse is handled by getMDLogicalHost together with
		// the logicalhosts map.
		MDLogicalHost mdhost =
			new MDLogicalHostImpl(LogicalHostName, CMUri, prefixUriMap);
		mdhost.setName(lh.getName());
		mdhost.setVersion(getVersion(lh));		
		return mdhost;
	}

	/**
	 *Gets MDMessageServer
	 * @param name String
	 * @return MDMessageServer
	 * 
	 */
	public MDMessageServer getMDMessageServer(String name) {
		// Expects a "host.server" key as built in getMDLogicalHosts. It returns null when the key
		// is unknown.
		MDMessageServer mdmsgServ = null;
		if (this.messageServers == null) {
			this.messageServers = new HashMap();
		}
		if (this.messageServers.size() > 0) {
			mdmsgServ = (MDMessageServer) this.messageServers.get(name);
		}
		return mdmsgServ;
	}

	/**
	 * Gets MDIntegrationServer
	 * @param name String
	 * @return MDIntegrationServer
	 * 
	 */
	public MDIntegrationServer getMDIntegrationServer(String name) {
		// Expects the same "host.server" key form as getMDMessageServer and returns null when it
		// is unknown.
		MDIntegrationServer mdIS = null;
		if (this.intergraionServers == null) {
			this.intergraionServers = new HashMap();
		}
		if (this.intergraionServers.size() > 0) {
			mdIS =
				(MDIntegrationServer) this.intergraionServers.get(name);
		}
		return mdIS;
	}

	/**
	 * Gets com.cyvonor.logicalhost.repository.IntegrationServer
	 * @param node com.cyvonor.model.common.cme.ProcessingNode
	 * @return com.cyvonor.logicalhost.repository.IntegrationServer
	 * 
	 */
	public IntegrationServer getIntegrationServer(ProcessingNode node)
		throws RepositoryException {
		// Finds the first deployment element whose deployable has the node's name and casts its
		// target to IntegrationServer. It returns null when no element matches.
		IntegrationServer is = null;
		boolean found = false;
		Collection projectDeploymentElements =
			deployment.getProjectDeploymentElements();
		if (projectDeploymentElements != null
			&& projectDeploymentElements.size() > 0) {
			Iterator elIt = projectDeploymentElements.iterator();
			found = false;
			while (!found && elIt.hasNext()) {
				ProjectDeploymentElement el =
					(ProjectDeploymentElement) elIt.next();
				Deployable deployable = el.getDeployable();
				if (deployable != null
					&& deployable.getName().equals(node.getName())) {
					found = true;
					is = (IntegrationServer) el.getTargetEnvironmentElement();

				}
			}
		}

		return is;
	}

	/**
	 * Gets MDMessageServer
	 * @param ms com.cyvonor.logicalhost.repository.MessageServer
	 * @return MDMessageServer
	 * 
	 */
	public MDMessageServer makeMDMessageServer(MessageServer ms) throws RepositoryException {
		// Copies the server's name and version. Reuse across nodes is handled by the
		// messageServers map.
		MDMessageServer mdmsgServ = new MDMessageServerImpl(MessageServerName, CMUri, prefixUriMap);
		mdmsgServ.setName(ms.getName());		
		mdmsgServ.setVersion(getVersion(ms));
		return mdmsgServ;
	}

	/**
	 * Gets MDIntegrationServer
	 * @param is com.cyvonor.logicalhost.repository.IntegrationServer
	 * @return MDIntegrationServer
	 * 
	 */
	public MDIntegrationServer makeMDIntegrationServer(IntegrationServer is)
		throws RepositoryException {
		// Copies the server's name and version. Reuse across nodes is handled by the
		// intergraionServers map.
		MDIntegrationServer mdis =
			new MDIntegrationServerImpl(
				IntegrationServerName,
				CMUri,
				prefixUriMap);
		mdis.setName(is.getName());
		
		mdis.setVersion(getVersion(is));		
		
		return mdis;
	}

	/**
	 * Gets MDProcessingNode
	 * @param prc com.cyvonor.model.common.cme.ProcessingNode
	 * @return MDProcessingNode
	 * 
	 */
	public MDProcessingNode makeMDProcessingNode(ProcessingNode prc) 
		throws RepositoryException {
		// Copies the node's name and version only. It is attached to a server later by
		// addProcessingNode.
		MDProcessingNode mdprc =
			new MDProcessingNodeImpl(
				ProcessingNodeName,
				CMUri,
				prefixUriMap);
		mdprc.setName(prc.getName());
		mdprc.setVersion(getVersion(prc));		
				
		return mdprc;
	}

	/**
	 * Adds MDTopic array
	 * @param mdsv MDMessageServer
	 * @param topic MDTopic
	 * 
	 */
	public void addTopic(MDMessageServer mdsv, MDTopic topic) {
		// Rebuilds the topic array with the new topic appended, unless a topic with the same name
		// is met first. Every existing topic is kept.
		MDTopic[] topics = mdsv.getTopics();
		ArrayList topicArray = new ArrayList();
		boolean existing = false;
		if (topics != null) {
			for (int i = 0; i < topics.length; i++) {
				topicArray.add(topics[i]);
				if (topics[i].getName().equals(topic.getName())) {
					existing = true;
				}
			}
		}
		if (!existing) {
			topicArray.add(topic);
		}

		// Example: with existing [T1, T2], adding another T2 leaves [T1, T2] and keeps the earlier
		// T2 object, while adding T3 gives [T1, T2, T3].
		topics = new MDTopic[topicArray.size()];
		topics =(MDTopic[]) topicArray.toArray(topics);
		mdsv.setTopics(topics);
	}

	/**
	 * Adds MDQueue[] array
	 * @param mdsv MDMessageServer
	 * @param queue MDQueue
	 * 
	 */
	public void addQueue(MDMessageServer mdsv, MDQueue queue) {
		// Follows the same name rule as addTopic: all existing queues are kept, and the new queue
		// is appended only when no queue with the same name is already present.
		MDQueue[] queues = mdsv.getQueues();
		ArrayList queueArray = new ArrayList();
		boolean existing = false;
		if (queues != null) {
			for (int i = 0; i < queues.length; i++) {
				queueArray.add(queues[i]);
				if (queues[i].getName().equals(queue.getName())) {
					existing = true;
				}
			}
		}
		if (!existing) {
			queueArray.add(queue);
		}

		queues = new MDQueue[queueArray.size()];
		queues = (MDQueue[]) queueArray.toArray(queues);
		mdsv.setQueues(queues);
	}

	/**
	 * Adds MDProcessingNode[]
	 * @param is MDIntegrationServer
	 * @param mdprc MDProcessingNode
	 * 
	 */
	public void addProcessingNode(MDIntegrationServer is, MDProcessingNode mdprc) {
		// Follows the same name rule: an existing processing node with the same name wins, and the
		// new object is discarded.
		MDProcessingNode[] proces = is.getProcessingNodes();
		ArrayList prcArray = new ArrayList();
		boolean existing = false;
		if (proces != null) {
			for (int i = 0; i < proces.length; i++) {
				prcArray.add(proces[i]);
				if (proces[i].getName().equals(mdprc.getName())) {
					existing = true;
				}
			}
		}
		if (!existing) {
			prcArray.add(mdprc);
		}

		proces = new MDProcessingNode[prcArray.size()];
		proces =(MDProcessingNode[]) prcArray.toArray(proces);

		is.setProcessingNodes(proces);
	}

	/**
	 * Adds MDMessageServer[]
	 * @param mdlh MDLogicalHost
	 * @param mdsv MDMessageServer
	 * 
	 */
	public void addMessageServer(MDLogicalHost mdlh,MDMessageServer mdsv) {
		// Follows the same name rule. Because the server objects are also shared through the
		// messageServers map, the server kept here is normally the same instance as the one passed
		// in.
		MDMessageServer[] mdsvs = mdlh.getMessageServers();
		ArrayList msgArray = new ArrayList();
		boolean existing = false;
		if (mdsvs != null) {
			for (int i = 0; i < mdsvs.length; i++) {
				msgArray.add(mdsvs[i]);
				if (mdsvs[i].getName().equals(mdsv.getName())) {
					existing = true;
				}
			}
		}
		if (!existing) {
			msgArray.add(mdsv);
		}

		mdsvs = new MDMessageServer[msgArray.size()];
		mdsvs = (MDMessageServer[]) msgArray.toArray(mdsvs);
		mdlh.setMessageServers(mdsvs);
	}

	/**
	 * Adds MDIntegrationServer[] to Logical host
	 * @param mdlh MDLogicalHost
	 * @param mdis MDIntegrationServer
	 * 
	 */
	public void addIntegrationServer(MDLogicalHost mdlh,MDIntegrationServer mdis) {
		// Follows the same name rule: the integration server is appended only when the host has
		// none with that name.
		MDIntegrationServer[] mdiss = mdlh.getIntegrationServers();
		ArrayList mdisArray = new ArrayList();
		boolean existing = false;
		if (mdiss != null) {
			for (int i = 0; i < mdiss.length; i++) {
				mdisArray.add(mdiss[i]);
				if (mdiss[i].getName().equals(mdis.getName())) {
					existing = true;
				}
			}
		}
		if (!existing) {
			mdisArray.add(mdis);
		}

		mdiss = new MDIntegrationServer[mdisArray.size()];
		mdiss = (MDIntegrationServer[]) mdisArray.toArray(mdiss);
		mdlh.setIntegrationServers(mdiss);
	}

	/**
	 * Gets MDEnvironment
	 * @return MDEnvironment
	 * 
	 */
	public MDEnvironment getMDEnvironment() throws RepositoryException {
		// Reads the environment straight from the deployment. It fills logical hosts before
		// external systems, and either may be null when there is nothing to list.
		Environment env = deployment.getEnvironment();
		MDEnvironment mdenv = new MDEnvironmentImpl(EnvironmentName, CMUri, prefixUriMap);
		mdenv.setName(env.getName());
		mdenv.setVersion(getVersion(env));
		mdenv.setLogicalHosts(getMDLogicalHosts());
		mdenv.setExternalSystems(getMDExternalSystems());
		
		return mdenv;
	}

	/**
	 * Gets MDEMMeta object
	 * @return MDEMMetaData
	 * 
	 */
	public MDEMMetaData getMDMetaData() throws RepositoryException, CodeGenException {
		MDEMMetaData mdem =
			new MDEMMetaDataImpl(EMMetaDataName, CMUri, prefixUriMap);
		// Climbs to the root first, so the project tree always starts at the top and runs down to
		// the deployment's project. If the deployment's project is itself the root, makeMDProject
		// fills it directly.
		Project rootProject = getRootProject(getProject());
		mdem.setProject(makeMDProject(rootProject));

		return mdem;
	}

}
