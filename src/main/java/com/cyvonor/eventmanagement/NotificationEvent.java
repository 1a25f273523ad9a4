package com.cyvonor.eventmanagement;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An event raised by a deployed component (an alert, for example): where it comes from (host,
 * environment, logical host, server, project and component), what it is (type, severity, status,
 * message code with its arguments) and its message.
 */
public class NotificationEvent implements Serializable {

    private String physicalHostName;
    private String deploymentName;
    private String environmentName;
    private String logicalHostName;
    private String serverType;
    private String serverName;
    private String componentType;
    private String projectName;
    private String componentName;
    private String componentProjectPathName;
    private String eventType;
    private int severity;
    private int status;
    private String messageCode;
    private String[] messageCodeArgs;
    private String messageDetails;
    private long timeStamp;

    NotificationEvent(String physicalHostName, String deploymentName, String environmentName,
                      String logicalHostName, String serverType, String serverName,
                      String componentType, String projectName, String componentName,
                      String eventType, int severity, int status, String messageCode,
                      String[] messageCodeArgs, String messageDetails) {
        this.physicalHostName = physicalHostName;
        this.deploymentName = deploymentName;
        this.environmentName = environmentName;
        this.logicalHostName = logicalHostName;
        this.serverType = serverType;
        this.serverName = serverName;
        this.componentType = componentType;
        this.projectName = projectName;
        this.componentName = componentName;
        this.eventType = eventType;
        this.severity = severity;
        this.status = status;
        this.messageCode = messageCode;
        this.messageCodeArgs = messageCodeArgs;
        this.messageDetails = messageDetails;
        this.timeStamp = System.currentTimeMillis();
    }

    public void setComponentProjectPathName(String componentProjectPathName) {
        this.componentProjectPathName = componentProjectPathName;
    }

    /**
     * The event's fields by name, in a fixed order; messageCodeArgs is joined with '|'.
     */
    Object[][] fields() {
        return new Object[][] {
            {"physicalHostName", physicalHostName},
            {"deploymentName", deploymentName},
            {"environmentName", environmentName},
            {"logicalHostName", logicalHostName},
            {"serverType", serverType},
            {"serverName", serverName},
            {"componentType", componentType},
            {"projectName", projectName},
            {"componentName", componentName},
            {"componentProjectPathName", componentProjectPathName},
            {"eventType", eventType},
            {"severity", Integer.valueOf(severity)},
            {"status", Integer.valueOf(status)},
            {"messageCode", messageCode},
            {"messageCodeArgs", messageCodeArgs == null ? null : String.join("|", messageCodeArgs)},
            {"messageDetails", messageDetails},
            {"timeStamp", Long.valueOf(timeStamp)}
        };
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("NotificationEvent[");
        Object[][] f = fields();
        for (int i = 0; i < f.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(f[i][0]).append('=').append(f[i][1]);
        }
        return sb.append(']').toString();
    }
}
