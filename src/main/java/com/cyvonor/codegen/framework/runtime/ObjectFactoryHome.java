package com.cyvonor.codegen.framework.runtime;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home of a message factory.
 */
public interface ObjectFactoryHome extends EJBLocalHome {

    /**
     * Returns a local view of the message factory. A container failure arrives as CreateException.
     */
    public ObjectFactoryLocal create() throws CreateException;
}
