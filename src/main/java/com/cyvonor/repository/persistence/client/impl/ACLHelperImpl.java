package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.persistence.client.ACLHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds a parsed ACL as principle -> (permission -> Boolean), built from and re-encoded to the
 * delimited string form described on getEncodedString.
 */
public class ACLHelperImpl implements ACLHelper {
    static final String RCS_ID = "$Id: ACLHelperImpl.java,v 1.5 2003/08/01 01:28:55 devone Exp $";
    private static final String READABLE = "Read";
    private static final String WRITABLE = "Write";
    private static final String YES = "Y";
    private static final String NO = "N";
    /* Separates multiple principles(who are mentioned for the permission) within ACL */
    private static final String PRINCIPLE_SEPARATOR = "|";
    /* Separates principle and permissions(Permission flags w.r.t the principle will appear next to any separator) */
    private static final String PRINCIPLE_PERMISSION_SEPARATOR = "`";
    /* Separates multiple permissions of a principle within ACL */
    private static final String PERMISSION_SEPARATOR = ";";
    /* Separates the permission flag. Every flag will follow the permission with this separator */
    private static final String PERMISSION_FLAG_SEPARATOR = "-";
    /* Map of following structure:
       key: aPrinciple (String)
       value: Map with following structure:
              key: permission (String) (like "Append", Read", "Write" etc.)
              value: Boolean (actually takes Boolean.TRUE(allowed) or Boolean.FALSE(denied))
     */
    private HashMap mACLInfo = new HashMap();

    public ACLHelperImpl(String anEncodedString) {
        init(anEncodedString);
    }

    private void init(String anEncodedString) {

        // A null or empty string leaves the map empty, and isAuthorized then grants every
        // permission to everyone.
        if ((anEncodedString == null) || anEncodedString.equals(""))
            return;

        int prinPos;
        // StringTokenizer never returns empty tokens, so runs of separators such as
        // "A`Read-Y||B`Write-N" just yield two segments.
        StringTokenizer st = new StringTokenizer(anEncodedString,PRINCIPLE_SEPARATOR);
        String principle,permissions,permit,flag,subString;
        int flagPos;
        while(st.hasMoreTokens()) {
            subString=st.nextToken();
            if((subString == null) || subString.equals("")) continue;
            prinPos = subString.indexOf(PRINCIPLE_PERMISSION_SEPARATOR);
            // A segment with no backtick has no principle, so it is dropped whole.
            if(prinPos < 0) continue; /* Invalid substring */

            principle = subString.substring(0,prinPos);
            permissions = subString.substring(prinPos+PRINCIPLE_PERMISSION_SEPARATOR.length());

            // A principle with nothing after the backtick is not added, so "User1`" leaves User1
            // unknown.
            if((permissions == null) || permissions.equals("")) continue;

            HashMap permissionMap = new HashMap();
            // A repeated principle replaces its earlier entry entirely; permissions are not
            // merged.
            mACLInfo.put(principle,permissionMap);

            StringTokenizer st2 = new StringTokenizer(permissions,PERMISSION_SEPARATOR);
            while(st2.hasMoreTokens()) {
                permit = st2.nextToken();
                if((permit == null) || permit.equals("")) continue;
                flagPos = permit.indexOf(PERMISSION_FLAG_SEPARATOR);
                // A permission with no dash has no flag and is ignored.
                if(flagPos < 0) continue;
                flag = permit.substring(flagPos+1);
                // Only an exact "Y" grants. The split is at the first dash: "Read-Y" gives
                // Read=TRUE, "Read-y" or "a-b-Y" (permission "a", flag "b-Y") give FALSE.
                if((flag != null) && flag.equals(YES)) {
                    permissionMap.put(permit.substring(0,flagPos),Boolean.TRUE);
                    continue;
                }
                permissionMap.put(permit.substring(0,flagPos),Boolean.FALSE);
            }
        }
    }

    /**
     * Returns the stored map, creating and storing an empty one for an unknown principle. After
     * that call the ACL is no longer empty, so isAuthorized stops granting everything.
     */
    public Map getPermissions(String aPrinciple) {
        HashMap temp = null;
        temp = (HashMap)mACLInfo.get(aPrinciple);
        /* If no permissions for this principle then automatically there will be
         * Denial of permission */
        if(temp == null) {
            temp = new HashMap();
            mACLInfo.put(aPrinciple,temp);
        }
        return temp;
    }

