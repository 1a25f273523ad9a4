package com.cyvonor.codegen.logger;

/**
 * The logger that generated collaborations write to, obtained from a LoggerFactory by category.
 */
public interface Logger {

    /**
     * Lets callers skip building a debug message when debug output is off.
     */
    boolean isDebugEnabled();

    void debug(Object message);

    void info(Object message);

    void warn(Object message);

    void error(Object message);

    void error(Object message, Throwable t);
}
