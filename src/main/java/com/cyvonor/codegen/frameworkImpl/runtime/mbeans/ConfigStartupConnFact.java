package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.StartUpServiceFactory;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;

import java.util.Collection;
import java.util.Vector;

/**
 * Used to create the MBEAN monitor startup service bean
 *
 */
public class ConfigStartupConnFact implements StartUpServiceFactory {

    /**
     * Used to create the MBEAN config startup service bean
     *
     * @param projDeployment the deployment config for the project
     * @param codegenFramework the codegen implementation object
     * @param is the integration server we are running on
     * @return a collection of startup services
     * @throws StartServiceException if something bad happens
     */
    public Collection createStartUpServices(ProjectDeployment projDeployment,
                                            CodeGenFramework codegenFramework,
                                            IntegrationServer is)
                                        throws StartServiceException {
        // Always returns exactly one loader, built with the EAR name resolved for this deployment.
        Vector services = new Vector();
        try {
            // Use constructor that takes in param for earname
            ConfigMBeanLoader confLoader = new ConfigMBeanLoader(codegenFramework.getEarFileName(projDeployment));
            services.add(confLoader);
            return services;
        } catch (StartServiceException cEx) {
            throw cEx;
        } catch (Exception ex) {
            throw new StartServiceException("Exception occurred:", ex);
        }
    }
}
