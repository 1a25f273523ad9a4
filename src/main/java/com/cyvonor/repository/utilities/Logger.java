/*
 * Wraps one java.util.logging logger and forwards each call to it, turning the repository's Level
 * into the matching java.util.logging level through toJavaLevel.
 */
package com.cyvonor.repository.utilities;

/**
 * The repository's logger: a thin wrapper over a java.util.logging logger of the same name.
 */
public class Logger {

    private final java.util.logging.Logger mLogger;

    private Logger(java.util.logging.Logger logger) {
        mLogger = logger;
    }

    /**
     * Each call makes a new wrapper, yet java.util.logging returns its existing logger for a known
     * name, so such wrappers share its level and handlers.
     */
    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    public boolean isLoggable(Level level) {
        return mLogger.isLoggable(level.toJavaLevel());
    }

    public void log(Level level, String msg) {
        mLogger.log(level.toJavaLevel(), msg);
    }

    public void log(Level level, String msg, Throwable thrown) {
        mLogger.log(level.toJavaLevel(), msg, thrown);
    }

    public void finer(String msg) {
        mLogger.finer(msg);
    }

    public void entering(String sourceClass, String sourceMethod) {
        mLogger.entering(sourceClass, sourceMethod);
    }
}
