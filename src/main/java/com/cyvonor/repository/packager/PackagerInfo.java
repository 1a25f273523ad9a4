package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.Map;

public interface PackagerInfo {

    public final static String RCS_ID = "$Id: PackagerInfo.java,v 1.9 2003/12/18 02:00:10 devuser Exp $";

    /**
     * get all persistables in package return Map containing <br>
     * key - OID <br>
     * value - persitable object
     */
    public Map getPersitableObjects() throws RepositoryException;

    /**
     * Expects the same shape getPersitableObjects returns: OID keys mapped to persistable objects.
     */
    void setPersistableObjects(Map persitableObjects) throws RepositoryException;

    public Collection getExternalReferenceInfos() throws RepositoryException;

    /**
     * Narrows the references to those whose reference type (Ignore, OID or Name) matches the given value.
     */
    public Collection getExternalReferenceInfos(String externalReferenceType) throws RepositoryException;

    public void setExternalReferenceInfos(Collection externalReferenceInfos) throws RepositoryException;

    /**
     * Method getRootPackagerSupportOID. Once package imported, will try to import object specified by root packager support oid
     * 
     * @return String
     */
    public String getRootPackagerSupportOID();

    /**
     * Method setRootPackagerSupportOID.
     * 
     * @param rootPackagerSupportOID
     *            The rootPackagerSupportOID to set
     */
    void setRootPackagerSupportOID(String rootPackagerSupportOID);

    public String getRootPackagerSupportName();

    public void setRootPackagerSupportName(String rootPackagerSupportName);

    /**
     * Namespaces the target repository must provide before this package can be imported.
     */
    public Collection getRequiredAPINamespaces();

    /**
     * set new OID for Persistable who's oldOID is oidMapFrom, and newOID is oidMapTo
     */
    public void renewOID(String oidMapFrom, String oidMapTo);

    /**
     * get new OID of an old OID, such OID has been renew, otherwise return original oid
     */
    public String getNewOID(String orignalOID);

    /**
     * Expected values are PROJECT_PACKAGE_TYPE or ENVIRONMENT_PACKAGE_TYPE from PackagerManager.
     */
    void setPackageType(String packageType);

    String getPackageType();

}
