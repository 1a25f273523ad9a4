package com.cyvonor.codegen.framework.runtime;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home of a deployed service.
 */
public interface DeployedServiceHome extends EJBLocalHome {

    /**
     * Returns a local view of the service. A container failure arrives as CreateException.
     */
    public DeployedServiceLocal create() throws CreateException;
}
