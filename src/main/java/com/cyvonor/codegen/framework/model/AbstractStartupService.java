package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.runtime.StartUpServiceExcecutionContext;
import com.cyvonor.deployment.repository.ProjectDeployment;

import java.io.Serializable;
import java.util.List;

/**
 * Base for startup services; the config must be set before the context, framework or deployment.
 */
public abstract class AbstractStartupService implements StartUpService,
        Serializable {

    /**
     * Create a startup service.
     */
    public AbstractStartupService() throws StartServiceException {
    }

    /**
     * This holds the config file that corresponds to this startup service. 
     */
    protected StartUpServiceConfig mConfig = null;

    /**
     * This holds the context needed in which to start the startup service
     */
    protected StartUpServiceExcecutionContext mContext = null;

    /**
     * This holds the codegen framework object. 
     */
    protected CodeGenFramework mCodeGenFramework = null;

    /**
     * This holds the project deployment. 
     */
    protected ProjectDeployment mDeployment = null;

    /**
     * For a startup service that runs only once, this holds whether the 
     * service has started or not. 
     */
    protected boolean mStarted = false;

    /**
     * For an IS startup service that requires runtime of another service
     * this is a list of those services.
     */
    protected List mConstraints = null;

    /**
     * Set the StartUpServiceConfig for this StartUpService.
     *
     * @param config the StartUpServiceConfig for this StartUpService.
     */
    public void setConfig(StartUpServiceConfig config) {
        // Links the config back to this service so the config can read the name and set
        // constraints.
        mConfig = config;
        if ( mConfig != null ) {
            mConfig.setService ( this );
        }
    }

    /**
     * Returns the StartupServiceConfig for this startup service.
     *
     * @return the StartupServiceConfig for this startup service.
     */
    public StartUpServiceConfig getConfig() {
        return mConfig;
    }

    /**
     * Set the startup service context in which the MBean will be loaded.
     *
     * @param context the SartUpServiceExecutionContext for this service.
     */
    public void setContext(StartUpServiceExcecutionContext context) throws StartServiceException {
        // Parsing happens here, so setting the context again parses the config element again.
        mContext = context;
        if (mConfig != null) {
            try {
                mConfig.parse(mContext.getConfigElement());
            } catch (XMLDocumentException e) {
                throw new StartServiceException ( "XMLDocumentException occurred.", e );
            }
        }
    }

    /**
     * Need to be able to get at the StartupServiceExecutionContext to get 
     * other information that might be needed. e.g. information about the 
     * codeGenFramework. 
     *
     * @return the StartupSerivceExcecutionContext
     */
    public StartUpServiceExcecutionContext getContext() {
        return mContext;
    }

    /**
     * Executes this startup service.
     */
    public abstract void execute() throws StartServiceException;

    /**
     * Stop the runing of the MBean if possible. 
     */
    public abstract void stop() throws StartServiceException;
    /**
     * Get the name of this Startup Service. The name of a startup service is used to 
     * distinguish it from other startup services. 
     *
     * @return the name of the startup service
     */
    public abstract String getName();

    /**
     * Return the type of the StartupService. The type is used to distinguish 
     * different startup services from each other. 
     *
     * @return the type of the startup service. 
     */
    public abstract String getType();

    /**
     * Get the CodeGenFramework object that is available to use. 
     *
     * @return the codegen framework object
     */
    public CodeGenFramework getCodeGenFramework() throws StartServiceException 
    {
        return mCodeGenFramework;
    }
    
    /**
     * Also passes the framework to the config; with no config set this throws
     * NullPointerException.
     */
    public void setCodeGenFramework(CodeGenFramework frm) throws StartServiceException
    {
        mCodeGenFramework = frm;
        ((AbstractStartupServiceConfig)mConfig).setCodeGenFramework(frm);
    }

    /**
     * Get the ProjectDeployment object that is available to use. 
     *
     * @return the ProjectDeployment framework object
     */
    public ProjectDeployment getProjectDeployment() throws StartServiceException {
        return mDeployment;
    }
    
    /**
     * Same as setCodeGenFramework: the config must already be set.
     */
    public void setProjectDeployment(ProjectDeployment deployment) 
            throws StartServiceException {
        mDeployment = deployment;
        ((AbstractStartupServiceConfig)mConfig).setProjectDeployment(deployment);
    }
    /**
     * Set a list of constraints that need to be met before executing this startup service. 
     */
    public void setConstraints(List constraints){ mConstraints = constraints; }

    /**
     * Return the list of constraints. 
     *
     * @return a list of constraints that need to be met before executing 
     */
    public List getConstraints(){ return mConstraints; }

    /**
     * Get the status whether this startup service has been started. 
     */
    public boolean isStarted(){ return mStarted; }

    /**
     * Set the status of this Startup Service. 
     */
    public void setStarted(boolean started){ mStarted = started; }

}
