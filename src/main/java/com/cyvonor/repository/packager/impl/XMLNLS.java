package com.cyvonor.repository.packager.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>Detects the character encoding of an XML input stream from its Byte Order Mark,
 * its leading bytes or its XML declaration.</p>
 * <p/>
 * Encoding of U+FEFF in UTF-8 and UTF-16:
 * <table border="1">
 * <tr><td> UTF-8 </td><td> EF BB BF </td></tr>
 * <tr><td> UTF-16, big-endian </td><td>   FE FF </td></tr>
 * <tr><td> UTF-16, little-endian </td><td>   FF FE </td></tr>
 * </table>
 * <p/>
 */
class XMLNLS {
    ////////////////////////////////////////////////
    // Frequently used character encodings constants
    ////////////////////////////////////////////////

    public final static byte[] UTF8_BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    /**
     * Also serves as the fallback result of computeEncoding.
     */
    public final static String UTF8_BOM_ENC = "UTF-8";

    public final static byte[] UTF16_BOM_BE = {(byte) 0xfe, (byte) 0xff};
    public static final String UTF16_BOM_BE_ENC = "UnicodeBig";

    public final static byte[] UTF16_BOM_LE = {(byte) 0xff, (byte) 0xfe};
    public static final String UTF16_BOM_LE_ENC = "UnicodeLittle";

    public final static byte[] UTF16_NOBOM_BE = {(byte) 0x00, (byte) 0x3c, (byte) 0x00, (byte) 0x3f};
    public static final String UTF16_NOBOM_BE_ENC = "UnicodeBigUnmarked";

    public final static byte[] UTF16_NOBOM_LE = {(byte) 0x3c, (byte) 0x00, (byte) 0x3f, (byte) 0x00};
    public static final String UTF16_NOBOM_LE_ENC = "UnicodeLittleUnmarked";

    /**
     * Prefix that makes computeEncoding read the XML declaration as ASCII-compatible bytes.
     */
    public final static byte[] ISO_HEADER = {(byte) 0x3c, (byte) 0x3f, (byte) 0x78, (byte) 0x6d};
    public static final String DEFAULT_XML_ENC = "UTF-8";

    public final static byte[] EBCDIC_HEADER = {(byte) 0x4c, (byte) 0x6f, (byte) 0xa7, (byte) 0x94};
    public static final String EBCDIC_HEADER_ENC = "cp037";

    public final static byte[] EBCDIC_J_HEADER = {(byte) 0x4c, (byte) 0x6f, (byte) 0xb7, (byte) 0x75};
    public static final String EBCDIC_J_HEADER_ENC = "CP930";


    //////////////////////////////////////////////////
    // end of Frequently used character encodings constants
    //////////////////////////////////////////////////


