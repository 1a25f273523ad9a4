package com.cyvonor.eventmanagement;

/**
 * Creates the events that components send.
 */
public class EventFactory {

    public NotificationEvent getNotificationEvent(String physicalHostName, String deploymentName,
                                                  String environmentName, String logicalHostName,
                                                  String serverType, String serverName,
                                                  String componentType, String projectName,
                                                  String componentName, String eventType,
                                                  int severity, int status, String messageCode,
                                                  String[] messageCodeArgs,
                                                  String messageDetails) {
        return new NotificationEvent(physicalHostName, deploymentName, environmentName,
            logicalHostName, serverType, serverName, componentType, projectName, componentName,
            eventType, severity, status, messageCode, messageCodeArgs, messageDetails);
    }
}
