package com.cyvonor.connector.logging;

/**
 * Hands out the connectors' loggers by category name.
 */
public class LogFactory {

    public static Logger getLogger(String category) {
        // Each call returns a new wrapper, but the log4j logger under it is the same for a given
        // category.
        return new Logger(org.apache.log4j.Logger.getLogger(category));
    }
}
