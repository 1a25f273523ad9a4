package com.cyvonor.repository.packager.impl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * <p>Reader used to read XML input streams. </p>
 * <p>This reader is based on <a href="http://www.w3.org/TR/REC-xml/">Extensible Markup Language (XML) 1.0</a>.
 * The encoding is detected from the Byte Order Mark (BOM) or the XML declaration.</p>
 * <p>If the constructor does not encounter a format that it recognises, it will apply a supplied default encoding
 * value.</p>
 * <p/>
 * The following table lists supported formats:
 * <table border="1">
 * <tr><th>Byte Order Mark</th><th>Read As Encoding</th><th>Notes</th></tr>
 * <tr><td>EF BB BF</td><td>UTF_8</td><td>Unicode with UTF-8 BOM</td></tr>
 * <tr><td>FE FF</td><td>UnicodeBig</td><td>Unicode big endian with BOM</td></tr>
 * <tr><td>FF FE</td><td>UnicodeLittle</td><td>Unicode little endian with BOM</td></tr>
 * <tr><td>begin with "&lt;"</td><td>UTF_8</td><td>ASCII (most XML input files)</td></tr>
 * <tr><td>00 3C 00 3F</td><td>UnicodeBigUnmarked</td><td>start tag without BOM: '&lt;' '?'</td></tr>
 * <tr><td>3C 00 3F 00</td><td>UnicodeLittleUnmarked</td><td>start tag without BOM: '&lt;' '?'</td></tr>
 * </table>
 * <p/>
 */
public class XMLInputStreamReader extends java.io.Reader {
    /**
     * Name of the charset the reader decodes with, whether it was detected or supplied;
     * getEncoding returns it.
     */
    private String mStrmEncoding;
    /**
     * Reader that every Reader method delegates to; the constructor sets it and it wraps the
     * stream positioned after detection.
     */
    private Reader mInStrmRdr;

    /**
     * <p>Creates a Reader for the specified InputStream.
     * </p>
     *
     * @param bis An InputStream to create a Reader for; it is wrapped in a BufferedInputStream
     *            if it does not support mark/reset
     * @param encCharSet  The default character set to use if one is not determined
     *
     * @exception java.io.UnsupportedEncodingException thrown if BOM or header does not map to any encoding
     *                                                 supported by the java implementation.
     * @exception java.io.IOException thrown for read and IO errors
     */
    public XMLInputStreamReader(InputStream bis, String encCharSet)
            throws java.io.UnsupportedEncodingException, java.io.IOException {
        //since we need to tamper/mark BufferedInputStream.
        InputStream sis = bis;

        /*
         * make sure that the BufferedInputStream's mark facility is supported
         */
        if (!sis.markSupported()) {
            // computeEncoding marks the stream, reads up to 1024 bytes ahead and resets, so the
            // stream must support mark/reset. Wrapping keeps the original stream untouched.
            sis = new BufferedInputStream(sis);
        }

        /*
         * Determine the XML stream's character encoding format,
         * and set the default character set value if determined
         */
        String enc = XMLNLS.computeEncoding(sis);

        // A detected value replaces the supplied default; a null or blank result leaves the
        // default in place.
        if (!XMLNLS.isEmpty(enc)) {
            encCharSet = enc;
        }

        // The encoding is recorded before the reader is built, so getEncoding reports the charset
        // actually used. An unknown name makes InputStreamReader throw
        // UnsupportedEncodingException out of the constructor.
        mStrmEncoding = encCharSet;
        // The stream is positioned at its start after detection, except after a UTF-8 BOM, which
        // stays consumed and is never decoded as a character.
        mInStrmRdr = new BufferedReader(new InputStreamReader(sis, encCharSet));
    }

    /**
     * Read a single character.  This method will block until a character is
     * available, an I/O error occurs, or the end of the stream is reached.
     *
     * <p> Subclasses that intend to support efficient single-character input
     * should override this method.
     *
     * @return     The character read, as an integer in the range 0 to 65535
     *             (<tt>0x00-0xffff</tt>), or -1 if the end of the stream has
     *             been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public int read()
            throws IOException {
        // Returns decoded characters, not raw bytes; -1 at end of stream.
        return mInStrmRdr.read();
    }

    /**
     * Read characters into an array.  This method will block until some input
     * is available, an I/O error occurs, or the end of the stream is reached.
     *
     * <p> If the length of <tt>cbuf</tt> is zero, then no characters are read
     * and <tt>0</tt> is returned; otherwise, there is an attempt to read at
     * least one character.  If no characters are available because the
     * stream is at its end, the value <tt>-1</tt> is returned; otherwise, at
     * least one character is read and stored into <tt>cbuf</tt>.
     *
     * @param       cbuf  Destination buffer
     *
     * @return      The number of characters read, or -1
     *              if the end of the stream
     *              has been reached
     *
     * @exception   IOException  If an I/O error occurs
     */
    public int read(char[] cbuf)
            throws IOException {
        return mInStrmRdr.read(cbuf);
    }

