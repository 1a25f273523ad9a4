package com.cyvonor.connector.appconn.file;

/**
 * The outbound file application that a collaboration writes through: it holds a payload, as
 * text or bytes, and writes it to the configured output file.
 */
public interface FileApplication {

    void setText(String text);

    String getText();

    void setByteArray(byte[] bytes);

    byte[] getByteArray();

    /**
     * Used by write to encode the text; writeBytes writes bytes unchanged.
     */
    void setEncoding(String encoding);

    String getEncoding();

    /** Writes the text, encoded with the encoding. */
    void write() throws FileApplicationException;

    /** Writes the bytes as they are. */
    void writeBytes() throws FileApplicationException;
}
