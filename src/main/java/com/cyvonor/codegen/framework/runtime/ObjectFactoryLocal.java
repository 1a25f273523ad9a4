package com.cyvonor.codegen.framework.runtime;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of a message factory.
 */
public interface ObjectFactoryLocal extends EJBLocalObject, ObjectFactory {
}