    /**
     * Read characters into an array.  This method will block until some input
     * is available, an I/O error occurs, or the end of the stream is reached.
     *
     * <p> If the length of <tt>cbuf</tt> is zero, then no characters are read
     * and <tt>0</tt> is returned; otherwise, there is an attempt to read at
     * least one character.  If no characters are available because the
     * stream is at its end, the value <tt>-1</tt> is returned; otherwise, at
     * least one character is read and stored into <tt>cbuf</tt>.
     *
     * @param       cbuf  Destination buffer
     * @param off Offset at which to start storing characters
     * @param len Maximum number of characters to read
     *
     * @return      The number of characters read, or -1
     *              if the end of the stream
     *              has been reached
     *
     * @exception   IOException  If an I/O error occurs
     */
    public int read(char[] cbuf, int off, int len)
            throws IOException {
        // Offsets and lengths are checked by the wrapped reader.
        return mInStrmRdr.read(cbuf, off, len);

    }

    /** Skip characters.  This method will block until some characters are
     * available, an I/O error occurs, or the end of the stream is reached.
     *
     * @param n  The number of characters to skip
     *
     * @return    The number of characters actually skipped
     *
     * @exception  IllegalArgumentException  If <code>n</code> is negative.
     * @exception  IOException  If an I/O error occurs
     */
    public long skip(long n)
    throws IOException {
        return mInStrmRdr.skip(n);
    }

