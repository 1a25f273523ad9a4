package com.cyvonor.connector.appconn.common;

/**
 * Interface representing the application connection.
 */
public interface ApplicationConnection {
    /**
     * Method to close the connection
     *
     * @throws ApplicationConnectionException
     *
     */
    public void close()
            throws ApplicationConnectionException;

    /**
     * Method to create an application object of the given type
     *
     * @param type The type of application object to create
     * @return The created application object
     * @throws ApplicationException
     *
     */
    public Object createApplication(String type)
            throws ApplicationException;
    /**
     * Method to create an OutputHandler
     *
     * @return The outputHandler to use
     * @throws ApplicationException
     *
     */
    public OutputHandler createOutputHandler()
            throws ApplicationException;
}
