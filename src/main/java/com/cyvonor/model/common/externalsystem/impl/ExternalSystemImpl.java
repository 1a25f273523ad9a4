/*
 * Represents an external system as an environment element. It keeps a reference to an ExternalUser
 * and a sub type string. Its element type string is built from the module name. The
 * deployment-status accessors throw the unchecked UnsupportedOperationException, so callers are
 * not forced to handle it. ExternalSystemManagerImpl.createExternalSystem builds instances with a
 * null oid through the three-argument constructor.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.externalsystem.ExternalSystem;
import com.cyvonor.model.common.externalsystem.ExternalUser;
import com.cyvonor.repository.RepositoryException;

import java.util.ResourceBundle;

public class ExternalSystemImpl extends ExternalEnvironmentElementImpl
                                implements ExternalSystem {
    static final String RCS_ID = "$Id: ExternalSystemImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");
    public static final String EXTERNAL_USER 
            = "externalUser";
    public static final String SUB_TYPE = "subType";
    
    public ExternalSystemImpl() throws RepositoryException {}
    
    public ExternalSystemImpl(String oid, String name, String moduleName)
                 throws RepositoryException {
        super(oid,name,moduleName);
    }
    
    public ExternalSystemImpl(String oid, String name)
                 throws RepositoryException {
        super(oid,name);
    }

    /**
     * construct a new object of the given module and sub type
     */
    public ExternalSystemImpl(String oid, String name, String moduleName, String subType)
           throws RepositoryException {
           // The base object is built first, and only then is the sub type stored on it.
           super(oid,name,moduleName);
           setSubType(subType);
    }

    @Override
    public String getEnvironmentElementType() throws RepositoryException {
        // A module "Foo" gives "Foo.ExternalSystem"; by Java string concatenation a null module
        // name gives "null.ExternalSystem".
        return getModuleName() + ".ExternalSystem";
    }
    public void setExternalUser(final ExternalUser value)
                throws RepositoryException {
        // Only this side of the link is set; the user's own external-system reference is not
        // updated here.
        setReferenceProperty(EXTERNAL_USER,value);
    }
    
    public ExternalUser getExternalUser() throws RepositoryException {
        return (ExternalUser)getReferenceProperty(EXTERNAL_USER);
    }
    
    public String getDeploymentStatus() throws RepositoryException {
       // Always throws; because the exception is unchecked it passes through callers that handle
       // only RepositoryException.
       throw new UnsupportedOperationException(rb.getString("STR_NOT_SUPPORT_EXT_SYS"));
    }
    
    public void setDeploymentStatus(final String status)
                throws RepositoryException {
	    // Always throws, and the given status is not stored.
	    throw new UnsupportedOperationException(rb.getString("STR_SET_NOT_SUPPORT_EXT_SYS"));
    }

    public String getSubType() throws RepositoryException {
        // The sub type is read under the same key and accessor kind that setSubType writes, so the
        // String cast matches the stored value.
        return (String)getReferenceProperty(SUB_TYPE);
    }

    public void setSubType(final String subType) throws RepositoryException {
        setReferenceProperty(SUB_TYPE,subType);
    }
}
