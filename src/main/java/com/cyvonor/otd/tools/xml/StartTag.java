/*
 * Holds a start tag's qualified name, attributes, position and prefix maps, and resolves its
 * namespace URI from its prefix.
 */
package com.cyvonor.otd.tools.xml;

import java.util.Map;

public class StartTag extends Tag {
    protected Map mAttrs;
    protected Map mPrefixMap;
    protected Map mReversePrefixMap;
    protected String mNsUri;

    /**
     * Prefix maps come later through setPrefixMap, which must be called before the first getNsUri
     * because that result is cached.
     */
    StartTag(final String qname, final Map attrs, final long offset, final int col, final int line) {
        mQName = qname;
        mAttrs = attrs;
        mOffset = offset;
        mCol = col;
        mLine = line;
    }

    /**
     * Looks up the tag's prefix in the prefix map, e.g. a:b with {a=urn:x} gives urn:x; no map or
     * an unbound prefix yields "", which is cached as well.
     */
    public String getNsUri() {
        if (mNsUri == null) {
            if (mPrefixMap != null) {
                mNsUri = (String) mPrefixMap.get(getNSPrefix());

                if (mNsUri == null) {
                    mNsUri = "";
                }
            } else {
                mNsUri = "";
            }
        }

        return mNsUri;
    }

    public Map getAttrs() {
        return mAttrs;
    }

    public Map getPrefixMap() {
        return mPrefixMap;
    }

    public Map getReversePrefixMap() {
        return mReversePrefixMap;
    }

    void setPrefixMap(Map prefixMap) {
        mPrefixMap = prefixMap;
    }

    void setReversePrefixMap(Map reversePrefixMap) {
        mReversePrefixMap = reversePrefixMap;
    }
}
