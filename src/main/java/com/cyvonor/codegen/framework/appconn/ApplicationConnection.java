package com.cyvonor.codegen.framework.appconn;

/**
 * Interface for application connections used with the virtual connection
 * factory.
 */
public interface ApplicationConnection {
    /**
     * Creates a handle to an application object.
     */
    Object createApplication(String name) throws ApplicationException;

    /**
     * Creates an output handler that can be used to send data to the
     * comm server.
     */
    OutputHandler createOutputHandler() throws ApplicationException;

    /**
     * Closes the connection and cleans up any resources used by the connection.
     */
    void close() throws ApplicationConnectionException;
}
