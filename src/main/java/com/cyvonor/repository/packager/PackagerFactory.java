/*
 * Static factory that hands out new PackagerInfo and ExternalReferenceInfo implementations. An
 * ExternalReferenceInfo can be blank, pre-filled with referer OID, reference OID, API system ID,
 * aux info and a reference type, or parsed from an encoded string.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.packager.impl.ExternalReferenceInfoImpl;
import com.cyvonor.repository.packager.impl.PackagerInfoImpl;

public class PackagerFactory {

    String RCS_ID = "$Id: PackagerFactory.java,v 1.4 2003/07/21 21:32:51 devuser Exp $";

    /**
     * Method createPackagerInfo.
     * 
     * @return PackagerInfo
     */
    public static PackagerInfo createPackagerInfo() {
        // Each call returns a new instance; nothing is cached.
        return new PackagerInfoImpl();
    }

    public static ExternalReferenceInfo createExternalReferenceInfo() {
        return new ExternalReferenceInfoImpl();
    }

    public static ExternalReferenceInfo createOIDTypeExternalReferenceInfo(String aRefererOID, String anReferenceOID, String anAPISystemID, String anExtRefInfo) {
        // The three typed creators pass the same four arguments in the same order and differ only
        // in the reference type constant: OID, Name or Ignore.
        return new ExternalReferenceInfoImpl(aRefererOID, anReferenceOID, anAPISystemID, anExtRefInfo, ExternalReferenceInfo.REF_TYPE_OID);
    }

    public static ExternalReferenceInfo createNameTypeExternalReferenceInfo(String aRefererOID, String anReferenceOID, String anAPISystemID, String anExtRefInfo) {
        return new ExternalReferenceInfoImpl(aRefererOID, anReferenceOID, anAPISystemID, anExtRefInfo, ExternalReferenceInfo.REF_TYPE_NAME);
    }

    public static ExternalReferenceInfo createIgnoreTypeExternalReferenceInfo(String aRefererOID, String anReferenceOID, String anAPISystemID, String anExtRefInfo) {
        return new ExternalReferenceInfoImpl(aRefererOID, anReferenceOID, anAPISystemID, anExtRefInfo, ExternalReferenceInfo.REF_TYPE_IGNORE);
    }

    public static ExternalReferenceInfo createExternalReferenceInfoByEncodingString(String encodedString) {
        // Creates a blank instance first and then lets parseEncodedString fill it, so the result
        // carries whatever that parse sets.
        ExternalReferenceInfo ret = new ExternalReferenceInfoImpl();
        ret.parseEncodedString(encodedString);
        return ret;
    }

}
