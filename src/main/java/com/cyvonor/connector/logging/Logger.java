/*
 * Wraps one log4j logger per instance and forwards each call to it unchanged, message and
 * throwable alike.
 */
package com.cyvonor.connector.logging;

/**
 * The connectors' logger: hands each call on to the log4j logger of the same name.
 */
public class Logger {

    private final org.apache.log4j.Logger mLogger;

    /**
     * Package-private, so instances come from LogFactory, which wraps the log4j logger of the
     * category.
     */
    Logger(org.apache.log4j.Logger logger) {
        mLogger = logger;
    }

    /**
     * Lets callers skip building a debug message, as Alerter does.
     */
    public boolean isDebugEnabled() {
        return mLogger.isDebugEnabled();
    }

    public void debug(Object msg) {
        mLogger.debug(msg);
    }

    public void debug(Object msg, Throwable t) {
        mLogger.debug(msg, t);
    }

    public void info(Object msg) {
        mLogger.info(msg);
    }

    public void info(Object msg, Throwable t) {
        mLogger.info(msg, t);
    }

    public void warn(Object msg) {
        mLogger.warn(msg);
    }

    public void warn(Object msg, Throwable t) {
        mLogger.warn(msg, t);
    }

    public void error(Object msg) {
        mLogger.error(msg);
    }

    public void error(Object msg, Throwable t) {
        mLogger.error(msg, t);
    }
}
