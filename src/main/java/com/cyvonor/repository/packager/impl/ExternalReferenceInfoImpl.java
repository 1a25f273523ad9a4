package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.packager.ExternalReferenceInfo;

import java.util.StringTokenizer;

/**
 * Container for the external reference information about a repository object.
 *
 */
public class ExternalReferenceInfoImpl implements ExternalReferenceInfo {
    String RCS_ID = "$Id: ExternalReferenceInfoImpl.java,v 1.6 2004/03/22 23:29:57 devuser Exp $";
    private static final String REFERER_OID_TOKEN = "|~REFER_OID~|";
    private static final String REFERENCE_OID_TOKEN = "|~REFERENCE_OID~|";
    private static final String API_SYSTEM_ID_TOKEN = "|~SYSTEM_ID~|";
    private static final String AUX_REFERENCE_INFO_TOKEN = "|~AUX_REF_INFO~|";
    private static final String REFERENCE_TYPE_TOKEN = "|~REF_TYPE~|";
    private static final String SEPARATOR = "`";
    private String refererOID = null;
    private String referenceOID = null;
    private String apiSystemID = null;
    private String auxReferenceInfo = null;
    private String referenceType = null;
    private boolean mForceResolve = false;

    /**
     * @return Returns the referenceType.
     */
    public String getReferenceType() {
        return referenceType;
    }

    /**
     * @param value
     *            The reference Type to set.
     */
    public void setReferenceType(String value) {
        referenceType = value;
    }

    public ExternalReferenceInfoImpl() {
    }

    public ExternalReferenceInfoImpl(String aRefererOID, String anReferenceOID, String anAPISystemID, String anAuxRefInfo, String aReferenceType) {
        apiSystemID = anAPISystemID;
        referenceOID = anReferenceOID;
        refererOID = aRefererOID;
        auxReferenceInfo = anAuxRefInfo;
        referenceType = aReferenceType;
    }

    public String getAPISystemID() {
        return apiSystemID;
    }

    public String getAuxReferenceInfo() {
        return auxReferenceInfo;
    }

    public String getReferenceOID() {
        return referenceOID;
    }

    public String getRefererOID() {
        return refererOID;
    }

    public void setAPISystemID(String anAPISystemID) {
        apiSystemID = anAPISystemID;
    }

    public void setReferenceOID(String anExtRefInfo) {
        referenceOID = anExtRefInfo;
    }

    public void setRefererOID(String aRefererOID) {
        refererOID = aRefererOID;
    }

    public void setAuxReferenceInfo(String anAuxRefInfo) {
        auxReferenceInfo = anAuxRefInfo;
    }