    /**
     * <p>Determines the character encodings used by the XML input stream.
     * </p>
     *
     * @param is The BufferedInputStream to determine the encoding of
     *
     * @return the encoding (in java naming convention) to use when
     * parsing the XML input stream.  Defualts to UTF-8 if no encoding
     * is determined by a lookup of the Byte Order Mark (BOM) or the XML declaration.
     *
     * @exception java.io.UnsupportedEncodingException thrown if BOM or header does not map to any encoding
     *                                                 supported by the java implementation.
     * @exception java.io.IOException thrown for read and IO errors (e.g. using mark/reset on a
     *                                BufferedInputStream that does not support it)
     */
    public static String computeEncoding(InputStream is)
            throws java.io.IOException, java.io.UnsupportedEncodingException {
        // States 0-4 match the first five characters here and states 6-14 match "encoding=" at the
        // same indexes. Its index 5 is never compared; state 5 handles whitespace and other
        // attributes.
        String xmlEncodingDecl = "<?xml encoding=";
        // Mark limit and buffer size are the same, so reading at most the buffer's length keeps
        // reset valid.
        int maxReadLim = 1024;
        String xmlEnc = null;
        String encCharSet = UTF8_BOM_ENC;

        is.mark(maxReadLim);
        byte[] testBuf = new byte[maxReadLim];
        int numRead = -1;
        String isoXmlHeader = null;	// could be EBCDIC or ISO encoding

        // read the first two bytes
        numRead = is.read(testBuf, 0, 2);
        // If fewer than two bytes are available, the stream is reset and treated as UTF-8.
        if (numRead != 2)            	// reached EOF before read all bytes requested
        {
            is.reset();
            return UTF8_BOM_ENC;
        }

        // first look for 2 byte BOM/headers
        if (compare(UTF16_BOM_LE, testBuf))    	// UTF-16 little endian or unicode little endian w/ 0xfffe BOM
        {
            is.reset();
            return UTF16_BOM_LE_ENC;
        }

        if (compare(UTF16_BOM_BE, testBuf))    	// UTF-16 big endian or unicode big endian w/ 0xfeff BOM
        {
            is.reset();
            return UTF16_BOM_BE_ENC;
        }

        // then look for 3 byte BOM/headers...
        numRead = is.read(testBuf, 2, 1);
        if (numRead != 1)
        {
            is.reset();
            return UTF8_BOM_ENC;
        }

        // This is the only match that does not reset, so the BOM is skipped and the reader starts
        // at the content.
        if (compare(UTF8_BOM, testBuf))    		// UTF-8 with BOM (BOM stays consumed)
        {
            return UTF8_BOM_ENC;
        }

        // then look for 4 byte BOM/headers...
        numRead = is.read(testBuf, 3, 1);
        if (numRead != 1)
        {
            is.reset();
            return UTF8_BOM_ENC;
        }

        if (compare(UTF16_NOBOM_LE, testBuf))
        {
            is.reset();
            return UTF16_NOBOM_LE_ENC;
        }

        if (compare(UTF16_NOBOM_BE, testBuf))
        {
            is.reset();
            return UTF16_NOBOM_BE_ENC;
        }

        if (compare(EBCDIC_J_HEADER, testBuf))    // EBCDIC-J?
        {
            is.reset();
            return EBCDIC_J_HEADER_ENC;
        }

        // extract encoding value from XML decl in ASCII/ISO data OR EBCDIC
        if (compare(ISO_HEADER, testBuf))    	// could be ASCII or ISO-8859-1
        {
            // Reads from index 4 up to and including the first '>'. It returns -1 if the stream or
            // buffer ends first, and then UTF-8 is assumed.
            numRead = readBytesUntil(is, testBuf, 4, (byte) '>');
            if (numRead == -1)
            {
                is.reset();
                return UTF8_BOM_ENC;
            }
            else
            {
                String charEnc = UTF8_BOM_ENC;	// use UTF-8 for encoding attribute lookup
                // numRead counts the '>' byte, so numRead + 4 covers the four prefix bytes plus
                // everything through '>'.
                isoXmlHeader = new String(testBuf, 0, numRead + 4, charEnc);
            }
        }
        else if (compare(EBCDIC_HEADER, testBuf))    // EBCDIC
        {
            numRead = readBytesUntil(is, testBuf, 4, (byte) 0x6e);	// reading until '>' in EBCDIC
            if (numRead == -1)
            {
                is.reset();
                return EBCDIC_HEADER_ENC;
            }
            else
            {
                String charEnc = EBCDIC_HEADER_ENC;
                // The declaration is decoded as cp037 so the scan below sees ordinary characters.
                isoXmlHeader = new String(testBuf, 0, numRead + 4, charEnc);
            }
        }
        else
        {
            is.reset();
            return UTF8_BOM_ENC;
        }

        // the above logic falls through to this:
        StringBuffer xmlEncBuf = new StringBuffer();
        int state = 0;
        boolean whtspcfound = false;
        boolean attribfound = false;
        boolean insideQuoting = false;
        char quote = '"';
        boolean cont = true;

        // Example "<?xml version='1.0' encoding='X'?>": states 0-4 take "<?xml". In state 5 the
        // space sets whtspcfound, 'v' moves to 6, fails against 'e' and rewinds to 5. The quoted
        // '1.0' is skipped. After the next space, 'e' moves to 6 and runs to '=' (state 15). State
        // 16 collects X until the matching quote.
        for (int posn = 0; cont && posn < isoXmlHeader.length(); posn++)
        {
            char ch = isoXmlHeader.charAt(posn);

            switch (state)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // A mismatch on the very first character keeps state 0 and scanning goes on;
                    // any later mismatch stops the scan.
                    if (xmlEncodingDecl.charAt(state) == ch)
                    {
                        state++;
                    }
                    else if (state > 0)
                    {
                        cont = false;
                    }

                    break;

                case 5:
                    if (Character.isWhitespace(ch))
                    {
                        if (!insideQuoting)
                        {
                            whtspcfound = true;
                        }
                    }
                    else if ('\'' == ch || '"' == ch)
                    {
                        // Whitespace inside quotes does not count as an attribute separator. A
                        // quote before any attribute name ends the scan.
                        insideQuoting = !insideQuoting;

                        if (!attribfound)
                        {
                            cont = false;
                        }
                    }
                    else if ('?' == ch || '>' == ch)
                    {
                        cont = false;
                    }
                    else
                    {
                        if (whtspcfound)
                        {
                            attribfound = true;
                            state++;
                        }
                        else if (!attribfound)
                        {
                            cont = false;
                        }
                    }

                    // When state reaches 6, execution falls through so the same character is
                    // compared against the start of "encoding=".
                    if (state != 6)
                    {
                        break;
                    }

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    if (xmlEncodingDecl.charAt(state) == ch)
                    {
                        state++;
                    }
                    else if ('?' == ch || '>' == ch)
                    {
                        cont = false;
                    }
                    else if (Character.isWhitespace(ch))
                    {
                        // Whitespace restarts matching at the start of "encoding=", so several
                        // spaces before the name are accepted.
                        state = 6;
                    }
                    else
                    {
                        whtspcfound = false;
                        // Any other character means a different attribute name; state 5 waits for
                        // whitespace before the next candidate.
                        state = 5;    // rewind
                    }

                    break;

                case 15:
                    // Whitespace or other characters between '=' and the opening quote are
                    // skipped.
                    if ('"' == ch || '\'' == ch)
                    {
                        quote = ch;	// record kind of quote used
                        state++;
                    }

                    break;

                case 16:
                    // The value ends only at the same kind of quote that opened it. Reaching '?'
                    // or '>' first leaves xmlEnc null.
                    if (quote == ch)    // found the end of the value
                    {
                        xmlEnc = xmlEncBuf.toString();
                        cont = false;
                    }
                    else if ('?' == ch || '>' == ch)
                    {
                        cont = false;
                    }
                    else		// inside the value for XML encoding
                    {
                        xmlEncBuf.append(ch);
                    }

                    break;

                default:
                    cont = false;
            }
        } // for loop to parse for encoding

