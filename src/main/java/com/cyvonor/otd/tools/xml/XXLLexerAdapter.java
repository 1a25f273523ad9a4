package com.cyvonor.otd.tools.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class implements the SAXLexer interface using the XXL parser
 * as the underlying lexer.
 *
 */
public class XXLLexerAdapter implements SAXLexer {
    private InputSource mInputSource;
    private boolean mAllowMixed = true;
    private boolean mAllowPIs = true;
    private XmlLexerImpl mXmlLexer;
    private LinkedList mParseExceptions = new LinkedList();
    private EndTag mLastEndTag;
    private NoSyncStack mStartElementStack = new NoSyncStack();
    private boolean mDocStarted = false;
    private boolean mDocInitialized = false;
    private boolean mDocEnded = false;
    private boolean mFailed = false;
    private boolean mNoChildYet = false;
    private String mSchemaInstance;

    /**
     * Closes the stream -- a no-op for the lexer.
     */
    public void close() {
    }

    /**
     * Getter for mixed content allowance
     * @return boolean - true if allowed
     */
    public boolean getAllowMixed() {
        return mAllowMixed;
    }

    /**
     * Getter for processing instruction allowance
     * @return boolean - true if allowed
     */
    public boolean getAllowPIs() {
        return mAllowPIs;
    }

    /**
     *  This is called to get the next SAX event without internal buffering
     */
    public ParseEvent lex() {
        // After an error nothing more is lexed and every call returns null, as in SAXLexerAdapter.
        if (mFailed) {
            return null;
        }

        if (mParseExceptions.size() > 0) {
            return firstError();
        }

        // StartDocument is returned before the lexer is initialized, so even an init failure comes
        // after it.
        if (!mDocStarted) {
            mDocStarted = true;
            mDocEnded = false;

            return new StartDocument(new Location(1, 1, 1));
        }

        // Need to call mXmlLexer.init(); after we return startDocument()
        if (!mDocInitialized) {
            try {
                mXmlLexer.init();
                mDocInitialized = true;
            } catch (IOException ioe) {
                Location location = mXmlLexer.getCurrentLocation();

                mParseExceptions.add(new FatalError(location,
                        new SAXParseException(" XmlLexer.init() failed due to IO. " //$NON-NLS-1$
                                +ioe.getMessage(),
                                location.getLocator(), ioe)));

                return firstError();
            } catch (LexerException le) {
                Location location = mXmlLexer.getCurrentLocation();

                mParseExceptions.add(new FatalError(location,
                        new SAXParseException(" XmlLexer.init() failed. " //$NON-NLS-1$
                                +le.getMessage(), location.getLocator(), le)));

                return firstError();
            }
        }

        // A pending end tag whose character data was returned on the previous call now yields its
        // EndElement.
        if (mLastEndTag != null) {
            Location location = new Location(mLastEndTag.getColumn(),
                    mLastEndTag.getLine(), mLastEndTag.getOffset());

            StartElement se;

            try {
                // An empty stack throws here, which means an end tag had no matching start tag and
                // is reported as fatal.
                se = (StartElement) mStartElementStack.pop();
            } catch (RuntimeException e) {
                mParseExceptions.add(new FatalError(location,
                        new SAXParseException("End tag more than start tag. " //$NON-NLS-1$
                                +"tag = " + mLastEndTag.getQName(), //$NON-NLS-1$
                                location.getLocator(), e)));

                return firstError();
            }

            EndElement ee = new EndElement(location, se);
            mLastEndTag = null;

            return ee;
        }

        // EndDocument is returned once at end of input; every call after that returns null, which
        // ends a caller's loop.
        if (mXmlLexer.isEOF()) {
            if (!mDocEnded) {
                mDocEnded = true;

                return new EndDocument(mXmlLexer.getCurrentLocation());
            }

            return null;
        }

        Tag tag;

        try {
            tag = mXmlLexer.nextTag();
        } catch (IOException ioe) {
            Location location = mXmlLexer.getCurrentLocation();

            mParseExceptions.add(new Error(location,
                    new SAXParseException("XmlLexer.nextTag() failed on " //$NON-NLS-1$
                            +"I/O: " + ioe.getMessage(), location.getLocator(), ioe))); //$NON-NLS-1$

            return firstError();
        } catch (LexerException le) {
            Location location = mXmlLexer.getCurrentLocation();

            mParseExceptions.add(new Error(location,
                    new SAXParseException("XmlLexer.nextTag() failed: " + le.getMessage(), //$NON-NLS-1$
                            location.getLocator(), le)));

            return firstError();
        }

        if (tag instanceof StartTag) {
            StartTag st = (StartTag) tag;
            Location location = new Location(st.getColumn(), st.getLine(), st.getOffset());
            Attributes atts = new XmlAttributesImpl(st.getAttrs(), st.getPrefixMap(),
                    st.getReversePrefixMap());

            StartElement se = new StartElement(location, st.getNsUri(), st.getLocalName(),
                    st.getQName(), atts, (HashMap) st.getPrefixMap(), false);

            // check the xsi:type here.
            String xsiType = atts.getValue(mSchemaInstance, "type"); //$NON-NLS-1$

            if (xsiType != null) {
                // this is a attribute value in xsi:type="qname" form
                String extType = xsiType;
                String ns = ""; //$NON-NLS-1$

                // split off the prefix if there is a namespace
                int colon = xsiType.indexOf(':');
                String name = xsiType;

                // A leading colon (index 0) is not treated as a prefix separator, so the whole
                // value becomes the name.
                if (colon > 0) {
                    String prefix = xsiType.substring(0, colon);
                    name = xsiType.substring(colon + 1);

                    // lookup the namespace for this prefix
                    if (st.getPrefixMap().containsKey(prefix)) {
                        ns = (String) st.getPrefixMap().get(prefix);
                    }
                }

                // The external type keeps the full qualified value; for example "p:T" gives name
                // "T".
                se.xsiType = new XsiType(ns, extType, name);
            }

            // The pushed element is popped by the matching end tag to build its EndElement.
            mStartElementStack.push(se);
            mNoChildYet = true;

            return se;
        } // <xyz>

        else if (tag instanceof EndTag) {
            EndTag et = (EndTag) tag;
            String data = et.getData();
            Location location = new Location(et.getColumn(), et.getLine(), et.getOffset());

            // An end tag carrying text is split into two events: the Characters now, and the
            // EndElement on the next call. Without allowMixed the text is returned only when it is
            // the element's whole content (no child element came before), as in SAXLexerAdapter.
            boolean wholeContent = mNoChildYet;
            mNoChildYet = false;

            if ((data != null) && (data.length() > 0) && (mAllowMixed || wholeContent)) {
                Characters chs = new Characters(location, data.toCharArray());
                mLastEndTag = et;

                return chs;
            } // <xyz> blahblah

            else {
                StartElement se;

                try {
                    se = (StartElement) mStartElementStack.pop();
                } catch (RuntimeException e) {
                    mParseExceptions.add(new FatalError(location,
                            new SAXParseException("End tag more than start tag. " //$NON-NLS-1$
                                    +"tag = " + et.getQName(), //$NON-NLS-1$
                                    location.getLocator(), e)));

                    return firstError();
                }

                return new EndElement(location, se);
            } // </xyz>
        } else {
            Location location = mXmlLexer.getCurrentLocation();

            mParseExceptions.add(new Error(location,
                    new SAXParseException("XmlLexer.nextTag() returns invalid " //$NON-NLS-1$
                            +"tag type.", location.getLocator()))); //$NON-NLS-1$

            return firstError();
        }
    }