    public boolean isReadable(String aPrinciple) {
        return isAuthorized(aPrinciple,READABLE);
    }

    public boolean isWritable(String aPrinciple) {
        return isAuthorized(aPrinciple,WRITABLE);
    }

    public void setReadable(String aPrinciple,boolean aFlag) {
        setPermission(aPrinciple,READABLE,aFlag);
    }

    public void setWritable(String aPrinciple,boolean aFlag) {
        setPermission(aPrinciple,WRITABLE,aFlag);
    }

    public boolean isAuthorized(String aPrinciple,String aPermission) {
        // An empty ACL means no restriction at all.
        if(mACLInfo.isEmpty()) return true;

        // An unknown principle gets an empty entry here and is then denied.
        HashMap temp = (HashMap)getPermissions(aPrinciple);
        if(temp == null) return false;

        /*if no permission specified then user will be denied permission */
        Boolean authObject = (Boolean)temp.get(aPermission);
        if(authObject == null) return false;

        return authObject.booleanValue();
    }

    public void setPermission(String aPrinciple,String aPermission,boolean aFlag) {
        HashMap temp = null;
        temp = (HashMap)getPermissions(aPrinciple);
        // The map is the live stored one, so this put updates the ACL in place.
        temp.put(aPermission,(aFlag ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Returns encoded acl info as  string. It has principles and their permission status.
     * Principles are delimited with PRINCIPLE_SEPARATOR, each principle is delimited
     * from its permissions with PRINCIPLE_PERMISSION_SEPARATOR, permissions are delimited
     * with PERMISSION_SEPARATOR and each permission is followed by PERMISSION_FLAG_SEPARATOR
     * and its flag (Y or N).
     * A sample: User1`Read-Y;Write-N|User2`Read-Y;Write-Y
     *
     * @return String
     */
    public String getEncodedString() {
        // Every principle is written with a leading separator and the first one is cut off at the
        // end. Principles follow HashMap order. A principle with no permissions is written as
        // "name`", which init skips when the string is parsed again.
        StringBuffer buf = new StringBuffer();
        Iterator iter,iter2;
        HashMap permissions;
        String principle,permit;
        Boolean flag;
        String ret = null;

        iter = mACLInfo.keySet().iterator();
        while(iter.hasNext()) {
            principle = (String)iter.next();
            buf.append(PRINCIPLE_SEPARATOR);
            buf.append(principle);
            buf.append(PRINCIPLE_PERMISSION_SEPARATOR);
            permissions = (HashMap)mACLInfo.get(principle);
            boolean firstTime = true;
            iter2 = permissions.keySet().iterator();
            while(iter2.hasNext()) {
                permit = (String)iter2.next();
                flag = (Boolean)permissions.get(permit);
                if(firstTime) {
                    firstTime = false;
                }
                else {
                    buf.append(PERMISSION_SEPARATOR);
                }
                buf.append(permit);
                buf.append(PERMISSION_FLAG_SEPARATOR);
                if (flag.booleanValue()) {
                    buf.append(YES);
                }
                else buf.append(NO);
            }
        }
        ret = buf.toString();
        // An empty ACL encodes as "", not null.
        if(ret == null || ret.equals("")) return ret;

        /* For particular implementation remove starting PRINCIPLE_SEPARATOR */
        return ret.substring(PRINCIPLE_SEPARATOR.length());
    }

    /**
     * This is HashMap's live key set, so removing from it removes principles from the ACL.
     */
    public Collection getPrinciples() {
        return mACLInfo.keySet();
    }

    public void removePrinciple(String aPrinciple) {
        mACLInfo.remove(aPrinciple);
    }

    /**
     * Maps and key sets handed out before reset stay tied to the old map and no longer affect this
     * helper.
     */
    public void reset() {
        mACLInfo = new HashMap();
    }

    /**
     * The sample has no backticks, so init skips every segment and the ACL stays empty.
     */
    public static void main(String args[]) {
        String lACLInfo =
                "User1:rw|User2:r|Administrator:rw";
        new ACLHelperImpl(lACLInfo);

        System.out.println("Done");
    }
}
