package com.cyvonor.eventmanagement;

/**
 * Builds management events.
 */
public class EventFactory {

    /**
     * An event of the given origin, kind, severity (0 fatal to 5 info) and status; the message
     * code's arguments are joined to the message details.
     */
    public NotificationEvent getNotificationEvent(String physicalHostName, String deploymentName,
            String environmentName, String logicalHostName, String serverType, String serverName,
            String componentType, String projectName, String componentName, String type,
            int severity, int status, String messageCode, String[] messageCodeArgs,
            String message) {
        StringBuffer details = new StringBuffer(message == null ? "" : message);
        if (messageCodeArgs != null) {
            details.append(" [");
            for (int i = 0; i < messageCodeArgs.length; i++) {
                details.append(i == 0 ? "" : ", ").append(messageCodeArgs[i]);
            }
            details.append(']');
        }
        return new NotificationEvent(new Object[] {
            physicalHostName, deploymentName, environmentName, logicalHostName, serverType,
            serverName, componentType, null, projectName, componentName, type,
            Integer.valueOf(severity), Integer.valueOf(status), messageCode, details.toString(),
            Long.valueOf(System.currentTimeMillis())
        });
    }
}