    /**
     * Returns the first queued error; lex returns null after it.
     */
    private ParseEvent firstError() {
        mFailed = true;

        return (ParseEvent) mParseExceptions.removeFirst();
    }

    /**
     * No stats are kept by this lexer.
     */
    public void printStats() {
    }

    /**
     * Reset lexer for new use with different input stream.
     */
    public void reset() {
        // After reset, lex fails until setInputSource is called again, because the lexer and the
        // error queue are null.
        mXmlLexer = null;
        mParseExceptions = null;
        mInputSource = null;
    }

    /**
     * Setter for mixed content
     * @param b set true to allow mixed content
     */
    public void setAllowMixed(final boolean b) {
        mAllowMixed = b;
    }

    /**
     * Setter for processing instruction content
     * @param b set true to allow
     */
    public void setAllowPIs(final boolean b) {
        mAllowPIs = b;
    }

    /**
     * Not supported; the schema instance namespace must be given as well.
     *
     * @param in InputSource for the source document
     */
    public void setInputSource(final InputSource in) {
        // Always throws; use the two-argument overload.
        throw new RuntimeException("XXLLexerAdapter requires setInputSource with schemaInstance."); //$NON-NLS-1$
    }

    /**
     * Clears all per-document state so that one adapter can lex several documents in sequence.
     */
    public void setInputSource(final InputSource in, final String schemaInstance) {
        mInputSource = in;
        mDocStarted = false;
        mDocInitialized = false;
        mDocEnded = false;
        mFailed = false;
        mNoChildYet = false;
        mLastEndTag = null;
        mParseExceptions = new LinkedList();
        mStartElementStack = new NoSyncStack();
        mSchemaInstance = schemaInstance;

        try {
            Reader reader = mInputSource.getCharacterStream();

            if (reader == null) {
                mXmlLexer = new XmlLexerImpl(mInputSource.getByteStream());
            } else {
                mXmlLexer = new XmlLexerImpl(reader);
            }

            // Prefix maps are requested so that StartTag namespace and xsi:type resolution can
            // work.
            mXmlLexer.setReturnPrefixMap(true);
        } catch (LexerException e) {
            // The failure is queued and the first lex returns it; nothing is lexed after it.
            Location location = new Location(1, 1, 1);
            mParseExceptions.add(new FatalError(location,
                    new SAXParseException("Unable to create lexer. " //$NON-NLS-1$
                            +e.getMessage(), location.getLocator(), e)));
        }
    }

    /**
     * Lexes the XML file args[0] 100 times, with a new lexer each time.
     */
    public static void main(final String[] args) {
        // read xml file
        try {
            System.out.println("start - " + new Date()); //$NON-NLS-1$

            // Lexes the same input 100 times, timing the run with the printed start and end dates.
            for (int unmarshalloop = 0; unmarshalloop < 100; unmarshalloop++) {
                SAXLexer lexer = new XXLLexerAdapter();

                InputSource in = new InputSource(new InputStreamReader(
                        new FileInputStream(args[0])));
                lexer.setInputSource(in,
                    "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$

                while (lexer.lex() != null) { // do nothing;
                }
            }

            System.out.println("end - " + new Date()); //$NON-NLS-1$
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
    }
}
