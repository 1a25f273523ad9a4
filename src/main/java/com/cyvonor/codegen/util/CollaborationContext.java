package com.cyvonor.codegen.util;

/**
 * This Context provides simple access to the name of the collaboration as well
 * as the project in which the collaboration resides. For example if the following eWay Connectors and Logical Hosts are defined:
 * <ul>
 * <li><b>TimerConnector:</b> Logical Host = LHTimerHostCP, Connector = LiveTimerConnectorCP</li>
 * <li><b>RMIIIOPConnector1:</b> Logical Host = LHRMIIIOPHostCP, Connector = LiveRMIIIOPConnectorCP</li>
 * <li><b>FileConnector1:</b> Logical Host = LHFileHostCP, Connector = LiveFileConnectorCP</li>
 * <li><b>JMSConnector1:</b> Logical Host = LHJMSHostCP, Connector = LiveJMSConnectorCP</li>
 * <li><b>FileConnector2:</b> Logical Host = LHFileHostCP, Connector = LiveFileConnectorCP2</li>
 * <li><b>RMIIIOPConnector2:</b> Logical Host = LHRMIIIOPHostCP, Connector = LiveRMIIIOPConnectorCP2</li>
 * <li><b>JMSConnector2:</b> Logical Host = LHJMSHostCP, Connector = LiveJMSConnectorCP2</li>
 * </ul>
 * And the following deployment profiles are defined:
 * <ul>
 * <li><b>TimerToRMIIIOPCP:</b> From = TimerConnector, To = RMIIIOPConnector1</li>
 * <li><b>RMIIIOPToFileCP2:</b> From = RMIIIOPConnector1, To = FilConnector1</li>
 * <li><b>RMIIIOPToFileCP:</b> From = RMIIIOPConnector1} To = FileConnector2</li>
 * <li><b>FileToJMSCP:</b> From = FileConnector2, To = JMSConnector1</li>
 * <li><b>JMSToRMIIIOPCP:</b> From = JMSConnector1, To = RMIIIOPConnector2</li>
 * <li><b>RMIIIOPToJMSCP:</b> From = RMIIIOPConnector2, To = JMSConnector2</li>
 * </ul>
 * <p>
 * The collaboration context, then would return the appropriate values for the collaboration name,
 * deployment profile name, project path, and connectivity map name when the following methods are called.
 * </p>
 * <ul>
 * <li>getCollaborationName() = CB1</li>
 * <li>getDeploymentProfileName() = RMIIIOPToFileCP</li>
 * <li>getProjectPath() = Project1</li>
 * <li>getConnectivityMapName() = I2</li>
 * </ul>
 */
public interface CollaborationContext {

  /**
   * returns the name of the collaboration.
   * <p>
   * For example if the (class and/or jndi) name associated with the collaboration in the connectivity map is <code>CB1</code>,
   * then <code>CB1</code> is the value that would be returned by this method.
   *
   * @return the (java) name of the collaboration.
   */
  String getCollaborationName();

  /**
   * returns the name of the deployment profile.
   * <p>
   * The name of the delployment profile (maintained by the Connectivity Map) that is associated with 
   * this collaboration.
   *
   * @return the name of the deployment profile associated with this collaboration.
   */
  String getDeploymentProfileName();

  /**
   * returns the name of the project in which the collaboration exists.
   *
   * @return the name of the project in which the collaboration exists.
   */
  String getProjectPath();

  /**
   * returns the path to the connectivity map that references this collaboration.
   * <p>
   * The string is returned with slash ("/") as the seperator charactor.
   * </p>
   *
   * @return the path (from the project root) toward the connectivity map (e.g. <code>System/I1</code>), the string 
   * returned will use slash ("/") as the seperator character.
   */
  String getConnectivityMapName();
}
