/*
 * Base for lexed tags: stores the qualified name and source position, with -1 meaning a position
 * not yet set, and splits the name into prefix and local part lazily, caching each.
 */
package com.cyvonor.otd.tools.xml;

public abstract class Tag {
    protected String mQName;
    protected String mNsPrefix;
    protected String mLocalName;
    protected String mNsUrl;
    protected long mOffset = -1; // offset where the tag starts
    protected int mCol = -1;
    protected int mLine = -1;

    public String getQName() {
        return mQName;
    }

    void setOffset(final long offset) {
        mOffset = offset;
    }

    void setColumn(final int col) {
        mCol = col;
    }

    void setLine(final int line) {
        mLine = line;
    }

    /**
     * Splits at the first colon, so a:b:c gives prefix a and local name b:c; a name without a
     * colon has prefix "". mQName must be set before either split is asked for.
     */
    public String getNSPrefix() {
        if (mNsPrefix == null) {
            final int idx = mQName.indexOf(':');

            if (idx >= 0) {
                mNsPrefix = mQName.substring(0, idx);
            } else {
                mNsPrefix = "";
            }
        }

        return mNsPrefix;
    }

    public String getLocalName() {
        if (mLocalName == null) {
            final int idx = mQName.indexOf(':');

            if (idx >= 0) {
                mLocalName = mQName.substring(idx + 1);
            } else {
                // An unprefixed name is its own local name.
                mLocalName = mQName;
            }
        }

        return mLocalName;
    }

    public long getOffset() {
        return mOffset;
    }

    public int getColumn() {
        return mCol;
    }

    public int getLine() {
        return mLine;
    }
}
