package com.cyvonor.codegen.framework.runtime;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Finds the partners of a deployed service (request handlers, deployed services, environment
 * entries) through JNDI. load creates the named implementation and hands it the naming context.
 */
public abstract class DeployedServicePartners {

    /**
     * Loads className through the given class loader, creates it with its no-argument constructor
     * and sets its initial context.
     */
    public static DeployedServicePartners load(ClassLoader loader, String className,
                                               InitialContext ic)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (loader == null) {
            loader = DeployedServicePartners.class.getClassLoader();
        }
        DeployedServicePartners partners =
            (DeployedServicePartners) loader.loadClass(className).newInstance();
        partners.setInitialContext(ic);
        return partners;
    }

    public abstract void setInitialContext(InitialContext ic);

    public abstract Collection getRequestHandlers() throws NamingException, CreateException;

    public abstract Object getDeployedService(String jndiName, EJBContext ctx)
        throws NamingException, CreateException;

    public abstract String getJndiEnvValue(String key) throws NamingException;

    public abstract String getMbeanObjectName() throws NamingException;
}
