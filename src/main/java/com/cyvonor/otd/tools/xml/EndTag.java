package com.cyvonor.otd.tools.xml;

/**
 * An end tag, or the end of a "/>" tag. While the element is open, XmlLexerImpl appends its text
 * here, so getData() gives the element's character data (null if it had none).
 */
public class EndTag extends Tag {
    private StringBuffer mData;

    EndTag(final String qname) {
        mQName = qname;
    }

    public String getData() {
        return (mData == null) ? null : mData.toString();
    }

    void appendData(final StringBuffer data) {
        // The buffer is created on the first append, so an element with no text gives null, not
        // "".
        if (mData == null) {
            mData = new StringBuffer();
        }

        mData.append(data);
    }
}
