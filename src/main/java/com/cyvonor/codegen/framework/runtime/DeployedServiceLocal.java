package com.cyvonor.codegen.framework.runtime;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of a deployed service.
 */
public interface DeployedServiceLocal extends EJBLocalObject, DeployedService {
}