    /**
     * method to set the ivars based on a string encoded with the getEncodedString method.
     * @param value the string to decode.
     */
    public void parseEncodedString(String value) {
        if (value == null || value.equals("")) {
            apiSystemID = null;
            auxReferenceInfo = null;
            referenceOID = null;
            refererOID = null;
            referenceType = null;
            return;
        }

        // StringTokenizer skips empty fields, and fields may come in any order; a field absent
        // from the string leaves its current value untouched.
        StringTokenizer st = new StringTokenizer(value, SEPARATOR);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (token.startsWith(API_SYSTEM_ID_TOKEN)) {
                apiSystemID = stripToken(token, API_SYSTEM_ID_TOKEN);
            } else if (token.startsWith(AUX_REFERENCE_INFO_TOKEN)) {
                auxReferenceInfo = stripToken(token, AUX_REFERENCE_INFO_TOKEN);
            } else if (token.startsWith(REFERER_OID_TOKEN)) {
                refererOID = stripToken(token, REFERER_OID_TOKEN);
            } else if (token.startsWith(REFERENCE_OID_TOKEN)) {
                referenceOID = stripToken(token, REFERENCE_OID_TOKEN);
            } else if (token.startsWith(REFERENCE_TYPE_TOKEN)) {
                referenceType = stripToken(token, REFERENCE_TYPE_TOKEN);
            }
        }
    }

    /**
     * A field with no text after its tag decodes to null, so an empty value does not round-trip as
     * "".
     */
    private String stripToken(String value, String token) {
        if (value == null || token == null || value.length() <= token.length()) {
            return null;
        } else {
            return value.substring(token.length());
        }
    }

    /**
     * Helper method to convert the structure pointed to by this class into a
     * string so that it can be stored in a file.
     *
     * @return the encoded string
     */
    public String getEncodedString() {
        // Null fields are written as the literal text "null", e.g. "|~REFER_OID~|null", and decode
        // back as "null", not null; the retrieve methods therefore test for "null" as text. Values
        // containing the backquote separator would split on decode.
        StringBuffer ret = new StringBuffer();

        ret.append(REFERER_OID_TOKEN + refererOID);
        ret.append(SEPARATOR + REFERENCE_OID_TOKEN + referenceOID);
        ret.append(SEPARATOR + API_SYSTEM_ID_TOKEN + apiSystemID);
        ret.append(SEPARATOR + AUX_REFERENCE_INFO_TOKEN + auxReferenceInfo);
        ret.append(SEPARATOR + REFERENCE_TYPE_TOKEN + referenceType);

        return ret.toString();
    }

    /**
     * Aux info is read as "pathType!...|elementType!elementName"; e.g. "P!a|b|E!n" gives path type
     * "P", element type "E", path name "a|b", element name "n". Missing markers make getSubString
     * return null.
     */
    public String retrievePathType() {
        String ret = null;

        if (auxReferenceInfo != null && !auxReferenceInfo.equals("null")) {
            int begin = 0;
            int end = auxReferenceInfo.indexOf("!");

            ret = getSubString(auxReferenceInfo, begin, end);
        } else {
            ret = "Problem to resolve";
        }

        return ret;
    }

    public String retrieveElementType() {
        String ret = null;

        if (auxReferenceInfo != null && !auxReferenceInfo.equals("null")) {
            int begin = auxReferenceInfo.lastIndexOf("|") + 1;
            int end = auxReferenceInfo.lastIndexOf("!");

            ret = getSubString(auxReferenceInfo, begin, end);
        } else {
            ret = "N/A";
        }

        return ret;
    }

    public String retrievePathName() {
        String ret = null;

        if (auxReferenceInfo != null && !auxReferenceInfo.equals("null")) {
            String pathType = retrievePathType();

            if (pathType == null) {
                return null;
            }

            String elementType = retrieveElementType();

            if (elementType == null) {
                return null;
            }

            // Every "elementType!" inside the path is removed afterwards, so path segments tagged
            // with the element type appear by name only.
            int begin = auxReferenceInfo.indexOf(pathType + "!") + pathType.length() + 1;
            int end = auxReferenceInfo.lastIndexOf("|" + elementType);

            ret = getSubString(auxReferenceInfo, begin, end);

            if (ret == null) {
                return null;
            }

            ret = replaceAllSubString(ret, elementType + "!", "");
        } else {
            ret = "Referred by: " + refererOID;
        }

        return ret;
    }

    public String retrieveElementName() {
        String ret = null;

        if (auxReferenceInfo != null && !auxReferenceInfo.equals("null")) {
            int begin = auxReferenceInfo.lastIndexOf("!") + 1;
            int end = auxReferenceInfo.length();

            ret = getSubString(auxReferenceInfo, begin, end);
        } else {
            ret = referenceOID;
        }

        return ret;
    }

    /**
     * Helper method to replace every occurrence of a specified target string in a string with a specified replacement string.
     *
     * @param s
     *            String containing the target string to find
     * @param oldToken
     *            String to find
     * @param newToken
     *            String to replace with
     * @return The string with the replacements done
     */
    private String replaceAllSubString(String s, String oldToken, String newToken) {
        // argument validation
        if (s == null || oldToken == null || newToken == null) {
            return s;
        }

        StringBuffer ret = new StringBuffer();
        int tokenPos = s.indexOf(oldToken);

        // Each pass drops the text already copied, so the search resumes after the last
        // replacement and a replacement is never rescanned.
        while (tokenPos != -1) {
            ret.append(s.substring(0, tokenPos));
            ret.append(newToken);
            s = s.substring(tokenPos + oldToken.length());

            tokenPos = s.indexOf(oldToken);
        }

        ret.append(s);

        return ret.toString();
    }

    void forceResolve(boolean flag) {
        mForceResolve = flag;
    }

    boolean isForecResolve() {
        return mForceResolve;
    }

    /**
     * Helper method to extract a substring from a parent string
     * a Exception Free way.
     * @param s parent string
     * @param begin start position of substring to extract
     * @param end end position of substring to extract
     * @return the substring specified or null when specified
     *         substring doesn't exist
     */
    private String getSubString(String s, int begin, int end) {
        // Negative or out-of-order indexes, as from a missing "!" or "|", give null instead of an
        // exception.
        try {
            return s.substring(begin, end);
        } catch (Exception e) {
            return null;
        }
    }

    public String toString() {
        return getEncodedString();
    }
}
