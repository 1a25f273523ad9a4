/*
 * Presents a qualified-name-to-value map as SAX Attributes, reporting every attribute as CDATA.
 * Index lookups go through an array of names filled from the map's key order, and qName lookups go
 * through a lazily built name-to-index map. URI lookups use the prefix map, or a reverse map from
 * URI to prefix that is built lazily when the caller supplies none.
 */
package com.cyvonor.otd.tools.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * XmlAttributesImpl: One sorta basic implementation of Attributes for use by various SAX XML handlers.
 *
 */
class XmlAttributesImpl implements Attributes {
    Map mAttrs;
    Map mReversePrefixMap = null;
    Map mPrefixMap;
    /**
     * Filled in the constructor from the map's key iteration; stays null when the map is null or
     * empty, and every index check against a size of zero then fails before it is read.
     */
    String[] mQNames;
    /**
     * Built on the first getIndex call; its values are indexes stored as strings.
     */
    HashMap mQName2IdxMap = null;

    public XmlAttributesImpl(final Map attrs, final Map prefixMap) {
        this(attrs, prefixMap, null);
    }

    public XmlAttributesImpl(final Map attrs, final Map prefixMap, final Map reversePrefixMap) {
        mAttrs = attrs;

        // A null map becomes an empty one, so getLength and the index checks see size 0 instead of
        // failing.
        if (mAttrs == null) {
            mAttrs = new HashMap();
        }

        mPrefixMap = prefixMap;

        if ((attrs != null) && (attrs.size() > 0)) {
            mQNames = new String[attrs.size()];

            Iterator keys = attrs.keySet().iterator();
            int i = 0;

            while (keys.hasNext()) {
                String qName = (String) keys.next();
                mQNames[i] = qName;
                i++;
            }
        }

        mReversePrefixMap = reversePrefixMap;
    }

    /**
     * Numbers mAttrs' keys by a second walk of its key set, done the same way as the walk that
     * filled mQNames.
     */
    private Map getQ2IMap() {
        if (mQName2IdxMap == null) {
            mQName2IdxMap = new HashMap();

            if ((mAttrs != null) && (mAttrs.size() > 0)) {
                Iterator keys = mAttrs.keySet().iterator();
                int i = 0;

                while (keys.hasNext()) {
                    String qName = (String) keys.next();
                    mQName2IdxMap.put(qName, String.valueOf(i));
                    i++;
                }
            }
        }

        return mQName2IdxMap;
    }

    /**
     * Inverts the prefix map; if two prefixes share a URI, the one iterated last wins, and a null
     * or empty prefix map gives an empty reverse map.
     */
    private Map getRMap() {
        if (mReversePrefixMap == null) {
            mReversePrefixMap = new HashMap();

            if ((mPrefixMap != null) && (mPrefixMap.size() > 0)) {
                Iterator keys = mPrefixMap.keySet().iterator();

                while (keys.hasNext()) {
                    String prefix = (String) keys.next();
                    mReversePrefixMap.put(mPrefixMap.get(prefix), prefix);
                }
            }
        }

        return mReversePrefixMap;
    }

    private String getPrefix(final String uri) {
        String prefix = (String) getRMap().get(uri);

        if (prefix == null) {
            return ""; //$NON-NLS-1$
        } else {
            return prefix;
        }
    }

    /**
     * An unbound URI, or one bound to the empty prefix, yields the bare local name; e.g. a URI
     * mapped to xsi with local name type gives xsi:type.
     */
    private String makeQName(final String uri, final String localname) {
        String prefix = (String) getRMap().get(uri);

        if ((prefix == null) || (prefix.length() == 0)) {
            return localname;
        } else {
            return prefix + ":" + localname; //$NON-NLS-1$
        }
    }

    public int getIndex(final String qName) {
        String indexText = (String) getQ2IMap().get(qName);

        try {
            // An unknown qName maps to null, and Integer.parseInt(null) throws
            // NumberFormatException, so the result is -1.
            return Integer.parseInt(indexText);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    public int getIndex(final String uri, final String localName) {
        return getIndex(makeQName(uri, localName));
    }

    public int getLength() {
        return mAttrs.size();
    }

    public String getLocalName(final int index) {
        // Splits the stored name at its first colon, returning null for any index outside 0 to
        // size-1.
        if ((index >= mAttrs.size()) || (index < 0)) {
            return null;
        } else {
            String qName = mQNames[index];
            int idx = qName.indexOf(':');

            if (idx >= 0) {
                return qName.substring(idx + 1);
            } else {
                return qName;
            }
        }
    }

    public String getQName(final int index) {
        if ((index >= mAttrs.size()) || (index < 0)) {
            return null;
        } else {
            return mQNames[index];
        }
    }

    public String getType(final int index) {
        return "CDATA"; //$NON-NLS-1$
    }

    public String getType(final String qName) {
        return "CDATA"; //$NON-NLS-1$
    }

    public String getType(final String uri, final String localName) {
        return "CDATA"; //$NON-NLS-1$
    }

    public String getURI(final int index) {
        if ((index >= mAttrs.size()) || (index < 0)) {
            return null;
        } else {
            String qName = mQNames[index];
            int idx = qName.indexOf(':');

            // A prefixed name takes its URI from the prefix map, or "" if the prefix is unbound;
            // an unprefixed name has no namespace here.
            if (idx >= 0) {
                String uri = (String) mPrefixMap.get(qName.substring(0, idx));

                if (uri == null) {
                    return ""; //$NON-NLS-1$
                } else {
                    return uri;
                }
            } else {
                return ""; //$NON-NLS-1$
            }
        }
    }

    public String getValue(final int index) {
        if ((index >= mAttrs.size()) || (index < 0)) {
            return null;
        } else {
            return (String) mAttrs.get(mQNames[index]);
        }
    }

    public String getValue(final String qName) {
        return (String) mAttrs.get(qName);
    }

    /**
     * Matches only when the attribute's literal prefix equals the prefix the reverse map holds for
     * uri.
     */
    public String getValue(final String uri, final String localName) {
        return (String) mAttrs.get(makeQName(uri, localName));
    }
}