        // Always resets, so the reader decodes the declaration itself.
        is.reset();

        // An empty or blank declared value falls back to UTF-8.
        if (!isEmpty(xmlEnc))
        {
            encCharSet = xmlEnc;
        }

        return encCharSet;
    }

    /**
     * <p>This method is used to compare the given byte arrays for equivlence.
     * </p>
     *
     * @param b1 The first byte array to compare
     * @param b2 The second byte array to compare
     *
     * @return true if each element within the length of the shorter array is equal to the
     * corresponding element in the other array, false otherwise.
     */
    protected static boolean compare(byte[] b1, byte[] b2) {
        // Only the shorter length is compared, so an array matches any array it is a prefix of.
        int minLen = Math.min(b1.length, b2.length);

        for (int i = 0; i < minLen; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>This method is used to read a sequence of bytes from an input stream until
     * a violation (reached the end of stream, reached the end of buffer, reached the specified
     * end byte) occurs.  All bytes read are appended into the supplied byte array buffer.
     * </p>
     *
     * @param is The InputStream to read from
     * @param buffer The buffer to fill in
     * @param offset The offset into the supplied buffer to start filling in bytes
     * @param endByte The byte value signalling the end of the search
     *
     * @return The number of bytes read (and stored in the buffer), or -1 if the end of buffer
     * or the end of stream was reached.
     */
    protected static int readBytesUntil(InputStream is, byte[] buffer, int offset, byte endByte)
            throws java.io.IOException {
        int numRead = 0;

        // Reads one byte at a time so nothing past the end byte is consumed.
        while (is.read(buffer, offset, 1) != -1) {
            numRead++;

            // The end byte is stored and counted in the returned length.
            if (buffer[offset] == endByte) {
                return numRead;
            }

            offset++;

            // Stopping at the buffer end returns -1 even if the end byte might follow.
            if (offset >= buffer.length) {
                break;
            }
        }

        return -1;
    }

    public static boolean isEmpty(String val) {
        return (null == val) || (val.trim().length() == 0);
    }
}
