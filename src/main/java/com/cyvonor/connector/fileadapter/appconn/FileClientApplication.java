package com.cyvonor.connector.fileadapter.appconn;

import com.cyvonor.connector.fileadapter.webservice.FileWebClientApplication;

/**
 * The file adapter's client application: it holds a payload, as text or bytes, and writes it to
 * the next output file through the connection's FileWebClientApplication.
 */
public class FileClientApplication {

    private final FileWebClientApplication mWriter;
    private byte[] mBytes;
    private String mText;
    private String mEncoding;

    public FileClientApplication(FileWebClientApplication writer) {
        mWriter = writer;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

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

    /** Writes the text, encoded with the encoding (the platform's when none is set). */
    public void write() throws Exception {
        byte[] bytes = null;
        // With no text set, the writer is handed null rather than an empty array.
        if (mText != null) {
            // An empty encoding counts as none. An unknown name makes getBytes throw
            // UnsupportedEncodingException.
            bytes = (mEncoding == null || mEncoding.length() == 0)
                    ? mText.getBytes() : mText.getBytes(mEncoding);
        }
        mWriter.write(bytes);
    }

    /** Writes the bytes as they are. */
    public void writeBytes() throws Exception {
        // This is the same array the caller passed to setByteArray, not a copy, so later changes
        // to it show up here.
        mWriter.write(mBytes);
    }
}
