package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;

import java.io.Serializable;
import java.util.HashMap;

import javax.management.ObjectName;

import org.w3c.dom.Element;

/**
 * Config for an MBean loader; the objectName attribute is read on parse and written back on save.
 */
public abstract class AbstractMBeanLoaderServiceConfig extends
        AbstractStartupServiceConfig implements Serializable {

    private static final String objectNameAttr = "objectName";

    /**
     * The object name of the MBean.
     */

    protected String mObjectName = null;
    protected HashMap mAdditionalAttrMap = null;
    /**
     * Create an MBeanLoaderServiceConfig.
     */
    public AbstractMBeanLoaderServiceConfig() {
        super();
    }

    /**
     * Return the object name string of the MBean.
     *
     * @return the object name string of the MBean.
     */
    public abstract String getObjectNameStr() throws MBeanLoaderException;


    /**
     * Any failure, a malformed name included, becomes MBeanLoaderException; the cause is not kept.
     */
    public ObjectName getObjectName() throws MBeanLoaderException {
        String objName = null;
        try {
            objName = getObjectNameStr();
            return new ObjectName(objName);
        } catch (Exception e) {
            throw new MBeanLoaderException("Object Name not valid:" + objName);
        }
    }

    /**
     * Set the Object name in the object itself.
     * @param objectName
     */
    public void setObjectName(String objectName){
        this.mObjectName = objectName;
    }

    /**
     * The map is built once and its objectName entry is set from mObjectName on every call.
     */
    protected HashMap additionalAttributes() throws StartServiceException {
        if (mObjectName == null) {
            try {
                mObjectName = getObjectNameStr();
            } catch (MBeanLoaderException e) {
                throw new StartServiceException("MBeanLoaderException occured:", e);
            }
        }
        if (mAdditionalAttrMap == null) {
            mAdditionalAttrMap = new HashMap();
        }
        mAdditionalAttrMap.put(objectNameAttr, mObjectName);
        return mAdditionalAttrMap;
    }

    /**
     * Parse any additional values from the xml element by the subclass.
     *
     * @param xmlElement the Element from which to parse any additional values.
     * @throws XMLDocumentException if there was a problem parsing it.
     */
    protected void additionalParse(Element xmlElement)
            throws XMLDocumentException {
        setObjectName ( XMLDocumentUtils.getAttributeAsString ( xmlElement , objectNameAttr , false ) );
    }

}
