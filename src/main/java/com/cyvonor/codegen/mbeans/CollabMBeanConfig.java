package com.cyvonor.codegen.mbeans;

import com.cyvonor.codegen.framework.model.AbstractMBeanLoaderServiceConfig;
import com.cyvonor.codegen.framework.model.MBeanLoaderException;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import org.apache.log4j.Logger;
import com.cyvonor.model.common.cme.Deployable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for one collaboration monitor MBean; it carries the names that CollabMBeanLoader
 * passes to the CollabMonitor constructor and writes and reads them as XML attributes.
 */
public class CollabMBeanConfig extends AbstractMBeanLoaderServiceConfig implements Serializable {
    private static Logger logger = null;
    private static final String collabNameAttr = "collabName";
    private static final String projectNameAttr = "projectName";
    private static final String deploymentNameAttr = "deploymentName";
    private static final String isNameAttr = "isName";
    private static final String lhNameAttr = "lhName";
    private static final String jmsSourceAttr = "jmsSource";
    private static final String environmentNameAttr = "environment";
    private static final String connectorTypeNameAttr = "connectorType";
    private static final String moduleNameAttr = "moduleName";
    private static final String applicationNameAttr = "applicationName";
    private static final String unConvertedProjectNameAttr = "unConvertedProjectName";
    private static final String unConvertedCollabNameAttr = "unConvertedCollabName";
    private static final String collaborationTypeAttr = "collaborationType";
    private static final String inboundObjectNameEl = "InboundObjectName";
    private static final String projectFullPathAttr = "projectFullPath";
    private Deployable mDeployable = null;
    private String mCollabName = null;
    private String mProjectName = null;
    private String mDeploymentName = null;
    private String mIsName = null;
    private String mLhName = null;
    private String mJmsSource = null;
    private String mEnvironment = null;
    private String mConnectorType = null;
    private String mModuleName = null;
    private String mApplicationName = null;
    private String mUnConvertedProjName = null;
    private String mUnConvertedCollabName = null;
    private String mCollaborationType = null;
    private Vector mInboundObjectNames = null;
    private String mProjectFullPath = null;
    private static boolean isDebugEnabled = false;

    static {
        logger = Logger.getLogger(CollabMBeanConfig.class.getName());
        isDebugEnabled = logger.isDebugEnabled();
    }

    /**
     * Creates a new CollabMBeanConfig instance
     */
    public CollabMBeanConfig() {
    }

    // Add additional attributes for this subclass
    protected HashMap additionalAttributes() throws StartServiceException {

        // The parent may return null, so a fresh map is made; every field is put even when null,
        // so every attribute key is always present.
        HashMap map = super.additionalAttributes();

        if (map == null) {
            map = new HashMap();
        }

        map.put(collabNameAttr, mCollabName);
        map.put(projectNameAttr, mProjectName);
        map.put(deploymentNameAttr, mDeploymentName);
        map.put(isNameAttr, mIsName);
        map.put(lhNameAttr, mLhName);
        map.put(jmsSourceAttr, mJmsSource);
        map.put(environmentNameAttr, mEnvironment);
        map.put(connectorTypeNameAttr, mConnectorType);
        map.put(moduleNameAttr, mModuleName);
        map.put(applicationNameAttr, mApplicationName);
        map.put(unConvertedProjectNameAttr, mUnConvertedProjName);
        map.put(unConvertedCollabNameAttr, mUnConvertedCollabName);
        map.put(collaborationTypeAttr, mCollaborationType);
        map.put(projectFullPathAttr, mProjectFullPath);

        return map;
    }

