package com.cyvonor.connector.appconn.file;

/**
 * The message that carries an inbound file's contents: its bytes, their encoding and the text
 * they decode to.
 */
public interface FileTextMessage {

    void setByteArray(byte[] bytes);

    byte[] getByteArray();

    void setEncoding(String encoding);

    String getEncoding();

    /**
     * In FileTextMessageImpl the text is kept only as bytes encoded at this call.
     */
    void setText(String text);

    /** The bytes decoded with the encoding (the platform's when none is set). */
    String getText();
}
