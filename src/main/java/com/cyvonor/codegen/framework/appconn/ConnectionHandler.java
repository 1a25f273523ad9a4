package com.cyvonor.codegen.framework.appconn;

/**
 * Handler interface used to hold and manage application connections.
 */
public interface ConnectionHandler {
    /**
     * Gets the application connection
     *
     * @param connHandler pointer to connection handler. This will be needed
     *        by the implementation of this interface to locate the handler.
     * @return <code>Object</code> the application connection.  It
     *         is an object here because the return object types may vary
     *         from one third-party to another.
     */
    Object getAppConnection(Object connHandler) throws Exception;

    /**
     * Gets a named application connection.
     *
     * @param connHandler pointer to connection handler.
     * @param name name of connection.
     * @return <code>Object</code> the application connection.  It
     *         is an object here because the return object types may vary
     *         from one third-party to another.
     */
    Object getAppConnection(Object connHandler, String name) throws Exception;

    /**
     * Returns a handle to the interface to the comm-server client.
     *
     * @param connHandler pointer to connection handler.
     * @param name name of connection.
     */
    Object getClientHandle(Object connHandler, String name) throws Exception;

    /**
     * Returns a handle to a OutputHandler that can be used to communicate with
     * the comm server.
     */
    Object getOutputHandler(Object connHandler) throws Exception;

    /**
     * Closes the connections held by the handler.
     */
    void closeConnection(Object connHandler) throws Exception;
}
