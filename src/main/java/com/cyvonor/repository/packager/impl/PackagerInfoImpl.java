/*
 * Holds the result of a packaging step: persistable objects keyed by OID, external reference
 * infos, the root packager support's OID and name, and a package type. Stored values may be
 * Persistable objects or raw byte arrays. renewOID rewrites an OID inside every stored byte array
 * in place, re-keys the map and records the old-to-new pair for getNewOID. toString lists the
 * objects and references for display.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackagerInfoImpl implements PackagerInfo {

    public static String OID_TOKEN = "OID:";
    public static String NAME_TOKEN = "Name:";
    public static String TYPE_TOKEN = "Type:";

    private Map persistableObjects = null;
    private Collection externalReferences = null;
    private String rootPackagerSupportOID = null;
    private String rootPackagerSupportName = null;
    /**
     * Records only OIDs that were actually keys of the object map when renamed.
     */
    private Map newOIDMap = new HashMap();
    private String packageType = null;

    public Map getPersitableObjects() throws RepositoryException {
        return persistableObjects;
    }

    public void setPersistableObjects (Map objects) throws RepositoryException {
        persistableObjects = objects;
    }

    public Collection getExternalReferenceInfos() throws RepositoryException {
        return externalReferences;
    }

    public void setExternalReferenceInfos (Collection infos) throws RepositoryException {
        externalReferences = infos;
    }

    /**
     * Returns null when no infos are held at all, otherwise a list of those whose type equals the
     * argument, which may be empty; the type must be non-null when infos are present.
     */
    public Collection getExternalReferenceInfos (String externalReferenceType) throws RepositoryException {
        if ( externalReferences != null && externalReferences.size() > 0 ) {
            List ret = new ArrayList();
            for ( Iterator iter = externalReferences.iterator(); iter.hasNext(); ) {
                ExternalReferenceInfo element = ( ExternalReferenceInfo ) iter.next();
                if ( externalReferenceType.equals( element.getReferenceType() ) ) {
                    ret.add (element);
                }
            }
            return ret;
        }
        return null;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer (4096);

        ret.append( "----------  Persistable Object List ---------\n");
        if ( persistableObjects != null ) {
            for ( Iterator iter = persistableObjects.values().iterator(); iter.hasNext(); ) {
                Object element = iter.next();
                if ( element instanceof Persistable ) {
                    try {
                        ret.append ("Object: " + ((Persistable) element).getName() + "\n");
                    } catch ( RepositoryException e ) {
                        ret.append( "Error occurred: " + element );
                    }
                } else {
                    // Values that are not Persistable are treated as byte arrays and decoded with
                    // the platform default charset.
                    ret.append( new String((byte[])element) );
                }
            }
        }

        ret.append( "----------  External Reference Info ---------\n");
        if ( externalReferences != null ) {
            for ( Iterator iter = externalReferences.iterator(); iter.hasNext(); ) {
                ExternalReferenceInfo info = (ExternalReferenceInfo) iter.next();
                ret.append( info.toString() + "\n" );
            }
        }

        return ret.toString();
    }

    public String getRootPackagerSupportOID(){
        return rootPackagerSupportOID;
    }

    public void setRootPackagerSupportOID(String aRootPackagerSupportOID){
        this.rootPackagerSupportOID = aRootPackagerSupportOID;
    }

    public String getRootPackagerSupportName(){
        return rootPackagerSupportName;
    }

    public void setRootPackagerSupportName(String aRootPackagerSupportName){
        this.rootPackagerSupportName = aRootPackagerSupportName;
    }

    /**
     * Each String key contributes its text before the first "/", so "core/123" adds "core";
     * duplicates are kept and non-String keys are skipped.
     */
    public Collection getRequiredAPINamespaces() {
        if (persistableObjects == null) return null;
        List ret = new ArrayList();
        for ( Iterator iter = persistableObjects.keySet().iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if ( element instanceof String ) {
                ret.add(element.toString().substring(0, element.toString().indexOf("/")));
            }
        }
        return ret;
    }

    /**
     * Every map value must be a byte array here. Bytes are replaced only when both OIDs encode to
     * the same length, for example "ns/A1" to "ns/B2"; otherwise the data is left as is but the
     * key is still moved.
     */
    public void renewOID(String originalOID, String newOID) {
        if ( persistableObjects == null ) return;

        for ( Iterator iter = persistableObjects.values().iterator(); iter.hasNext(); ) {
            byte[] data = ( byte[] ) iter.next();
            replaceAllPattern (data, originalOID.getBytes(), newOID.getBytes());
        }

        Object value = persistableObjects.remove (originalOID);
        if ( value != null ) {
            persistableObjects.put (newOID, value);
            newOIDMap.put (originalOID, newOID);
        }
    }

    /**
     * Plain left-to-right search that returns the first index at or after pos where the whole of
     * find occurs, or -1.
     */
    private int findBytes (byte[] src, byte[] find, int pos) {
        int ret  = -1;
        int j = 0;

        if ( src == null || find == null || pos >= src.length ) return ret;

        for ( int i = pos; i < src.length; i++ ) {
            for ( j = 0; j < find.length; j++ ) {
                // a partial match at the end of src is no match
                if ( i + j < src.length && src[i + j] == find[j] ) {
                    continue;
                } else {
                    break;
                }
            }
            if ( j >= find.length ) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    private void replaceAllPattern (byte[] src, byte[] original, byte[] newcontent) {
        int pos =0;

        if ( original == null || newcontent == null || original.length != newcontent.length) return;

        while ( true ) {
            // The search resumes just past each replaced region, so for src "xAAAAx", original
            // "AA" and new "BB" it matches at 1 and then at 3, and replaced bytes are never
            // scanned again.
            pos = findBytes (src, original, pos);
            if ( pos >= 0 ) {
                System.arraycopy (newcontent, 0, src, pos, newcontent.length);
                pos = pos + newcontent.length;
            } else {
                break;
            }
        }
    }

    /**
     * Gives null for an OID that was never renewed.
     */
    public String getNewOID (String oldOID) {
        return (String) newOIDMap.get (oldOID);
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

}
