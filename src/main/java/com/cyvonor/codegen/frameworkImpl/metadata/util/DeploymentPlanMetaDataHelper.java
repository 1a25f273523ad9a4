/*
 * Builds a deployment-plan metadata tree for one project deployment. It walks every connectivity
 * map of the deployment's parent project and its subprojects, sorts the nodes into processing
 * nodes, topics, queues and inbound or outbound connectors, and wraps each one in an MD element
 * that shares one namespace URI and prefix map. getMDMetaData builds the root by calling
 * getMDEnvironment, which adds logical hosts from getMDLogicalHosts and external systems from
 * getMDExternalSystems. Hosts and servers are found by matching names against the deployment's
 * elements and are cached per helper instance. getMDCMNodes separately walks the same nodes along
 * link direction to emit node and link elements.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.util;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMLinkDestination;
import com.cyvonor.codegen.framework.metadata.MDCMLinkSource;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDDeploymentPlan;
import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.MDExternalSystem;
import com.cyvonor.codegen.framework.metadata.MDInboundNode;
import com.cyvonor.codegen.framework.metadata.MDIntegrationServer;
import com.cyvonor.codegen.framework.metadata.MDLogicalHost;
import com.cyvonor.codegen.framework.metadata.MDMessageServer;
import com.cyvonor.codegen.framework.metadata.MDOutboundNode;
import com.cyvonor.codegen.framework.metadata.MDProcessingNode;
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
import com.cyvonor.codegen.frameworkImpl.metadata.MDDeploymentPLanImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDEnvironmentImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDExternalSystemImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDInboundNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDIntegrationServerImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDLogicalHostImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDMessageServerImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDOutboundNodeImpl;
import com.cyvonor.codegen.frameworkImpl.metadata.MDProcessingNodeImpl;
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
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DeploymentPlanMetaDataHelper {
	static Logger logger = Logger.getLogger(DeploymentPlanMetaDataHelper.class.getName());
	private ProjectDeployment deployment = null;
	private Repository repository = null;
	private CodeGenFramework codegenFramework = null;
	/**
	 * Holds the single namespace-URI-to-prefix entry set in the constructor; the same map instance
	 * is passed to every metadata element created here, so all of them use the dp prefix.
	 */
	private HashMap prefixUriMap = new HashMap();
	private Project project = null;
	private Environment env = null;
	/**
	 * Top-most ancestor of the deployment's parent project, found in the constructor. It stays
	 * null, or at the last ancestor reached, if a lookup throws.
	 */
	private Project startProject = null;
	/**
	 * getConnectivityMaps overwrites this on every call with the last map it sees.
	 */
	private ConnectivityMap cm = null;
	private ArrayList allcmNodes = null;

	/**
	 * Lazily filled lists. processingNodes and connectorNodes hold CMNode objects, while topics,
	 * queues, ewayInbounds and ewayOutbounds hold the Connectable behind each connector. The first
	 * list getter called fills all six together; null means the scan has not run yet.
	 */
	private ArrayList processingNodes = null;
	private ArrayList connectorNodes = null;
	private ArrayList topics = null;
	private ArrayList queues = null;
	private ArrayList ewayInbounds = null;
	private ArrayList ewayOutbounds = null;

	/**
	 * Local element names for each metadata element created below, all placed in the CMUri
	 * namespace.
	 */
	public static final String EMMetaDataName = "DeploymentPlan";
	public static final String EnvironmentName = "Environment";
	public static final String LogicalHostName = "LogicalHost";
	public static final String ExternalSystemsName = "ExternalSystem";
	public static final String IntegrationServerName = "IntegrationServer";
	public static final String ProcessingNodeName = "ProcessingNode";
	public static final String MessageServerName = "MessageServer";
	public static final String TopicName = "Topic";
	public static final String QueueName = "Queue";
	public static final String InboundNodeName = "InboundNode";
	public static final String OutboundNodeName = "OutboundNode";
	public static final String ProjectName = "Project";
	public static final String ConnectivityMapName = "ConnectivityMap";
	public static final String CMNodeName = "CMNode";
	public static final String bpRepositoryObjectName = "bpRepositoryObject";
	public static final String CMLinkName = "CMLink";
	public static final String SourceName = "Source";
	public static final String DestinationName = "Destination";

	public static final String CMUri = "http://www.seebeyond.com/ican/codegen/dp";
	public static final String CMUriPrefix = "dp";
	/**
	 * Separates project names in paths, so project Sub under Top gives "Top|Sub".
	 */
	private static final String DELIMITER = "|";
	/**
	 * Parameter name read from a link's connector configuration to find the durable subscriber
	 * name.
	 */
	private static final String Durable_Subscriber_Name = "durable-subscriber-name";

	/**
	 * Caches filled by getMDLogicalHosts and getMDExternalSystems and never cleared, so a later
	 * call returns entries from earlier calls too. Host entries are keyed by host name. Server
	 * entries are keyed "host.server", so equally named servers on different hosts stay apart.
	 * External systems are keyed by project path, "|" and connectable name.
	 */
	private HashMap logicalhosts = new HashMap();
	private HashMap externalSystems = new HashMap();
	private HashMap intergraionServers = new HashMap();
	private HashMap messageServers = new HashMap();

	private static final String STCMSMbeanObjectName = "com.sun.appserv:type=stcms-service,config=properties";

	public DeploymentPlanMetaDataHelper(ProjectDeployment deployment, Repository repository,
			CodeGenFramework fr) {
		this.deployment = deployment;
		this.repository = repository;
		this.codegenFramework = fr;

		// Climbs parent links up to the project that has no parent. A RepositoryException is
		// printed and not rethrown, so construction still succeeds.
		try {
			startProject = deployment.getParentProject();
			while (startProject.getParentProject() != null) {
				startProject = startProject.getParentProject();
			}
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		// Registers the dp prefix before any element is built, because every element receives this
		// map.
		prefixUriMap.put(CMUri, CMUriPrefix);
	}

	/**
	 * Cached after the first lookup that returns non-null; a null result is looked up again on the
	 * next call.
	 */
	public Project getProject() throws RepositoryException {
		if (project != null)
			return project;
		project = deployment.getParentProject();
		return project;
	}

	/**
	 * True only for a connector node whose connectable's element type contains "TOPIC" in any
	 * letter case, so a type such as "JmsTopic" matches. Processing nodes and other nodes always
	 * give false. The connectable is cast to ProjectElement before its type is read.
	 */
	public boolean isTopic(CMNode cmNode) throws RepositoryException {
		if (cmNode instanceof ConnectorNode) {
			Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
			if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1)
				return true;
		}
		return false;
	}

	/**
	 * Same substring test as isTopic, but for "QUEUE" in any letter case.
	 */
	public boolean isQueue(CMNode cmNode) throws RepositoryException {
		if (cmNode instanceof ConnectorNode) {
			Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
			if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1)
				return true;
		}
		return false;
	}

	/**
	 * Cached like getProject. getMDEnvironment does not use this cache and asks the deployment
	 * directly.
	 */
	public Environment getEnvironment() throws RepositoryException {
		if (env != null)
			return env;
		env = deployment.getEnvironment();
		return env;
	}

	/**
	 * Gives the most current version string for Persistable objects. It returns null for any other
	 * object, and also when the object has no version info.
	 */
	public String getVersion(Object obj) throws RepositoryException {
		String version = null;
		if (obj instanceof Persistable) {
			VersionInfo versioninfo = ((Persistable) obj).getVersionInfo();
			version = versioninfo == null ? null : versioninfo.getMostCurrentVersion();

		}
		return version;
	}

	/**
	 * Collects only the direct ConnectivityMap elements of prj, not those of its subprojects. It
	 * returns null rather than an empty array when there are none, so getAllCMNodes null-checks
	 * the result.
	 */
	public ConnectivityMap[] getConnectivityMaps(Project prj) throws RepositoryException {
		ConnectivityMap[] cmArray = null;
		ArrayList cms = new ArrayList();

		Collection prjElements = prj.getProjectElements();
		Iterator it = prjElements.iterator();
		while (it.hasNext()) {
			ProjectElement el = (ProjectElement) it.next();
			if (el instanceof ConnectivityMap) {
				cm = (ConnectivityMap) el;
				cms.add(cm);
			}
		}
		if (cms.size() > 0) {
			cmArray = new ConnectivityMap[cms.size()];
			cmArray = (ConnectivityMap[]) cms.toArray(cmArray);
		}
		return cmArray;

	}

	/**
	 * Returns only the direct child projects of parent, or null when there are none. getAllCMNodes
	 * recurses through these.
	 */
	public Project[] getSubProject(Project parent) throws RepositoryException {
		ArrayList subPrjArray = new ArrayList();
		Project subPrj = null;
		Project[] subPrjs = null;

		Collection prjElements = parent.getProjectElements();
		Iterator it = prjElements.iterator();
		while (it.hasNext()) {
			ProjectElement el = (ProjectElement) it.next();
			if (el instanceof Project) {
				subPrj = (Project) el;
				subPrjArray.add(subPrj);
			}
		}
		if (subPrjArray != null && subPrjArray.size() > 0) {
			subPrjs = new Project[subPrjArray.size()];
			subPrjs = (Project[]) subPrjArray.toArray(subPrjs);

		}
		return subPrjs;

	}

	/**
	 * Appends the nodes of every connectivity map in prj and, recursively, of its subprojects to
	 * list, each subproject once, whether or not prj has maps of its own.
	 */
	public void getAllCMNodes(Project prj, ArrayList list) throws RepositoryException {
		ConnectivityMap[] cms = getConnectivityMaps(prj);
		if (cms != null && cms.length > 0) {

			for (int j = 0; j < cms.length; j++) {
				ConnectivityMap cm = cms[j];
				if (cm != null) {
					list.addAll(cm.getAllNodes());
				}

			}

		}
		Project[] subProjects = getSubProject(prj);
		if (subProjects != null && subProjects.length > 0) {
			for (int i = 0; i < subProjects.length; i++) {
				getAllCMNodes(subProjects[i], list);
			}
		}
	}

	/**
	 * Classifies every node from getAllCMNodes in one pass. Processing nodes go to
	 * processingNodes. Each connector node goes to connectorNodes, and its connectable goes to
	 * exactly one of topics, queues, ewayInbounds or ewayOutbounds, tested in that order, so a
	 * type containing both TOPIC and QUEUE counts as a topic. Nodes of any other kind are dropped.
	 */
	public ArrayList getProcessingNodes() throws RepositoryException {
		// The early return depends on all six lists being set together, so any getter called later
		// skips the rescan.
		if (processingNodes != null)
			return processingNodes;
		// All six lists are created before the scan so that this getter fills the other five along
		// with its own.
		processingNodes = new ArrayList();
		topics = new ArrayList();
		queues = new ArrayList();
		connectorNodes = new ArrayList();
		ewayInbounds = new ArrayList();
		ewayOutbounds = new ArrayList();

		Collection allnodes = new ArrayList();
		// The scan starts at the deployment's parent project, not at startProject, so maps in
		// ancestor projects are not included.
		getAllCMNodes(getProject(), (ArrayList) allnodes);

		Iterator it = allnodes.iterator();
		while (it.hasNext()) {
			CMNode cmNode = (CMNode) it.next();
			if (cmNode instanceof ProcessingNode) {
				processingNodes.add(cmNode);
			} else if (cmNode instanceof ConnectorNode) {
				connectorNodes.add(cmNode);
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return processingNodes;
	}

	/**
	 * Runs the same scan as getProcessingNodes and returns the queue connectables. Whichever of
	 * these getters runs first fills all six lists.
	 */
	public ArrayList getQueues() throws RepositoryException {
		if (queues != null)
			return queues;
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
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return queues;
	}

	/**
	 * Returns topic connectables, not their connector nodes, and fills the other lists in the same
	 * scan when it runs first.
	 */
	public ArrayList getTopics() throws RepositoryException {
		if (topics != null)
			return topics;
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
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return topics;
	}

	/**
	 * Returns the connectables of non-topic, non-queue connectors that isInbound accepts.
	 */
	public ArrayList getEwayInbounds() throws RepositoryException {
		if (ewayInbounds != null)
			return ewayInbounds;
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
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return ewayInbounds;
	}

	/**
	 * Returns the connectables of the remaining connectors, those that are neither topic, queue
	 * nor inbound.
	 */
	public ArrayList getEwayOutbounds() throws RepositoryException {
		if (ewayOutbounds != null)
			return ewayOutbounds;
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
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return ewayOutbounds;
	}

	/**
	 * Returns the ConnectorNode objects themselves, unlike the topic, queue and eway lists, which
	 * hold connectables. getMDLogicalHosts and getMDExternalSystems start from this list.
	 */
	public ArrayList getConnectorNodes() throws RepositoryException {
		if (connectorNodes != null)
			return connectorNodes;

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
				Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
				if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("TOPIC") != -1) {
					topics.add(connectable);
				} else if (((ProjectElement) connectable).getProjectElementType().toUpperCase().indexOf("QUEUE") != -1) {
					queues.add(connectable);
				} else if (isInbound((ConnectorNode) cmNode)) {
					ewayInbounds.add(connectable);
				} else {
					ewayOutbounds.add(connectable);
				}
			}
		}
		return connectorNodes;
	}

	/**
	 * Starts the traversal with no current node and with fresh result and visited lists.
	 */
	public MDCMNode[] getMDCMNodes() throws RepositoryException, CodeGenException {
		return getMDCMNodes(new ArrayList(), null, new ArrayList());
	}

	/**
	 * Depth-first walk along link direction. With node null it seeds from the start nodes.
	 * Otherwise it takes the link targets of node that have not been visited yet. Each node is
	 * marked visited before anything descends from it, wrapped by makeMDCMNode, then expanded. The
	 * visited list stops cycles. Every level returns an array of all nodes gathered so far.
	 */
	public MDCMNode[] getMDCMNodes(ArrayList allMDCMNodes, CMNode node, ArrayList processedList)
			throws RepositoryException, CodeGenException {
		ArrayList nextNodes = new ArrayList();

		if (node == null) {
			Collection allnodes = new ArrayList();
			getAllCMNodes(getProject(), (ArrayList) allnodes);
			if (allnodes != null && allnodes.size() > 0) {
				Iterator it = allnodes.iterator();
				while (it.hasNext()) {
					CMNode cmnode = (CMNode) it.next();
					if (isStartNode(cmnode)) {
						nextNodes.add(cmnode);
						// Start nodes are marked visited up front, so one reached later through
						// another start node's links is not emitted twice.
						processedList.add(cmnode);
					}
				}

				// Fallback when every node has an incoming link, as in a cycle A->B->A. All nodes
				// become seeds and are already marked visited, so recursion adds no further nodes
				// and each listed node appears once.
				if ((nextNodes == null || nextNodes.size() == 0)) {
					nextNodes.addAll(allnodes);
					processedList.addAll(allnodes);
				}
			}

		} else {
			nextNodes = getNextCNodes(node, processedList);
		}

		if (nextNodes != null && nextNodes.size() > 0) {
			for (int i = 0; i < nextNodes.size(); i++) {
				CMNode next = (CMNode) nextNodes.get(i);
				MDCMNode nextNode = makeMDCMNode(next);
				allMDCMNodes.add(nextNode);
				// allMDCMNodes and processedList are shared by the recursive calls, so a node's
				// successors follow it directly, ahead of its next sibling. With start A and links
				// A->B and A->C, B->D, the order is A, B, D, C.
				getMDCMNodes(allMDCMNodes, next, processedList);
			}
		}

		MDCMNode[] allMDCMNodesArray = new MDCMNode[allMDCMNodes.size()];
		allMDCMNodesArray = (MDCMNode[]) allMDCMNodes.toArray(allMDCMNodesArray);

		return allMDCMNodesArray;

	}

	/**
	 * A node is a start node when none of its links has a destination with this node's name. A
	 * node with no links is a start node. Names are compared, not identities, so a link into
	 * another node with the same name also disqualifies it.
	 */
	public boolean isStartNode(CMNode cmnode) throws RepositoryException {
		Collection links = cmnode.getLinks();
		boolean result = true;
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink) it.next();
				if (link.getDestinationNode().getName().equals(cmnode.getName())) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the destinations of links whose source is this exact node object, skipping any
	 * already in nodelist. Each new destination is added to nodelist, so the caller's visited list
	 * grows here, and two links to one destination yield it only once.
	 */
	public ArrayList getNextCNodes(CMNode cmnode, Collection nodelist) throws RepositoryException {
		ArrayList nextNodes = new ArrayList();
		Collection links = cmnode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink) it.next();
				if (link.getSourceNode() == cmnode) {
					CMNode nextNode = link.getDestinationNode();
					if (!inList(nextNode, nodelist)) {
						nextNodes.add(nextNode);
						nodelist.add(nextNode);
					}
				}
			}
		}
		return nextNodes;
	}

	/**
	 * Membership is tested by object identity, not by name or equals, so two distinct node objects
	 * with one name both count as new.
	 */
	private boolean inList(CMNode cmNode, Collection nodes) {
		if (nodes == null || nodes.size() == 0)
			return false;
		Iterator it = nodes.iterator();
		while (it.hasNext()) {
			CMNode node = (CMNode) it.next();
			if (node == cmNode)
				return true;
		}
		return false;
	}

	/**
	 * An object name is generated only for deployable nodes that are neither topic nor queue.
	 * Links are split by direction: an outgoing link records its destination and an incoming one
	 * records its source, and outgoing links come first in the array. A link where this node is
	 * neither end is skipped. With no links, setCmLinks is never called.
	 */
	public MDCMNode makeMDCMNode(CMNode cmNode) throws RepositoryException, CodeGenException {
		MDCMNode mdcmNode = new MDCMNodeImpl(CMNodeName, CMUri, prefixUriMap);
		mdcmNode.setName(cmNode.getName());
		mdcmNode.setVersion(getVersion(cmNode));
		mdcmNode.setType(getMDCMNodeType(cmNode));
		mdcmNode.setType(getMDCMNodeType(cmNode));

		if ((!isTopic(cmNode)) && (!isQueue(cmNode))) {
			if (cmNode instanceof Deployable) {
				mdcmNode.setObjectName(ObjectNameGenerator.getInstance().getObjectName(getProject(),
						codegenFramework, (Deployable) cmNode));
			}
		}
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			MDCMLink[] alllinkArray = null;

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
			if (sourceLinks.size() > 0) {
				allLinks.addAll(sourceLinks);
			}
			if (destinationLinks.size() > 0) {
				allLinks.addAll(destinationLinks);
			}
			alllinkArray = new MDCMLink[allLinks.size()];
			alllinkArray = (MDCMLink[]) allLinks.toArray(alllinkArray);
			mdcmNode.setCmLinks(alllinkArray);
		}
		return mdcmNode;
	}

	/**
	 * Builds the element for a link that enters the current node and describes the far end as its
	 * source. If that source's type is exactly "QUEUE" or "TOPIC" (whole-string comparison, unlike
	 * the substring tests elsewhere), the durable subscriber name is read from the link's
	 * connector configuration. An object name is added only when isMonitable accepts the link.
	 */
	public MDCMLink makeSourceMDCMLink(CMLink cmlink) throws CodeGenException, RepositoryException {
		MDCMLink mdcmlink = new MDCMLinkImpl(CMLinkName, CMUri, prefixUriMap);
		mdcmlink.setName(cmlink.getName());
		mdcmlink.setVersion(getVersion(cmlink));

		MDCMLinkSource mdsource = new MDCMLinkSourceImpl(SourceName,
				DeploymentPlanMetaDataHelper.CMUri, prefixUriMap);
		CMNode cmNode = cmlink.getSourceNode();
		String type = getMDCMNodeType(cmNode);
		if (type.equals("QUEUE") || type.equals("TOPIC")) {
			Configurable configurable = cmlink.getConnectorConfiguration();
			mdsource.setDurableSubscriberName(getSubscriberName(configurable));
		}
		mdsource.setName(cmNode.getName());
		mdsource.setType(type);
		mdcmlink.setSource(mdsource);
		if (isMonitable(cmlink))
			mdcmlink.setObjectName(ObjectNameGenerator.getInstance().getObjectName(getProject(),
					codegenFramework, cmlink));
		return mdcmlink;
	}

	/**
	 * Mirror of makeSourceMDCMLink for a link that leaves the current node. It records the
	 * destination node, and no subscriber name is read on this side.
	 */
	public MDCMLink makeDestinationMDCMLink(CMLink cmlink) throws RepositoryException,
			CodeGenException {
		MDCMLink mdcmlink = new MDCMLinkImpl(CMLinkName, CMUri, prefixUriMap);
		mdcmlink.setName(cmlink.getName());
		mdcmlink.setVersion(getVersion(cmlink));

		MDCMLinkDestination mddest = new MDCMLinkDestinationImpl(DestinationName,
				DeploymentPlanMetaDataHelper.CMUri, prefixUriMap);
		CMNode cmNode = cmlink.getDestinationNode();
		String type = getMDCMNodeType(cmNode);
		mddest.setName(cmNode.getName());
		mddest.setType(type);
		mdcmlink.setDestination(mddest);
		if (isMonitable(cmlink))
			mdcmlink.setObjectName(ObjectNameGenerator.getInstance().getObjectName(getProject(),
					codegenFramework, cmlink));
		return mdcmlink;
	}

	/**
	 * Copies the name, version and OID of a processing definition into a bpRepositoryObject
	 * element.
	 */
	public MDbpRepositoryObject makeBPRepObject(ProcessingDefinition bpObj)
			throws RepositoryException {
		MDbpRepositoryObject mdbpObj = new MDbpRepositoryObjectImpl(bpRepositoryObjectName, CMUri,
				prefixUriMap);
		mdbpObj.setName(bpObj.getName());
		mdbpObj.setVersion(getVersion(bpObj));
		mdbpObj.setOID(bpObj.getOID());
		return mdbpObj;
	}

	/**
	 * Returns the element type of a processing node's definition, or of a connector node's
	 * connectable. It returns null for other node kinds and for a processing node without a
	 * definition.
	 */
	public String getMDCMNodeType(CMNode cmNode) throws RepositoryException {
		String type = null;
		if (cmNode instanceof ProcessingNode) {
			ProcessingDefinition pd = ((ProcessingNode) cmNode).getProcessingDefinition();
			if (pd != null)
				type = ((ProjectElement) pd).getProjectElementType();
		} else if (cmNode instanceof ConnectorNode) {
			Connectable connectable = ((ConnectorNode) cmNode).getConnectable();
			type = ((ProjectElement) connectable).getProjectElementType();
		}
		return type;
	}

	/**
	 * Only links that are Deployable qualify, and only when at least one end is a connector that
	 * is neither topic nor queue. An external connector linked to a processing node qualifies; a
	 * queue linked to a processing node does not, because that link has no such connector end.
	 */
	public boolean isMonitable(CMLink link) throws RepositoryException {
		CMNode source = link.getSourceNode();
		CMNode destination = link.getDestinationNode();
		if (link instanceof Deployable) {
			if (source != null && source instanceof ConnectorNode
					&& ((!isTopic(source)) && (!isQueue(source)))) {
				return true;
			} else if (destination != null && destination instanceof ConnectorNode
					&& ((!isTopic(destination)) && (!isQueue(destination)))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * True when some link leaves this connector for a processing node, or when the connector has
	 * no links at all. A connector whose links all enter it, or that only feeds other connectors,
	 * is not inbound.
	 */
	public boolean isInbound(ConnectorNode connector) throws RepositoryException {
		boolean result = false;
		Collection links = connector.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				CMLink link = (CMLink) it.next();
				CMNode source = link.getSourceNode();
				CMNode destination = link.getDestinationNode();
				if ((source == connector) && (destination instanceof ProcessingNode)) {
					result = true;
					break;
				}
			}

		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Parses the connector's configuration data against its template through the configuration
	 * Factory and reads the durable-subscriber-name parameter. It returns null when that parameter
	 * is absent. A FormatException from parsing is rethrown as a RepositoryException that carries
	 * only the original message.
	 */
	private String getSubscriberName(Configurable config) throws RepositoryException {
		String cfgInstanceStr = config.getConfigurationData();
		logger.debug(">>>>cfgInstanceStr:" + cfgInstanceStr);
		byte cfgInstance[] = null;
		try {
			// Every Java platform must support UTF-8, so these catch blocks are not expected to
			// run and the null checks below depend on them.
			cfgInstance = config.getConfigurationData().getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		if (cfgInstance == null) {
			logger.error("Message Service configuration data not found");
			throw new RepositoryException("Message Service configuration data not found");
		}
		byte cfgTemplate[] = null;
		try {
			cfgTemplate = config.getConfigurationTemplateContent().getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		if (cfgTemplate == null) {
			logger.error("Message Service configuration template not found");
			throw new RepositoryException("Message Service configuration template not found");
		}
		IConfiguration iCfg = null;
		try {
			iCfg = new Factory().getConfiguration(cfgTemplate, cfgInstance);
		} catch (FormatException e) {
			throw new RepositoryException(e.getMessage());
		}
		IParameter param = iCfg.getParameter(Durable_Subscriber_Name);
		return param == null ? null : (String) param.getValue();
	}

	/**
	 * Builds "Root|...|Parent|Element" by prepending each ancestor's name. Element Q in project
	 * Sub under Top gives "Top|Sub|Q". The element must have a parent project, because that
	 * project's name starts the buffer.
	 */
	public String getPathForProjectElement(ProjectElement obj) throws RepositoryException {
		Project parent = obj.getParentProject();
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
	 * Same format for a project itself: Sub under Top gives "Top|Sub", and a root project gives
	 * just its name. The walk also stops if it comes back to prj.
	 */
	public String getPathForProject(Project prj) throws RepositoryException {
		StringBuffer path = new StringBuffer();
		Project parent = prj.getParentProject();
		while ((parent != null) && (parent != prj)) {
			path.insert(0, parent.getName() + DELIMITER);
			parent = parent.getParentProject();
		}
		path.append(prj.getName());
		logger.debug("getPathFromProject: " + path.toString());
		return path.toString();

	}

	/**
	 * Groups deployed topics and queues under their message servers, and processing nodes under
	 * their integration servers, with each server under its logical host. Nodes that match no
	 * deployment element are left out. Cached hosts and servers are reused, so two nodes on one
	 * server share one element. Returns null when no host was found; array order follows HashMap
	 * iteration.
	 */
	public MDLogicalHost[] getMDLogicalHosts() throws RepositoryException {
		MDTopic mdtopic = null;
		MDQueue mdqueue = null;
		LogicalHost lh = null;

		ArrayList allConnectorNodes = this.getConnectorNodes();
		if (allConnectorNodes != null && allConnectorNodes.size() > 0) {
			Iterator it = allConnectorNodes.iterator();
			MessageServer msv = null;
			while (it.hasNext()) {
				ConnectorNode cn = (ConnectorNode) it.next();
				cn.getConnectable();

				Collection links = cn.getLinks();
				// The topic and queue tests use an uppercase substring check on the node type,
				// like isTopic and isQueue.
				if (this.getMDCMNodeType(cn).toUpperCase().indexOf("TOPIC") != -1) {

					mdtopic = makeMDTopic(cn);
					// The message server is resolved from the name of the connector's first link
					// only.
					msv = getMessageServer(links);
					if (msv != null) {
						lh = msv.getParentLogicalHost();
						// Reuses a host element built for an earlier node, so all servers on that
						// host collect in one element.
						MDLogicalHost mdLh = this.getMDLogicalHost(lh.getName());
						if (mdLh == null) {
							mdLh = this.makeMDLogicalHost(lh);
							logicalhosts.put(lh.getName(), mdLh);
						}
						// Host-qualified key: host LH1 with server MS gives "LH1.MS".
						String mdMesgKey = lh.getName() + "." + msv.getName();
						MDMessageServer mdsv = this.getMDMessageServer(mdMesgKey);
						if (mdsv == null) {
							mdsv = this.makeMDMessageServer(msv);
							messageServers.put(mdMesgKey, mdsv);
						}
						// addTopic skips a topic with the same name and project path, and
						// addMessageServer skips a server whose name the host already lists, so
						// repeat visits add no duplicates.
						this.addTopic(mdsv, mdtopic);
						this.addMessageServer(mdLh, mdsv);
					}
				} else if (this.getMDCMNodeType(cn).toUpperCase().indexOf("QUEUE") != -1) {

					mdqueue = makeMDQueue(cn);
					msv = getMessageServer(links);
					if (msv != null) {
						lh = msv.getParentLogicalHost();
						MDLogicalHost mdLh = this.getMDLogicalHost(lh.getName());
						if (mdLh == null) {
							mdLh = this.makeMDLogicalHost(lh);
							logicalhosts.put(lh.getName(), mdLh);
						}
						String mdMesgKey = lh.getName() + "." + msv.getName();
						MDMessageServer mdsv = this.getMDMessageServer(mdMesgKey);
						if (mdsv == null) {
							mdsv = this.makeMDMessageServer(msv);
							messageServers.put(mdMesgKey, mdsv);
						}
						this.addQueue(mdsv, mdqueue);
						this.addMessageServer(mdLh, mdsv);
					}
				}
			}
		}
		ArrayList allProcessingNodes = this.getProcessingNodes();
		if (allProcessingNodes != null && allProcessingNodes.size() > 0) {
			Iterator it = allProcessingNodes.iterator();

			IntegrationServer is = null;
			while (it.hasNext()) {
				ProcessingNode prc = (ProcessingNode) it.next();
				// The processing-node element is built before the server lookup, so it is also
				// built for an undeployed node and then discarded.
				MDProcessingNode mdproc = this.makeMDProcessingNode(prc);
				is = getIntegrationServer(prc);

				if (is != null) {
					lh = is.getParentLogicalHost();
					MDLogicalHost mdLh = this.getMDLogicalHost(lh.getName());
					if (mdLh == null) {
						mdLh = this.makeMDLogicalHost(lh);
						logicalhosts.put(lh.getName(), mdLh);
					}
					// Keyed the same way as message servers, host name then "." then server name.
					String mdIsKey = lh.getName() + "." + is.getName();
					MDIntegrationServer mdis = this.getMDIntegrationServer(mdIsKey);
					if (mdis == null) {
						mdis = this.makeMDIntegrationServer(is);
						intergraionServers.put(mdIsKey, mdis);
					}
					this.addProcessingNode(mdis, mdproc);
					this.addIntegrationServer(mdLh, mdis);
				}
			}
		}

		// Copies the whole cache, so hosts added by an earlier call on this helper are returned
		// again.
		MDLogicalHost[] logicalHostsArray = null;
		if (logicalhosts != null && logicalhosts.size() > 0) {

			logicalHostsArray = new MDLogicalHost[logicalhosts.size()];
			Collection lhs = logicalhosts.values();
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
	 * Builds one external-system element for each connector whose node type contains
	 * "ExternalApplication", with case-sensitive matching, unlike the topic and queue tests. A
	 * later connector with the same path-and-name key replaces the earlier element, so a system
	 * drawn in two maps of one project appears once. Returns null when there are none.
	 */
	public MDExternalSystem[] getMDExternalSystems() throws RepositoryException {

		ArrayList allConnectorNodes = this.getConnectorNodes();
		if (allConnectorNodes != null && allConnectorNodes.size() > 0) {
			Iterator it = allConnectorNodes.iterator();
			while (it.hasNext()) {
				ConnectorNode cn = (ConnectorNode) it.next();
				// Each connector must belong to a map that has a parent project, because the
				// project path forms part of the cache key.
				Project prj = cn.getParentConnectivityMap().getParentProject();
				String path = getPathForProject(prj);
				Connectable connectable = cn.getConnectable();
				Collection links = cn.getLinks();
				ExternalSystem msv = null;
				if (this.getMDCMNodeType(cn).indexOf("ExternalApplication") != -1) {

					MDExternalSystem mdExternalSystem = makeMDExternalSystem(cn);
					externalSystems.put(path + "|" + connectable.getName(), mdExternalSystem);
				}
			}
		}

		MDExternalSystem[] externalSystemArray = null;
		if (externalSystems != null && externalSystems.size() > 0) {

			externalSystemArray = new MDExternalSystem[externalSystems.size()];
			Collection ess = externalSystems.values();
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
	 * The type is set only when the connectable is an ExternalApplication. If the node has no
	 * links in a direction, the InboundNode or OutboundNode child is removed from the underlying
	 * SaxElement instead of being set.
	 */
	public MDExternalSystem makeMDExternalSystem(ConnectorNode node) throws RepositoryException {
		MDExternalSystem ext = new MDExternalSystemImpl(ExternalSystemsName, CMUri, prefixUriMap);
		Connectable connectable = node.getConnectable();
		if (connectable instanceof ExternalApplication) {
			ExternalApplication app = (ExternalApplication) node.getConnectable();
			ext.setType(app.getExternalApplicationType().getName());
		}
		ext.setName(connectable.getName());
		ext.setVersion(getVersion(connectable));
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
	 * Wraps the source of every link that ends at this connector, so a node linked twice appears
	 * twice. Returns null, not an empty array, when there are none; makeMDExternalSystem checks
	 * for that.
	 */
	public MDInboundNode[] getInboundNodes(ConnectorNode cmNode) throws RepositoryException {
		MDInboundNode[] inbounds = null;
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			MDInboundNode inboundNode = null;
			ArrayList inboundNodes = new ArrayList();
			while (it.hasNext()) {
				inboundNode = null;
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
	 * Mirror of getInboundNodes: wraps the destination of every link that starts at this
	 * connector, and returns null when there are none.
	 */
	public MDOutboundNode[] getOutboundNodes(ConnectorNode cmNode) throws RepositoryException {
		MDOutboundNode[] outbounds = null;
		Collection links = cmNode.getLinks();
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			MDOutboundNode outboundNode = null;
			ArrayList outboundNodes = new ArrayList();
			while (it.hasNext()) {
				outboundNode = null;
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
	 * Records the node's name and version, and the path of the project that owns its connectivity
	 * map, such as "Top|Sub".
	 */
	public MDInboundNode makeMDInboundNode(CMNode cmNode) throws RepositoryException {
		MDInboundNode inbound = new MDInboundNodeImpl(InboundNodeName, CMUri, prefixUriMap);
		inbound.setName(cmNode.getName());
		inbound.setVersion(getVersion(cmNode));

		Project prj = cmNode.getParentConnectivityMap().getParentProject();
		String path = getPathForProject(prj);
		inbound.setProjectPath(path);

		return inbound;
	}

	/**
	 * Same fields as makeMDInboundNode, for an outbound element.
	 */
	public MDOutboundNode makeMDOutboundNode(CMNode cmNode) throws RepositoryException {
		MDOutboundNode outbound = new MDOutboundNodeImpl(OutboundNodeName, CMUri, prefixUriMap);
		outbound.setName(cmNode.getName());
		outbound.setVersion(getVersion(cmNode));

		Project prj = cmNode.getParentConnectivityMap().getParentProject();
		String path = getPathForProject(prj);
		outbound.setProjectPath(path);

		return outbound;
	}

	/**
	 * Name and version come from the topic connectable, but the project path comes from the
	 * connector node's map. One topic drawn in maps of two projects therefore gives two entries,
	 * because addTopic compares both name and path.
	 */
	public MDTopic makeMDTopic(ConnectorNode topicCon) throws RepositoryException {

		Connectable topic = topicCon.getConnectable();
		MDTopic mdtopic = new MDTopicImpl(TopicName, CMUri, prefixUriMap);
		mdtopic.setName(topic.getName());
		mdtopic.setVersion(getVersion(topic));
		Project prj = topicCon.getParentConnectivityMap().getParentProject();
		String path = getPathForProject(prj);
		mdtopic.setProjectPath(path);
		return mdtopic;

	}

	/**
	 * Built the same way as makeMDTopic: queue name and version, and the project path of the
	 * connector's map.
	 */
	public MDQueue makeMDQueue(ConnectorNode queueCon) throws RepositoryException {
		Connectable queue = queueCon.getConnectable();
		MDQueue mdqueue = new MDQueueImpl(QueueName, CMUri, prefixUriMap);
		mdqueue.setName(queue.getName());
		mdqueue.setVersion(getVersion(queue));
		Project prj = queueCon.getParentConnectivityMap().getParentProject();
		String path = getPathForProject(prj);
		mdqueue.setProjectPath(path);
		return mdqueue;
	}

	/**
	 * Takes the first element of the links collection and returns the target of the first
	 * deployment element whose deployable name equals that link's name. Returns null when there
	 * are no links or no match. The target is cast to MessageServer.
	 */
	public MessageServer getMessageServer(Collection links) throws RepositoryException {
		MessageServer ms = null;
		if (links != null && links.size() > 0) {
			Iterator it = links.iterator();
			CMLink link = (CMLink) it.next();
			Collection projectDeploymentlements = deployment.getProjectDeploymentElements();
			if (projectDeploymentlements != null && projectDeploymentlements.size() > 0) {
				Iterator elIt = projectDeploymentlements.iterator();
				boolean found = false;
				while (!found && elIt.hasNext()) {
					ProjectDeploymentElement el = (ProjectDeploymentElement) elIt.next();
					Deployable deployable = el.getDeployable();
					if (deployable != null) {
						if (deployable.getName().equals(link.getName())) {
							found = true;
							ms = (MessageServer) el.getTargetEnvironmentElement();
						}
					}
				}
			}
		}
		return ms;
	}

	/**
	 * Returns the first deployable whose name equals the node's name, or null; names are compared,
	 * not identities.
	 */
	public Deployable getDeployableFromCMNode(CMNode node) throws RepositoryException {
		Deployable result = null;
		Collection projectDeploymentlements = deployment.getProjectDeploymentElements();
		if (projectDeploymentlements != null && projectDeploymentlements.size() > 0) {
			Iterator elIt = projectDeploymentlements.iterator();
			boolean found = false;
			while (!found && elIt.hasNext()) {
				ProjectDeploymentElement el = (ProjectDeploymentElement) elIt.next();
				Deployable deployable = el.getDeployable();
				if (deployable != null) {
					if (deployable.getName().equals(node.getName())) {
						found = true;
						result = deployable;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Cache lookup by host name; returns null when no element has been built for that name yet.
	 */
	public MDLogicalHost getMDLogicalHost(String name) {
		MDLogicalHost mdhost = null;

		if (logicalhosts == null)
			logicalhosts = new HashMap();
		if (logicalhosts.size() > 0)
			mdhost = (MDLogicalHost) logicalhosts.get(name);

		return mdhost;
	}

	/**
	 * Builds the element but does not cache it; getMDLogicalHosts puts it in logicalhosts under
	 * the host name.
	 */
	public MDLogicalHost makeMDLogicalHost(LogicalHost lh) throws RepositoryException {
		MDLogicalHost mdhost = new MDLogicalHostImpl(LogicalHostName, CMUri, prefixUriMap);
		mdhost.setName(lh.getName());
		mdhost.setVersion(getVersion(lh));
		return mdhost;
	}

	/**
	 * Lookup by the "host.server" key used in getMDLogicalHosts; returns null when the key is
	 * absent.
	 */
	public MDMessageServer getMDMessageServer(String name) {
		MDMessageServer mdmsgServ = null;

		if (messageServers == null)
			messageServers = new HashMap();
		if (messageServers.size() > 0)
			mdmsgServ = (MDMessageServer) messageServers.get(name);

		return mdmsgServ;
	}

	/**
	 * Lookup by "host.server" key, like getMDMessageServer.
	 */
	public MDIntegrationServer getMDIntegrationServer(String name) {
		MDIntegrationServer mdIS = null;

		if (intergraionServers == null)
			intergraionServers = new HashMap();
		if (intergraionServers.size() > 0)
			mdIS = (MDIntegrationServer) intergraionServers.get(name);

		return mdIS;
	}

	/**
	 * Matches the processing node's name against the deployable names and casts the matching
	 * element's target to IntegrationServer. Returns null when nothing matches.
	 */
	public IntegrationServer getIntegrationServer(ProcessingNode node) throws RepositoryException {
		IntegrationServer is = null;

		Collection projectDeploymentElements = deployment.getProjectDeploymentElements();
		if (projectDeploymentElements != null && projectDeploymentElements.size() > 0) {
			Iterator elIt = projectDeploymentElements.iterator();
			boolean found = false;
			while (!found && elIt.hasNext()) {
				ProjectDeploymentElement el = (ProjectDeploymentElement) elIt.next();
				Deployable deployable = el.getDeployable();
				if (deployable != null) {
					if (deployable.getName().equals(node.getName())) {
						found = true;
						is = (IntegrationServer) el.getTargetEnvironmentElement();
					}
				}
			}
		}
		return is;
	}

	/**
	 * The type comes from the server's logical-host element type. Not cached here;
	 * getMDLogicalHosts stores the result.
	 */
	public MDMessageServer makeMDMessageServer(MessageServer ms) throws RepositoryException {
		MDMessageServer mdmsgServ = new MDMessageServerImpl(MessageServerName, CMUri, prefixUriMap);
		mdmsgServ.setName(ms.getName());
		mdmsgServ.setVersion(getVersion(ms));
		mdmsgServ.setType(ms.getLogicalHostElementType());
		return mdmsgServ;
	}

	/**
	 * Built the same way as makeMDMessageServer, and cached by the caller under its "host.server"
	 * key.
	 */
	public MDIntegrationServer makeMDIntegrationServer(IntegrationServer is)
			throws RepositoryException {
		MDIntegrationServer mdis = new MDIntegrationServerImpl(IntegrationServerName, CMUri,
				prefixUriMap);
		mdis.setName(is.getName());
		mdis.setVersion(getVersion(is));
		mdis.setType(is.getLogicalHostElementType());
		return mdis;
	}

	/**
	 * Records the name, version and the project path of the node's own connectivity map.
	 */
	public MDProcessingNode makeMDProcessingNode(ProcessingNode prc) throws RepositoryException {
		MDProcessingNode mdprc = new MDProcessingNodeImpl(ProcessingNodeName, CMUri, prefixUriMap);
		mdprc.setName(prc.getName());
		mdprc.setVersion(getVersion(prc));
		Project prj = prc.getParentConnectivityMap().getParentProject();
		String path = getPathForProject(prj);

		mdprc.setProjectPath(path);
		return mdprc;
	}

	/**
	 * Rebuilds the server's topic array, adding the new topic unless one with the same name and
	 * project path is already there. Adding Q1 at "Top|Sub" twice leaves one entry. setTopics is
	 * called even when nothing changes.
	 */
	public void addTopic(MDMessageServer mdsv, MDTopic topic) {
		MDTopic[] topics = mdsv.getTopics();
		ArrayList topicArray = new ArrayList();
		boolean existing = false;

		if (topics != null) {
			for (int i = 0; i < topics.length; i++) {
				topicArray.add(topics[i]);
			}
			for (int i = 0; (!existing) && i < topics.length; i++) {
				if (topics[i].getName().equals(topic.getName())) {
					if (topics[i].getProjectPath().equals(topic.getProjectPath())) {
						existing = true;
					}
				}
			}
		}
		if (!existing) {
			topicArray.add(topic);
		}
		topics = new MDTopic[topicArray.size()];
		topics = (MDTopic[]) topicArray.toArray(topics);
		mdsv.setTopics(topics);
	}

	/**
	 * Same rule as addTopic: a queue is appended only when no existing queue has the same name and
	 * project path.
	 */
	public void addQueue(MDMessageServer mdsv, MDQueue queue) {
		MDQueue[] queues = mdsv.getQueues();
		ArrayList queueArray = new ArrayList();
		boolean existing = false;

		if (queues != null) {
			for (int i = 0; i < queues.length; i++) {
				queueArray.add(queues[i]);
			}
			for (int i = 0; (!existing) && i < queues.length; i++) {
				if (queues[i].getName().equals(queue.getName())) {
					if (queues[i].getProjectPath().equals(queue.getProjectPath())) {
						existing = true;
					}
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
	 * Same name-and-path rule as addTopic, applied to the processing nodes of an integration
	 * server.
	 */
	public void addProcessingNode(MDIntegrationServer is, MDProcessingNode mdprc) {
		MDProcessingNode[] proces = is.getProcessingNodes();
		ArrayList prcArray = new ArrayList();
		boolean existing = false;

		if (proces != null) {
			for (int i = 0; i < proces.length; i++) {
				prcArray.add(proces[i]);
			}
			for (int i = 0; (!existing) && i < proces.length; i++) {
				if (proces[i].getName().equals(mdprc.getName())) {
					if (proces[i].getProjectPath().equals(mdprc.getProjectPath())) {
						existing = true;
					}
				}
			}
		}
		if (!existing) {
			prcArray.add(mdprc);
		}
		proces = new MDProcessingNode[prcArray.size()];
		proces = (MDProcessingNode[]) prcArray.toArray(proces);
		is.setProcessingNodes(proces);
	}

	/**
	 * The duplicate test here compares names only; the host holding the server is not part of the
	 * test.
	 */
	public void addMessageServer(MDLogicalHost mdlh, MDMessageServer mdsv) {
		MDMessageServer[] mdsvs = mdlh.getMessageServers();
		ArrayList msgArray = new ArrayList();
		boolean existing = false;

		if (mdsvs != null) {
			for (int i = 0; i < mdsvs.length; i++) {
				msgArray.add(mdsvs[i]);
			}
			for (int i = 0; (!existing) && i < mdsvs.length; i++) {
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
	 * Name-only duplicate test, as in addMessageServer.
	 */
	public void addIntegrationServer(MDLogicalHost mdlh, MDIntegrationServer mdis) {
		MDIntegrationServer[] mdiss = mdlh.getIntegrationServers();
		ArrayList mdisArray = new ArrayList();
		boolean existing = false;

		if (mdiss != null) {
			for (int i = 0; i < mdiss.length; i++) {
				mdisArray.add(mdiss[i]);
			}
			for (int i = 0; (!existing) && i < mdiss.length; i++) {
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
	 * Logical hosts are built before external systems, and both setters may receive null when
	 * nothing matched. The environment is read from the deployment on each call.
	 */
	public MDEnvironment getMDEnvironment() throws RepositoryException {
		Environment env = deployment.getEnvironment();
		MDEnvironment mdenv = new MDEnvironmentImpl(EnvironmentName, CMUri, prefixUriMap);
		mdenv.setName(env.getName());
		mdenv.setVersion(getVersion(env));
		mdenv.setLogicalHosts(getMDLogicalHosts());
		mdenv.setExternalSystems(getMDExternalSystems());
		return mdenv;
	}

	/**
	 * Wraps the environment tree in the root DeploymentPlan element. Each call builds new node
	 * elements but reuses the helper's host, server and external-system caches.
	 */
	public MDDeploymentPlan getMDMetaData() throws RepositoryException, CodeGenException {
		MDDeploymentPlan mdem = new MDDeploymentPLanImpl(EMMetaDataName, CMUri, prefixUriMap);
		mdem.setEnvironment(getMDEnvironment());

		return mdem;
	}
}
