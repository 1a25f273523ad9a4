/*
 * Hands out named loggers, each call building a new Log4JLogger.
 */
package com.cyvonor.codegen.logger.impl;

import com.cyvonor.codegen.logger.Logger;
import com.cyvonor.codegen.logger.LoggerFactory;

public class LoggerFactoryImpl implements LoggerFactory {

    public Logger getLogger(String loggerName) {
        // No caching: repeated names yield separate instances.
        return new Log4JLogger(loggerName);
    }
}
