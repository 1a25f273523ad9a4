/*
 * Adapts the Logger interface to log4j: each method forwards its arguments unchanged to one log4j
 * logger fixed at construction.
 */
package com.cyvonor.codegen.logger.impl;

import com.cyvonor.codegen.logger.Logger;

/**
 * A collaboration logger over the log4j logger of the same category.
 */
public class Log4JLogger implements Logger {

    private final org.apache.log4j.Logger mLogger;

    public Log4JLogger(String category) {
        // log4j returns the same logger for the same category name, so instances built with one
        // category share its level and appenders.
        mLogger = org.apache.log4j.Logger.getLogger(category);
    }

    public boolean isDebugEnabled() {
        return mLogger.isDebugEnabled();
    }

    public void debug(Object message) {
        mLogger.debug(message);
    }

    public void info(Object message) {
        mLogger.info(message);
    }

    public void warn(Object message) {
        mLogger.warn(message);
    }

    public void error(Object message) {
        mLogger.error(message);
    }

    public void error(Object message, Throwable t) {
        mLogger.error(message, t);
    }
}