    /**
     * The loader's name is set from mName after super.additionalParse, so mName must already hold
     * the parsed value by then.
     */
    protected void additionalParse(Element xmlElement) throws XMLDocumentException {
        super.additionalParse(xmlElement);
        ((CollabMBeanLoader) mService).setName(mName);
        // Each attribute is read with the flag set to true, the same flag used for every attribute
        // here; the field takes whatever the call returns, including when the attribute is absent.
        mCollabName = XMLDocumentUtils.getAttribute(xmlElement, collabNameAttr, true);
        mProjectName = XMLDocumentUtils.getAttribute(xmlElement, projectNameAttr, true);
        mDeploymentName = XMLDocumentUtils.getAttribute(xmlElement, deploymentNameAttr, true);
        mIsName = XMLDocumentUtils.getAttribute(xmlElement, isNameAttr, true);
        mLhName = XMLDocumentUtils.getAttribute(xmlElement, lhNameAttr, true);
        mJmsSource = XMLDocumentUtils.getAttribute(xmlElement, jmsSourceAttr, true);
        mEnvironment = XMLDocumentUtils.getAttribute(xmlElement, environmentNameAttr, true);
        mConnectorType = XMLDocumentUtils.getAttribute(xmlElement, connectorTypeNameAttr, true);
        mModuleName = XMLDocumentUtils.getAttribute(xmlElement, moduleNameAttr, true);
        mApplicationName = XMLDocumentUtils.getAttribute(xmlElement, applicationNameAttr, true);
        mUnConvertedProjName = XMLDocumentUtils.getAttribute(xmlElement, unConvertedProjectNameAttr, true);
        mUnConvertedCollabName = XMLDocumentUtils.getAttribute(xmlElement, unConvertedCollabNameAttr, true);
        mCollaborationType = XMLDocumentUtils.getAttribute(xmlElement, collaborationTypeAttr, true);
        mProjectFullPath = XMLDocumentUtils.getAttribute(xmlElement, projectFullPathAttr, true);

        // Each InboundObjectName child becomes one InboundApp, with the element text as its object
        // name and its CollabType attribute as the type.
        Vector ibobjectNames = XMLDocumentUtils.getChildren(xmlElement, inboundObjectNameEl);
        if (ibobjectNames != null && ibobjectNames.size() > 0) {
            Iterator it = ibobjectNames.iterator();
            while (it.hasNext()) {
                InboundApp inapp = new InboundApp();
                Element el = (Element) it.next();
                String inboundobjectName = XMLDocumentUtils.getContent(el, false);
                inapp.set(InboundApp.ObjectNameKey, inboundobjectName);
                String collabTp = XMLDocumentUtils.getAttribute(el, InboundApp.CollabTypeKey, true);
                inapp.set(InboundApp.CollabTypeKey, collabTp);
                // The vector is made on the first child only, so with no children the field stays
                // null, or keeps a value set earlier.
                if (mInboundObjectNames == null) {
                    mInboundObjectNames = new Vector();
                }

                // Parsed entries are appended, so a second parse of another element adds to the
                // list instead of replacing it.
                mInboundObjectNames.add(inapp);
            }
        }
    }

    // To create and add additional elements specific to the subclass
    protected Vector additionalElements(Document doc) throws StartServiceException {

        // The parent's returned elements are dropped; only the InboundObjectName elements built
        // here go into the result.
        super.additionalElements(doc);

        Vector additionals = new Vector();
        Element inboundObjectNameElement = null;
        try {
            // A null or empty list gives an empty vector, not null.
            if (mInboundObjectNames != null && mInboundObjectNames.size() > 0) {
                Iterator it = mInboundObjectNames.iterator();
                while (it.hasNext()) {
                    InboundApp inapp = (InboundApp) it.next();
                    // Every entry must be an InboundApp, or the cast throws and the error comes
                    // back as StartServiceException.
                    inboundObjectNameElement = XMLDocumentUtils.createElement(doc, inboundObjectNameEl, inapp
                            .get(InboundApp.ObjectNameKey));
                    XMLDocumentUtils.addAttribute(doc, inboundObjectNameElement, InboundApp.CollabTypeKey, inapp
                            .get(InboundApp.CollabTypeKey));
                    additionals.add(inboundObjectNameElement);
                }

            }
            return additionals;
        } catch (Exception e) {
            // Any failure while building elements is logged and then rethrown as
            // StartServiceException.
            logger.error("Exception occurred :", e);
            throw new StartServiceException("Exception occurred :", e);
        }
    }

    /**
     * The object name is generated once from the deployment's parent project, the framework and
     * mDeployable, then cached in mObjectName.
     */
    public String getObjectNameStr() throws MBeanLoaderException {
        // Later calls return the cached value, so changing mDeployable after the first call does
        // not change the name.
        if (mObjectName == null) {
            try {
                mObjectName = ObjectNameGenerator.getInstance().getObjectName(
                        mDeployment.getParentProject(), mCodeGenFramework, mDeployable);
            } catch (Exception e) {
                // Any error from the generator, including a null mDeployable or mDeployment, comes
                // back as MBeanLoaderException.
                throw new MBeanLoaderException("Fail to obtain ObjectName:", e);
            }
        }
        return mObjectName;
    }

    /**
     * Getter for property mCollabName.
     * 
     * @return Value of property mCollabName.
     */
    public String getCollabName() {
        return mCollabName;
    }

    /**
     * Setter for property mCollabName.
     * 
     * @param collabName
     *            New value of property mCollabName.
     */
    public void setCollabName(String collabName) {
        mCollabName = collabName;
    }

    /**
     * Getter for property mDeployable.
     * 
     * @return Value of property mDeployable.
     */
    public com.cyvonor.model.common.cme.Deployable getDeployable() {
        return mDeployable;
    }

    /**
     * Setter for property mDeployable.
     * 
     * @param deployable
     *            New value of property mDeployable.
     */
    public void setDeployable(Deployable deployable) {
        mDeployable = deployable;
    }

    /**
     * Setter for property applicationName.
     * 
     * @param applicationName
     *            New applicationName.
     */
    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    /**
     * Setter for property connectorType.
     * 
     * @param connectorType
     *            New connectorType.
     */
    public void setConnectorType(String connectorType) {
        mConnectorType = connectorType;
    }

    /**
     * Setter for property environment.
     * 
     * @param environment
     *            New environment.
     */
    public void setEnvironment(String environment) {
        mEnvironment = environment;
    }

