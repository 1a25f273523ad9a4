/*
 * Escapes the XML markup characters in a string or char array, returning a new string.
 */
package com.cyvonor.otd.tools.xml;

public class Utils {
    public static String encode(final String str) {
        // A null string throws NullPointerException here.
        return encode(str.toCharArray());
    }

    /**
     * Escapes the five markup characters as entity references and copies runs of other characters
     * unchanged; e.g. a<b becomes a&lt;b.
     */
    public static String encode(final char[] cbuf) {
        final StringBuffer buf = new StringBuffer();
        int start = 0;
        final int end = start + cbuf.length;
        // mark is where the current run of unescaped characters begins; that run is appended in
        // one piece when an escape or the end of the array is reached.
        int mark = start;
        char[] esc = null;

        for (int i = start; i < end; i++) {
            char ch = cbuf[i];

            switch (ch) {
                case '&':
                    esc = "&amp;".toCharArray();
                    break;

                case '<':
                    esc = "&lt;".toCharArray();
                    break;

                case '>':
                    esc = "&gt;".toCharArray();
                    break;

                case '\'':
                    esc = "&apos;".toCharArray();
                    break;

                case '"':
                    esc = "&quot;".toCharArray();
                    break;

                default:
                    break;
            }

            if (esc != null) {
                buf.append(cbuf, mark, i - mark);
                buf.append(esc, 0, esc.length);
                // For x&y: at i=1 x is flushed, &amp; is appended and mark moves to 2, so y is
                // appended after the loop.
                mark = i + 1;
                esc = null;
            }
        }

        // Appends the trailing run; an empty array yields an empty string.
        buf.append(cbuf, mark, end - mark);
        return buf.toString();
    }
}
