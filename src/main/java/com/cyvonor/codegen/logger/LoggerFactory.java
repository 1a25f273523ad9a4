/*
 * Defines a single-method contract for obtaining a Logger from a string token.
 */
package com.cyvonor.codegen.logger;

public interface LoggerFactory {

    Logger getLogger(String token);
}
