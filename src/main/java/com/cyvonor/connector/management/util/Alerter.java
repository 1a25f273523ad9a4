package com.cyvonor.connector.management.util;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.text.MessageFormat;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

/**
 * Sends the connectors' alerts to the management side: each alert goes out as a JMX
 * notification whose source is the monitor's object name, whose type is the alert code and
 * whose user data is the level. Listeners register with addNotificationListener.
 */
public class Alerter extends NotificationBroadcasterSupport {

    /** Type of an alert that was sent without a code. */
    public static final String ALERT_TYPE = "connector.alert";

    /**
     * One shared broadcaster for the whole process, so listeners added here receive alerts from
     * every sender.
     */
    private static final Alerter sInstance = new Alerter();

    private final Logger mLog = LogFactory.getLogger(Alerter.class.getName());

    /**
     * Grows by one per alert and is only touched under the lock on this instance, so the first
     * alert gets 1.
     */
    private long mSequence;

    public static Alerter getInstance() {
        return sInstance;
    }

    /**
     * Sends an alert with a code; the arguments, when given, fill the message's {n} places.
     */
    public void sendAlert(ObjectReference aMonitor, String aCode, Object[] aArguments,
                          String aMessage, int aLevel) {
        // Without arguments the message goes out as given, so quotes and braces in it stay
        // literal.
        String lMessage = aArguments == null ? aMessage : MessageFormat.format(aMessage, aArguments);
        Notification lAlert;
        synchronized (this) {
            // The increment runs under the lock so two threads never share a sequence number. A
            // null aMonitor throws NullPointerException here.
            lAlert = new Notification(aCode == null ? ALERT_TYPE : aCode,
                                      aMonitor.getObjectName(), ++mSequence, lMessage);
        }
        lAlert.setUserData(Integer.valueOf(aLevel));
        if (mLog.isDebugEnabled()) {
            mLog.debug("sendAlert: " + lAlert.getType() + " (" + aLevel + ") " + lMessage);
        }
        // Listeners are called from sendNotification, outside the lock.
        sendNotification(lAlert);
    }

    public void sendAlert(ObjectReference aMonitor, String aMessage, int aLevel) {
        sendAlert(aMonitor, null, null, aMessage, aLevel);
    }
}
