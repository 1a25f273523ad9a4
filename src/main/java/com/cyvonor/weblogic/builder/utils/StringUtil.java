package com.cyvonor.weblogic.builder.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

/**
 * String helpers for the EJB builder: stack traces and reader contents as text.
 */
public class StringUtil {

    /**
     * Returns the stack trace of the given throwable as a string.
     */
    public static String stack2string(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // The writer is flushed before its text is read, so no buffered output is lost.
        pw.flush();
        return sw.toString();
    }

    /**
     * Reads the reader to its end and returns what was read. The reader is not closed.
     */
    public static String readerToString(Reader reader) throws IOException {
        StringBuilder buf = new StringBuilder();
        char[] chars = new char[4096];
        int n;
        // Only -1 ends the loop. An empty reader gives an empty string.
        while ((n = reader.read(chars)) != -1) {
            buf.append(chars, 0, n);
        }
        return buf.toString();
    }
}
