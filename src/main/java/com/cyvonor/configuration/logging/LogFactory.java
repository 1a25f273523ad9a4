/*
 * Wraps a log4j logger in the library's own Logger interface, creating a new adapter on each
 * getLogger call. Each level maps to the log4j level of the same name, except that devDebug and
 * debug both go to DEBUG, config goes to INFO, and entering and exiting become TRACE messages.
 */
package com.cyvonor.configuration.logging;

import org.apache.log4j.Level;

/**
 * Hands out the configuration library's loggers, each over the log4j logger of the same name.
 */
public class LogFactory {

    public static Logger getLogger(String name) {
        return new Log4JAdapter(org.apache.log4j.Logger.getLogger(name));
    }

    private static class Log4JAdapter implements Logger {

        private final org.apache.log4j.Logger mLog;

        Log4JAdapter(org.apache.log4j.Logger log) {
            mLog = log;
        }

        /**
         * isEnabledFor is used for FATAL, ERROR and WARN because log4j's Logger offers dedicated
         * checks only for INFO, DEBUG and TRACE, which are used below.
         */
        public boolean isFatalEnabled() { return mLog.isEnabledFor(Level.FATAL); }
        public void fatal(String msg) { mLog.fatal(msg); }
        public void fatal(String msg, Throwable t) { mLog.fatal(msg, t); }

        public boolean isErrorEnabled() { return mLog.isEnabledFor(Level.ERROR); }
        public void error(String msg) { mLog.error(msg); }
        public void error(String msg, Throwable t) { mLog.error(msg, t); }

        public boolean isWarnEnabled() { return mLog.isEnabledFor(Level.WARN); }
        public void warn(String msg) { mLog.warn(msg); }
        public void warn(String msg, Throwable t) { mLog.warn(msg, t); }

        public boolean isInfoEnabled() { return mLog.isInfoEnabled(); }
        public void info(String msg) { mLog.info(msg); }
        public void info(String msg, Throwable t) { mLog.info(msg, t); }

        public boolean isDevDebugEnabled() { return mLog.isDebugEnabled(); }
        public void devDebug(String msg) { mLog.debug(msg); }
        public void devDebug(String msg, Throwable t) { mLog.debug(msg, t); }

        /**
         * Config messages share INFO, so they cannot be turned on or off apart from info messages.
         */
        public boolean isConfigEnabled() { return mLog.isInfoEnabled(); }
        public void config(String msg) { mLog.info(msg); }

        public boolean isDebugEnabled() { return mLog.isDebugEnabled(); }
        public void debug(String msg) { mLog.debug(msg); }
        public void debug(String msg, Throwable t) { mLog.debug(msg, t); }

        public boolean isTraceEnabled() { return mLog.isTraceEnabled(); }
        public void trace(String msg) { mLog.trace(msg); }
        public void trace(String msg, Throwable t) { mLog.trace(msg, t); }

        public boolean isEnteringEnabled() { return mLog.isTraceEnabled(); }
        public void entering(String sourceClass, String sourceMethod) {
            mLog.trace("ENTRY " + sourceClass + "." + sourceMethod);
        }
        public void entering(String sourceClass, String sourceMethod, Object[] params) {
            // A null params array is logged as an empty list, e.g. entering("A", "b", null) logs
            // "ENTRY A.b []"; Arrays.asList gives the bracketed, comma-separated form.
            mLog.trace("ENTRY " + sourceClass + "." + sourceMethod + " "
                    + java.util.Arrays.asList(params == null ? new Object[0] : params));
        }

        public boolean isExitingEnabled() { return mLog.isTraceEnabled(); }
        public void exiting(String sourceClass, String sourceMethod) {
            mLog.trace("RETURN " + sourceClass + "." + sourceMethod);
        }
        public void exiting(String sourceClass, String sourceMethod, Object result) {
            // String concatenation prints a null result as "null", e.g. "RETURN A.b null".
            mLog.trace("RETURN " + sourceClass + "." + sourceMethod + " " + result);
        }
    }
}
