/*
 * Describes one object entry in a request or response: identity fields such as OID, name,
 * description, owner and class name alias, raw data bytes, an ACL string, version details, and
 * result lists for version history, checked-out objects and new objects. It can also carry its own
 * server error. toMap and getInfoAsMap give map forms of the entry.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Collection;
import java.util.Map;

public interface RequestResponseInfo
{
    static final String RCS_ID = "$Id: RequestResponseInfo.java,v 1.13 2004/04/26 21:50:04 asmith Exp $";
    
    public String getOID();
    public void setOID(String oid);
    
    public String getName();
    public void setName(String value);
    
    public String getDescription();
    public void setDescription(String value);
    
    public String getOwnerOID();
    public void setOwnerOID(String value);
    
    /**
     * Data is a raw byte array; the interface does not say whether the getter returns the held
     * array or a copy.
     */
    public byte[] getData();
    public void setData(byte[] data);
    
    public boolean isVersionable();
    public void setVersionable(boolean versionable);    
    
    public String getClassNameAlias();
    public void setClassNameAlias(String componentName);
    
    public VersionInfo getVersionInfo();
    public void setVersionInfo(VersionInfo versionInfo);
    
    public Map toMap();
    
    public VCArgument getVCArgument();
    public void setVCArgument(VCArgument vcArgument);
    
    /**
     * These overloads match those on RepositoryServerRequestResponse, so an error can be attached
     * to a single entry as well as to a whole request.
     */
    public RepositoryServerError getServerError() ;
    public void setServerError();
    public void setServerError( RepositoryServerError value) ;
    
    public Map getInfoAsMap();
    
    /**
     * List setters take any Collection here, unlike the request object, whose list setters take a
     * Vector.
     */
    public Collection getVersionHistory();
    public void setVersionHistory(Collection historys);
    
    public Collection getCheckedOutList(); 
    public void setCheckedOutList(Collection list);
        
    public String getACLInfo();
    public void setACLInfo(String aclInfo);

    public Collection getNewObjectList(); 
    public void setNewObjectList(Collection list);
    
}
