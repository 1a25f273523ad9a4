/*
 * Builds notification events from a set of deployment and project fields and passes them to an
 * event forwarder MBean. The constructor resolves an MBean server, from the argument or else from
 * the registry, and records the local host name. The setters fill in the fields that each later
 * event carries. The six severity methods all call sendAlert, which builds the event with the
 * shared factory and hands it to sendEvent; sendEvent converts the event to open-MBean data and
 * delivers it through a JMX invoke, and send failures are logged, never thrown to the caller.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;
import com.cyvonor.eventmanagement.EventDataConverter;
import com.cyvonor.eventmanagement.EventDataConverterFactory;
import com.cyvonor.eventmanagement.EventFactory;
import com.cyvonor.eventmanagement.NotificationEvent;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * This class is used to generate alert management events and forward them
 * through the event forwarder MBean.
 */
public class AlerterSupport implements Serializable
{
    /**
     * Unchecked, so the constructor can throw it without declaring it; it is an inner class, so
     * creating one needs an enclosing AlerterSupport instance.
     */
    public class NoMbeanServerException extends RuntimeException
    {
        public NoMbeanServerException()
        {
        }

        public NoMbeanServerException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public NoMbeanServerException(String message)
        {
            super(message);
        }

        public NoMbeanServerException(Throwable cause)
        {
            super(cause);
        }
    }

    private static Logger LOGGER = Logger.getLogger(AlerterSupport.class.getName());
    private EventFactory eventFactory = null;
    private String physicalHostName = null;
    private String deploymentName = null;
    private String environmentName = null;
    private String lHName = null;
    private String iSName = null;
    private String unConvertedProjName = null;
    private String unConvertedCollabName = null;
    private String projectFullPath = null;

    private String componentType = "COLLABORATION";
    /**
     * Only sendAlert uses this as the event type; sendCustomAlert always passes "Alert".
     */
    private String eventType = "Alert";

    /**
     * Transient, so it is left out when the object is serialized; the constructor is the only
     * place that assigns it.
     */
    private transient MBeanServer mbeanServer = null;

    /**
     * If the argument is null, the server comes from the registry; if that is also null,
     * NoMbeanServerException leaves the constructor, because the catch below handles only
     * UnknownHostException.
     */
    public AlerterSupport(MBeanServer mBeanServer)
    {
        try
        {
            eventFactory = getEventFactory();
            mbeanServer = mBeanServer;

            if (mbeanServer == null)
            {
                mbeanServer = MbeanLoaderRegistry.getInstance().findMBeanServer();
                if (mbeanServer == null)
                {
                    LOGGER.error("No Mbean server is obtained");
                    throw new NoMbeanServerException("No Mbean server is obtained");
                }
            }
            // If this lookup throws, the error is only logged and the host name stays null; the
            // factory and server are already set.
            physicalHostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) // getLocalHost() throws UnknownHostException
        {
            LOGGER.error("The host is unknown", e);
        }
    }

    public void setDeploymentName(String deploymentName)
    {
        this.deploymentName = deploymentName;
    }

    public void setEnvironmentName(String environment)
    {
        this.environmentName = environment;
    }

    public void setLHName(String lhName)
    {
        this.lHName = lhName;
    }

    public void setISName(String isName)
    {
        this.iSName = isName;
    }

    public void setUnConvertedProjName(String unconvertedProjName)
    {
        this.unConvertedProjName = unconvertedProjName;
    }

    public void setUnConvertedCollabName(String unConvertedCollabName)
    {
        this.unConvertedCollabName = unConvertedCollabName;
    }

    public void setProjectFullPath(String projectFullPath)
    {
        this.projectFullPath = projectFullPath;
    }

    /**
     * Set the component Type
     *
     * @param componentType
     */
    public void setComponentType(String componentType)
    {
        this.componentType = componentType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    /**
     * Severity numbers rise as importance falls: fatal passes 0, critical 1, major 2, minor 3,
     * warning 4 and info 5.
     */
    public void fatal(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 0, status);
    }

