/*
 * Checked exception type that carries only an optional message, with no cause.
 */
package com.cyvonor.connector.ejbadapter.webservice;

public class EjbWebServiceException extends Exception {
    public EjbWebServiceException () {
        super ();
    }

    public EjbWebServiceException (String aMessage) {
        super (aMessage);
    }
}
