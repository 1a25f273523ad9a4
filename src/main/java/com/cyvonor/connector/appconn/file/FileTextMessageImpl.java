/*
 * Holds a file's contents as bytes plus an optional encoding, converting to and from text on
 * demand, and saves or reloads itself through the persistence DataOutput and DataInput. The text
 * is never stored: setText encodes it into the bytes with the current encoding and getText decodes
 * them again.
 */
package com.cyvonor.connector.appconn.file;

import com.cyvonor.connector.persistence.bpel.DataInput;
import com.cyvonor.connector.persistence.bpel.DataOutput;
import com.cyvonor.connector.persistence.bpel.PersistableData;

import java.io.UnsupportedEncodingException;

/**
 * A file's contents as a message; it persists as a version, the encoding and the bytes.
 */
public class FileTextMessageImpl implements FileTextMessage, PersistableData {

    /**
     * Written first by persist and checked by restore; data carrying any other version number is
     * rejected.
     */
    private static final int VERSION = 1;

    private byte[] mBytes;
    private String mEncoding;

    public void setByteArray(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getByteArray() {
        return mBytes;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setText(String text) {
        if (text == null) {
            mBytes = null;
            return;
        }
        try {
            // Encoding happens now, so the encoding must be set before the text; changing it later
            // leaves these bytes as they are and changes only how getText decodes them.
            mBytes = isEmpty(mEncoding) ? text.getBytes() : text.getBytes(mEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String getText() {
        if (mBytes == null) {
            return null;
        }
        try {
            return isEmpty(mEncoding) ? new String(mBytes) : new String(mBytes, mEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void persist(DataOutput dout) throws Exception {
        dout.writeInt(VERSION);
        dout.writeString(mEncoding);
        dout.writeByteArray(mBytes);
    }

    public void restore(DataInput din) throws Exception {
        int version = din.readInt();
        if (version != VERSION) {
            throw new Exception("Unsupported object version: [" + version + "]");
        }
        mEncoding = din.readString();
        mBytes = din.readByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