    /**
     * Setter for property isName.
     * 
     * @param isName
     *            New isName.
     */
    public void setIsName(String isName) {
        mIsName = isName;
    }

    /**
     * Setter for property jmsSource.
     * 
     * @param jmsSource
     *            New jmsSource.
     */
    public void setJmsSource(String jmsSource) {
        mJmsSource = jmsSource;
    }

    /**
     * Setter for property lhName.
     * 
     * @param lhName
     *            New lhName.
     */
    public void setLhName(String lhName) {
        mLhName = lhName;
    }

    /**
     * Setter for property moduleName.
     * 
     * @param moduleName
     *            New moduleName.
     */
    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    /**
     * Setter for property unConvertedProjName.
     * 
     * @param unConvertedProjName
     *            New unConvertedProjName.
     */
    public void setUnConvertedProjName(String unConvertedProjName) {
        mUnConvertedProjName = unConvertedProjName;
    }

    /**
     * Getter for property environment.
     * 
     * @return Value of property environment.
     */
    public java.lang.String getEnvironment() {
        return mEnvironment;
    }

    /**
     * Getter for property isName.
     * 
     * @return Value of property isName.
     */
    public java.lang.String getIsName() {
        return mIsName;
    }

    /**
     * Getter for property jmsSource.
     * 
     * @return Value of property jmsSource.
     */
    public java.lang.String getJmsSource() {
        return mJmsSource;
    }

    /**
     * Getter for property lhName.
     * 
     * @return Value of property lhName.
     */
    public java.lang.String getLhName() {
        return mLhName;
    }

    /**
     * Getter for property moduleName.
     * 
     * @return Value of property moduleName.
     */
    public java.lang.String getModuleName() {
        return mModuleName;
    }

    /**
     * Getter for property unConvertedCollabName.
     * 
     * @return Value of property unConvertedCollabName.
     */
    public java.lang.String getUnConvertedCollabName() {
        return mUnConvertedCollabName;
    }

    /**
     * Getter for property unConvertedProjName.
     * 
     * @return Value of property unConvertedProjName.
     */
    public java.lang.String getUnConvertedProjName() {
        return mUnConvertedProjName;
    }

    /**
     * Getter for property deploymentName.
     * 
     * @return Value of property deploymentName.
     */
    public java.lang.String getDeploymentName() {
        return mDeploymentName;
    }

    /**
     * Setter for property deploymentName.
     * 
     * @param deploymentName
     *            New value of property deploymentName.
     */
    public void setDeploymentName(java.lang.String deploymentName) {
        mDeploymentName = deploymentName;
    }

    /**
     * Getter for property projectName.
     * 
     * @return Value of property projectName.
     */
    public String getProjectName() throws StartServiceException {
        return mProjectName;
    }

    /**
     * Setter for property projectName.
     * 
     * @param projectName
     *            New value of property projectName.
     */
    public void setProjectName(java.lang.String projectName) {
        mProjectName = projectName;
    }

    /**
     * Getter for property connectorType.
     * 
     * @return Value of property connectorType.
     */
    public java.lang.String getConnectorType() {
        return mConnectorType;
    }

    /**
     * Getter for property applicationName.
     * 
     * @return Value of property applicationName.
     */
    public java.lang.String getApplicationName() {
        return mApplicationName;
    }

    /**
     * Setter for property unConvertedCollabName.
     * 
     * @param unConvertedCollabName
     *            New unConvertedCollabName.
     */
    public void setUnConvertedCollabName(String unConvertedCollabName) {
        mUnConvertedCollabName = unConvertedCollabName;
    }

    /**
     * Getter for property collaborationType.
     * 
     * @return Value of property collaborationType.
     */
    public java.lang.String getCollaborationType() {
        return mCollaborationType;
    }

    /**
     * Setter for property collaborationType.
     * 
     * @param collaborationType
     *            New collaborationType.
     */
    public void setCollaborationType(String collaborationType) {
        mCollaborationType = collaborationType;
    }

    /**
     * Getter for property inboundObjectNames.
     * 
     * @return Value of property inboundObjectNames.
     */
    public java.util.Vector getInboundObjectNames() {
        return mInboundObjectNames;
    }

    /**
     * Setter for property inboundObjectNames.
     * 
     * @param inboundObjectNames
     *            New inboundObjectNames.
     */
    public void setInboundObjectNames(Vector inboundObjectNames) {
        mInboundObjectNames = inboundObjectNames;
    }

    /**
     * Getter for property projectFullPath.
     * 
     * @return Value of property projectFullPath.
     * 
     */
    public String getProjectFullPath() {
        return mProjectFullPath;
    }

    /**
     * Setter for property projectFullPath.
     * 
     * @param projectFullPath
     *            New projectFullPath.
     */
    public void setProjectFullPath(String projectFullPath) {
        mProjectFullPath = projectFullPath;
    }
} // end of CollabMBeanConfig
