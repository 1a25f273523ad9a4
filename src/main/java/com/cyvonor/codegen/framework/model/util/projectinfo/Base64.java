package com.cyvonor.codegen.framework.model.util.projectinfo;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text of a string's bytes in the given character set, and back.
 */
public class Base64 {

    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(charset));
    }

    public static String decode(String base64, String charset)
        throws UnsupportedEncodingException {
        // Surrounding whitespace is trimmed first; the basic decoder still rejects line breaks
        // inside the text with IllegalArgumentException.
        return new String(java.util.Base64.getDecoder().decode(base64.trim()), charset);
    }
}