    public void critical(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 1, status);
    }

    public void major(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 2, status);
    }

    public void minor(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 3, status);
    }

    public void warning(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 4, status);
    }

    public void info(String msg, int status, String messageCode)
    {

        sendAlert(msg, messageCode, 5, status);
    }

    /**
     * The fields are read at call time, so setters called after construction affect later alerts,
     * and a field never set is passed as null. Host, environment, lHName, iSName, project and
     * collaboration names go in twice: once as named arguments and once in the string array.
     * Failures while building the event are logged here; sendEvent logs its own.
     */
    public void sendAlert(String msg, String messageCode, int severity, int status)

    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("sending alert: msg=" + msg + " severity=" + severity);
        }
        try
        {
            NotificationEvent event = getEventFactory().getNotificationEvent(physicalHostName, deploymentName,
                    environmentName, lHName, "INTEGRATION", iSName, componentType,
                    unConvertedProjName, unConvertedCollabName, eventType, severity, status, messageCode,
                    new String[] { physicalHostName, environmentName, lHName, iSName, unConvertedProjName,
                            unConvertedCollabName }, msg);

            sendEvent(event);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("alert sent:" + event.toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * This differs from sendAlert in two places. The event type is always "Alert", and the type
     * argument takes the slot that sendAlert gives to messageCode.
     */
    public void sendCustomAlert(String msg, int severity, String type, int status)

    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("sending alert: msg=" + msg + " severity=" + severity);
        }
        try
        {
            NotificationEvent event = getEventFactory().getNotificationEvent(physicalHostName, deploymentName,
                    environmentName, lHName, "INTEGRATION", iSName, componentType,
                    unConvertedProjName, unConvertedCollabName, "Alert", severity, status, type,
                    new String[] { physicalHostName, environmentName, lHName, iSName, unConvertedProjName,
                            unConvertedCollabName }, msg);

            sendEvent(event);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("alert sent:" + event.toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The project path is set on the event before any check. If the forwarder MBean is not
     * registered, the event is dropped with a log entry.
     */
    private void sendEvent(NotificationEvent aEvent)
    {
        try
        {
            aEvent.setComponentProjectPathName(projectFullPath);

            ObjectName lObjectName = new ObjectName("EventManagement:name=EventForwarderMBean");
            if (!mbeanServer.isRegistered(lObjectName))
            {
                LOGGER.error("EventPublisher MBean is not registered. Event discarded.");
                return;
            }

            EventDataConverter converter = EventDataConverterFactory.getEventDataConverter();
            // The event is converted to CompositeData, the open-MBean type that forwardEvent
            // takes, with "" as the second argument.
            CompositeData eventData = converter.getEventCompositeData(aEvent, "");

            // The signature must list forwardEvent's parameter types in order, here one
            // CompositeData, so the server can select the matching operation.
            String[] paramsSig =
            { "javax.management.openmbean.CompositeData" };
            Object[] params =
            { eventData };

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("publish event: " + aEvent);
            }

            if (!mbeanServer.isRegistered(lObjectName))
            {
                LOGGER.warn("Event Management Mbean is not yet registered event is dropped");
                return;
            }

            // InstanceNotFoundException can still occur if the MBean is unregistered between the
            // check and this call. It has its own catch, and every other failure falls to the last
            // catch.
            mbeanServer.invoke(lObjectName, "forwardEvent", params, paramsSig);
        }
        catch (MalformedObjectNameException e)
        {
            LOGGER.fatal("EventPublisher MBean name is not valid: EventManagement:name=EventPublisher", e);
        }
        catch (InstanceNotFoundException e)
        {
            LOGGER.error("EventPublisher MBean instance not found EventManagement:name=EventPublisher", e);
        }
        catch (Exception e)
        {
            LOGGER.error("Other exception", e);
        }
    }

    /**
     * Creates the factory on first use and reuses it afterwards; the constructor already calls
     * this, so both send methods normally share one instance.
     */
    private EventFactory getEventFactory()
    {
        if (eventFactory == null)
        {
            eventFactory = new EventFactory();
        }
        return eventFactory;
    }

}
