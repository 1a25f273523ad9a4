/*
 * Represents an account on an external system: a login id and a credential object as part-of
 * properties, plus a reference to the ExternalSystem. The reference is set independently of
 * ExternalSystemImpl.setExternalUser, so linking both sides takes two calls.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.externalsystem.ExternalSystem;
import com.cyvonor.model.common.externalsystem.ExternalUser;
import com.cyvonor.repository.RepositoryException;

public class ExternalUserImpl extends ExternalObjectImpl
                          implements ExternalUser {
    static final String RCS_ID = "$Id: ExternalUserImpl.java,v 1.2 2003/07/26 05:46:41 devuser Exp $";
    public static final String EXTERNAL_SYSTEM = "externalSystem";
    public static final String LOGIN_ID = "loginID";
    public static final String CREDENTIAL = "credential";
    
    public ExternalUserImpl() throws RepositoryException {}
    
    public ExternalUserImpl( String id, String name)
                throws RepositoryException {
        // Passes the id and name straight to the base constructor.
        super( id, name);
    }

    public void setCredential(Object value) throws RepositoryException {
        // The credential may be any Object and is handed to the base class as given.
        setPartOfProperty(CREDENTIAL,value);
    }
    
    public Object getCredential() throws RepositoryException {
        return getPartOfProperty(CREDENTIAL);
    }
    
    public void setExternalSystem(final ExternalSystem value)
                    throws RepositoryException {
        // Sets only this side of the link; the system's external-user reference is unchanged.
        setReferenceProperty(EXTERNAL_SYSTEM,value);
    }
    
    public ExternalSystem getExternalSystem() throws RepositoryException {
        return (ExternalSystem)getReferenceProperty(EXTERNAL_SYSTEM);
    }
    
    public void setLoginId(final String value) throws RepositoryException {
        // Stored as given; getLoginId reads it back through toString().
        setPartOfProperty(LOGIN_ID,value);
    }
   
    public String getLoginId() throws RepositoryException {
       // Returns null if no login id has been set; otherwise toString() of
       // the stored value.
       Object value = getPartOfProperty(LOGIN_ID);
       return value == null ? null : value.toString();
    }
}
