/*
 * Gives a collaboration an Alerter that forwards each alert to one AlerterSupport built for the
 * given MBean server. Every alert carries status 0. The six fixed levels call the matching
 * AlerterSupport methods, and custom alerts turn a level name into a severity index through
 * LEVELS.
 */
package com.cyvonor.codegen.alerter.impl;

import com.cyvonor.codegen.alerter.Alerter;
import com.cyvonor.codegen.alerter.AlerterFactory;
import com.cyvonor.codegen.frameworkImpl.runtime.AlerterSupport;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Gives a collaboration its Alerter, which sends each alert as an event through AlerterSupport.
 */
public class AlerterFactoryImpl implements AlerterFactory {

    /** The status that every alert of a collaboration carries. */
    private static final int STATUS = 0;

    /** The alert levels in AlerterSupport's severity order, fatal 0 to info 5. */
    private static final String[] LEVELS = {"FATAL", "CRITICAL", "MAJOR", "MINOR", "WARNING", "INFO"};

    public Alerter getAlerter(MBeanServer mserver, ObjectName name) {
        // Built once for each Alerter and shared by all of its methods.
        final AlerterSupport support = new AlerterSupport(mserver);
        return new Alerter() {
            // Only fatal passes an alert type and declares Exception; the other fixed levels send
            // a null alert type.
            public void fatal(String alertType, String opMsg) throws Exception {
                support.fatal(opMsg, STATUS, alertType);
            }

            public void critical(String errorMsg) {
                support.critical(errorMsg, STATUS, null);
            }

            public void major(String errorMsg) {
                support.major(errorMsg, STATUS, null);
            }

            public void minor(String errorMsg) {
                support.minor(errorMsg, STATUS, null);
            }

            public void warning(String warningMsg) {
                support.warning(warningMsg, STATUS, null);
            }

            public void info(String infoMsg) {
                support.info(infoMsg, STATUS, null);
            }

            public void custom(String alertType, String alertLevel, String alertMsg) {
                // Unmatched or null level names fall back to the last entry, INFO (5); the match
                // ignores case, so "warning" gives 4.
                int severity = LEVELS.length - 1;
                for (int i = 0; i < LEVELS.length; i++) {
                    if (LEVELS[i].equalsIgnoreCase(alertLevel)) {
                        severity = i;
                    }
                }
                // This call takes severity before the alert type and the status last, unlike the
                // level methods.
                support.sendCustomAlert(alertMsg, severity, alertType, STATUS);
            }
        };
    }
}