    /**
     * Tell whether this stream is ready to be read.
     *
     * @return True if the next read() is guaranteed not to block for input,
     * false otherwise.  Note that returning false does not guarantee that the
     * next read will block.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public boolean ready() throws IOException {
        return mInStrmRdr.ready();
    }

    /**
     * Tell whether this stream supports the mark() operation.
     *
     * @return true if and only if this stream supports the mark operation.
     */
    public boolean markSupported() {
        // Mark support and the limits below come from the BufferedReader, so they count
        // characters, not bytes.
        return mInStrmRdr.markSupported();
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point.  Not all
     * character-input streams support the mark() operation.
     *
     * @param readAheadLimit Limit on the number of characters that may be
     * read while still preserving the mark.  After
     * reading this many characters, attempting to
     * reset the stream may fail.
     *
     * @exception  IOException  If the stream does not support mark(),
     * or if some other I/O error occurs
     */
    public void mark(int readAheadLimit) throws IOException {
        mInStrmRdr.mark(readAheadLimit);
    }

    /**
     * Reset the stream.  If the stream has been marked, then attempt to
     * reposition it at the mark.  If the stream has not been marked, then
     * attempt to reset it in some way appropriate to the particular stream,
     * for example by repositioning it to its starting point.  Not all
     * character-input streams support the reset() operation, and some support
     * reset() without supporting mark().
     *
     * @exception  IOException  If the stream has not been marked,
     * or if the mark has been invalidated,
     * or if the stream does not support reset(),
     * or if some other I/O error occurs
     */
    public void reset() throws IOException {
        mInStrmRdr.reset();
    }

    /**
     * Close the stream.  Once a stream has been closed, further read(),
     * ready(), mark(), or reset() invocations will throw an IOException.
     * Closing a previously-closed stream, however, has no effect.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public void close() throws IOException {
        // Closing the wrapped reader also closes the stream it was built on.
        mInStrmRdr.close();
    }

    /**
     * Gets the character encoding that the parser has determined for
     * this stream.
     * It will return the java character encoding name determined from the BOM or
     * header (e.g. "UnicodeBig"), the value declared in the XML declaration, or the
     * supplied default.
     * @return character encoding name
     */
    public String getEncoding() {
        // The name is returned exactly as detected or declared, e.g. "UnicodeBig", or whatever
        // text the XML declaration quotes.
        return mStrmEncoding;
    }

    /**
     * Self-test: each block builds bytes for one detection case and prints the decoded text. A
     * failure is printed and the next case still runs.
     */
    public static final void main(String[] args) throws Throwable
    {
        System.out.println();
        System.out.println();

        try {
            String testStr = "UTF-8 BOM String: the sly brown fox jumped quickly over the lazy dog.";
            // The BOM is written separately because getBytes("UTF-8") adds none. The decoded
            // output should start at the text, without the BOM.
            ByteBuffer bb = ByteBuffer.allocate(200).put(XMLNLS.UTF8_BOM).put(testStr.getBytes("UTF-8"));
            // Only the bytes written are exposed, e.g. 3 BOM bytes plus the text length. The rest
            // of the 200-byte buffer is left out.
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("UTF-8 BOM test failed " + ee);
        }

        try {
            String testStr = "UTF-16 Big Endian BOM String: Peter Piper Pick a Peck of Pickled Peppers.";
            // The "UnicodeBig" encoder writes its own BOM, so no prefix is put in front.
            ByteBuffer bb = ByteBuffer.allocate(200).put(testStr.getBytes("UnicodeBig"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("UTF-16 Big Endian BOM test failed " + ee);
        }

        try {
            String testStr = "UTF-16 Little Endian BOM String: Jack and Jill went up the hill.";
            ByteBuffer bb = ByteBuffer.allocate(200).put(testStr.getBytes("UnicodeLittle"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("UTF-16 Little Endian BOM test failed " + ee);
        }

        try {
            String testStr = "UTF-16 Big Endian w/o BOM String: A Peck of Pickled Peppers Peter Piper Picked.";
            // "UnicodeBigUnmarked" writes no BOM, so the four-byte no-BOM prefix is added for
            // detection to find; those bytes are then decoded as text too.
            ByteBuffer bb = ByteBuffer.allocate(200).put(XMLNLS.UTF16_NOBOM_BE).put(testStr.getBytes("UnicodeBigUnmarked"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("UTF-16 Big Endian w/o BOM test failed " + ee);
        }

        try {
            String testStr = "UTF-16 Little Endian w/o BOM String: To Fetch a Pail of Water.";
            ByteBuffer bb = ByteBuffer.allocate(200).put(XMLNLS.UTF16_NOBOM_LE).put(testStr.getBytes("UnicodeLittleUnmarked"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("UTF-16 Little Endian w/o BOM test failed " + ee);
        }

        try {
            // Test strings must fit in 200 bytes, or put throws BufferOverflowException and the
            // case reports a failure.
            String testStr = "<?xml encoding='ISO-8859-1' version='1.0'/>\n<definitions/>";
            ByteBuffer bb = ByteBuffer.allocate(200).put(testStr.getBytes("UTF-8"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("ISO XML Header in ASCII test failed " + ee);
        }

        try {
            String testStr = "<?xml encoding=\"cp037\" version='1.0'/>\n<definitions><message/></definitions>";
            // Both the declaration and the body are in cp037, so detection has to take the EBCDIC
            // branch and read the declared name.
            ByteBuffer bb = ByteBuffer.allocate(200).put(testStr.getBytes("cp037"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("ISO XML Header in EBCDIC test failed " + ee);
        }

        try {
            String testStr = "EBCDIC-J String: Land of the Rising Sun.";
            ByteBuffer bb = ByteBuffer.allocate(200).put(XMLNLS.EBCDIC_J_HEADER).put(testStr.getBytes("CP930"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("EBCDIC-J test failed " + ee);
        }

        try {
            // No BOM and no declaration, so detection falls back to UTF-8.
            String testStr = "NO BOM nor header String: God Bless America!";
            ByteBuffer bb = ByteBuffer.allocate(200).put(testStr.getBytes("UTF-8"));
            ByteArrayInputStream bais = new ByteArrayInputStream(bb.array(), 0, bb.position());
            showResult(bais);
        } catch (Exception ee) {
            System.err.println("NO BOM nor header test failed " + ee);
        }
    }

    /**
     * Reads one character at a time so every decoded character goes through read(char[]). The
     * default here is "UTF-8".
     */
    static protected void showResult(InputStream strm)
            throws Throwable {
        XMLInputStreamReader xmlInRdr = new XMLInputStreamReader(strm, "UTF-8");
        char[] cbuf = new char[1];

        // The buffer has length 1, so read returns 1 or -1 and never 0.
        while (xmlInRdr.read(cbuf) != -1) {
            System.out.print(cbuf[0]);
        }

        System.out.println();
        xmlInRdr.close();
    }

    public static boolean isEmpty(String val) {
        // Whitespace-only counts as empty, so a declared encoding of blanks does not replace the
        // default.
        return (null == val) || (val.trim().length() == 0);
    }
}
