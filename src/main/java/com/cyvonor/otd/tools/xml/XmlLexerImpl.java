package com.cyvonor.otd.tools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Streaming XML - XML Parser
 *  
 */
public class XmlLexerImpl implements XmlLexer {
	private static final int CHAR_LT = 0x3C;
	private static final int CHAR_GT = 0x3E;
	private static final int CHAR_QM = 0x3F;
	private static final int CHAR_EM = 0x21;
	private static final int CHAR_HP = 0x2D;
	private static final int CHAR_LBT = 0x5B;
	private static final int CHAR_RBT = 0x5D;
	private static final int CHAR_US = 0x5F;
	private static final int CHAR_CLN = 0x3A;
	private static final int CHAR_SPC = 0x20;
	private static final int CHAR_SLASH = 0x2F;
	private static final int CHAR_EQUAL = 0x3D;
	private static final int CHAR_QUOT = 0x22;
	private static final int CHAR_APOS = 0x27;
	private static final int CHAR_DOT = 0x2E;
	private static final int CHAR_AMP = 0x26;
	private static final int CHAR_SEMICLN = 0x3B;
	private static final int CHAR_POUND = 0x23;

	// * buffer size - used for stream buffer
	private static final int MAXBUFFERSIZE = 0x800;

	// * Input stream as Reader
	private Reader msReader;
	// * current look ahead, three characters.
	private int[] mLastRead = { -1, -1, -1 };
	// * Current offset, linear position within the stream, for positioning.
	private long mOffset = 0;
	// * char and line counting
	int mCol = -1;
	int mLine = -1;

	// * Internal state flags
	private boolean mInitialized = false;
	private boolean mDocTypeRead = false;
	private boolean mEOF = false;
	private boolean mTagOpen = false;

	// * track current tag
	private NoSyncStack mTagStack = new NoSyncStack();
	private EndTag mEndTag = null;

	// * stream buffer and state
	private char[] streambuffer = new char[MAXBUFFERSIZE];
	private int buffersize = -1;
	private int bufferpos = -1;

	// * Prefix-handling - mimic SAX
	//* If true, return mapping table
	private boolean mReturnPrefixMap = false;
	// * keep track of prefixes found at tags
	private NoSyncStack mTagPrefixStack = new NoSyncStack();
	// * prefix to URI (and reverse)
	private HashMap mCurrentPrefixMap = new HashMap();
	boolean mPrefixInUse = false;
	// * URI to prefix (reverse map)
	private HashMap mCurrentReversePrefixMap = new HashMap();
	// All prefix-URI mappings found plus arranged for removal
	// * prefix to URI mapping, stack of strings
	private Map mAccumulatedPrefixMap = new HashMap();
	//* URI to prefix mapping, stack of strings
	private Map mAccReversedPrefixMap = new HashMap();

	/**
	 * Create an instance of lexer with Unicode character Reader.
	 * 
	 * @param reader
	 *            Unicode reader, expects Unicode Reader.
	 * 
	 */
	public XmlLexerImpl(Reader reader) throws LexerException {
		if (reader == null)
			throw new LexerException("no character stream.");

		// The reader is used as given; no encoding detection or BOM skipping happens on this path.
		msReader = reader;
	}

	/**
	 * Create an instance of lexer with byte input stream. At the
	 * initialization, read the leading bytes and determine the encoding. If it
	 * is not certain, use UTF-8.
	 * 
	 * @param stream
	 *            byte input stream
	 * 
	 */
	public XmlLexerImpl(InputStream stream) throws LexerException {
		if (stream == null)
			throw new LexerException("no input stream.");

		// * need to read the leading bytes
		byte[] header = new byte[4 * 32];
		
		// *make sure it is buffered
		if (!stream.markSupported())
			stream = new java.io.BufferedInputStream(stream);

		// The mark limit must cover the 128-byte header read below so reset() can rewind. The
		// reader built afterwards then starts at the first byte.
		stream.mark(256);
		
		try {
			// A short read leaves the rest of header zero, so an empty or tiny stream falls
			// through to the UTF-8 default.
			stream.read(header);
			stream.reset();
		} catch (IOException ex) {
			throw new LexerException("Unable to read first four bytes.");
		}

		// * switch on the first four bytes
		try {
			// Without a byte order mark, UTF-16 is recognised from '<' as 00 3C (big-endian) or 3C
			// 00 (little-endian), with the next character's high byte zero. With a mark, the
			// UTF-16 decoder consumes it and picks the order itself.
			if (header[0] == 0 && header[1] == 0x3C && header[2] == 0
					&& header[3] != 0)
				msReader = new java.io.InputStreamReader(stream, "UTF-16BE");

			else if (header[0] == 0x3C && header[1] == 0 && header[2] != 0
					&& header[3] == 0)
				msReader = new java.io.InputStreamReader(stream, "UTF-16LE");

			// * byte order mark, either order
			else if ((header[0] == (byte) 0xFF && header[1] == (byte) 0xFE)
					|| (header[0] == (byte) 0xFE && header[1] == (byte) 0xFF))
				msReader = new java.io.InputStreamReader(stream, "UTF-16");

			else if (header[0] == (byte) 0xEF && header[1] == (byte) 0xBB
					&& header[2] == (byte) 0xBF) {
				// * UTF-8 with BOM
				stream.skip(3); // * need to skip 3 bytes
				// reset() rewound to the first byte, so the three BOM bytes are skipped first;
				// otherwise the reader would return U+FEFF ahead of '<'.
				msReader = new java.io.InputStreamReader(stream, "UTF-8");
			} else // * UTF-8 or encoding specified.
			{
				String encoding = getEncoding(header);
				if (encoding == null)
					encoding = "UTF-8";
				// The declared name is passed to InputStreamReader as is. An unknown name ends in
				// LexerException.
				msReader = new java.io.InputStreamReader(stream, encoding);
			}
		} catch (UnsupportedEncodingException ex) {
			throw new LexerException("Unsupported encoding.", ex);
		} catch (IOException ex) {
			throw new LexerException("IOException.", ex);
		}
	}

	// * get encoding scheme for the input document
	private final String getEncoding(byte[] headerBytes) {
		// Only a header beginning with the bytes "<?xm" is searched; anything else defaults to
		// UTF-8.
		if (headerBytes[0] != '<' || headerBytes[1] != '?'
				|| headerBytes[2] != 'x' || headerBytes[3] != 'm')
			return null;

		String xmlHeader = new String(headerBytes);

		int posStart = 0;
		int posEnd = 0;

		if ((posStart = xmlHeader.indexOf("encoding=")) < 0)
			return null;

		// The quote must follow '=' directly. In <?xml version="1.0" encoding="UTF-8"?>,
		// "encoding=" starts at 20 and the quote is at 29. The closing quote is found from 30 at
		// 35, giving substring(30, 35) = "UTF-8". Spaces around '=', or a declaration cut off by
		// the header, give null.
		char quote = xmlHeader.charAt(posStart + "encoding=".length());

		if ((posEnd = xmlHeader.indexOf(quote, posStart + "encoding="
				.length() + 1)) < 0)
			return null;

		// * it returns after skipping prefix, "encoding=\"" or "encoding=\'"
		return xmlHeader.substring(posStart + "encoding=".length() + 1, posEnd);
	}

	// * returns specific character code in the look ahead buffer
	private final int LA(int index) {
		return mLastRead[index];
	}

	// * read a single character and the value will be returned with LA method.
	private final void LT() throws IOException {
		// Advances the three-character window by one. LA(0) is always the character at mOffset
		// (zero-based), and mLine/mCol give its 1-based position. LA(2) comes from
		// streambuffer[bufferpos]. Past the end of input the window fills with -1, so LA(0) turns
		// -1 once the last three characters are consumed.
		if (++bufferpos >= buffersize) {
			buffersize = msReader.read(streambuffer);

			// * We reached end of reader
			if (buffersize <= 0) {
				// * set LINE and COL
				if (mLastRead[0] == '\n') {
					// Line and column follow the character leaving slot 0: a '\n' there moves the
					// new LA(0) to column 1 of the next line.
					mLine++;
					mCol = 1;
				} else
					mCol++;

				// * shift up
				mLastRead[0] = mLastRead[1];
				mLastRead[1] = mLastRead[2];

				mOffset += 1;
				mLastRead[2] = -1;
				// With bufferpos at -1, every later call reads the reader again and shifts in
				// another -1, and mOffset keeps growing.
				bufferpos = -1;

				return;
			} else
				bufferpos = 0; // * fresh start
		}

		// * First read - fill the look ahead
		if (mLastRead[0] == (byte) (-1)) {
			// This branch runs on the first call and whenever LA(0) is -1. The window is filled
			// straight from the buffer without a shift, so mOffset stays 0 on the first call.
			int i = 0;
			while (i < 3) {
				if (bufferpos >= buffersize) {
					buffersize = msReader.read(streambuffer);
					if (buffersize <= 0)
						break;
					bufferpos = 0;
				}
				mLastRead[i] = streambuffer[bufferpos++];
				i++;
			}
			// bufferpos points at the buffer index copied into LA(2), for example 2 after a full
			// fill.
			bufferpos--; // * correct bufferpos

		} else {
			// * set LINE and COL
			if (mLastRead[0] == '\n') {
				mLine++;
				mCol = 1;
			} else
				mCol++;

			// * shift up
			mLastRead[0] = mLastRead[1];
			mLastRead[1] = mLastRead[2];

			mOffset += 1;
			mLastRead[2] = streambuffer[bufferpos];
		}
	}

	// * This returns current char sequences. This will be used to assist
	// debugging.
	private String currentFragment() {
		// Returns up to 20 characters on each side of bufferpos (the slot of LA(2)) within the
		// current buffer only. It is empty when nothing is buffered.
		if (bufferpos >= buffersize)
			return "";

		int startPos = bufferpos - 20;
		if (startPos < 0)
			startPos = 0;

		int endPos = bufferpos + 20;
		if (endPos > buffersize)
			endPos = buffersize;

		if (endPos - startPos > 0)
			return new String(streambuffer, startPos, endPos - startPos);
		else
			return "";
	}

	// * Handling prefix-mapping - mimic SAX
	// Issue event with prefix maps for the current end tag - implicit
	// namespaceDeclUnavailable event
	private void fireEndPrefixMapping() {
		// New set of prefixMap
		Map prefixMap = (Map) mTagPrefixStack.pop();
		// Pops the map pushed for the matching start tag and ends each of its prefixes.
		if (prefixMap.size() > 0) {
			Iterator it = prefixMap.keySet().iterator();
			while (it.hasNext())
				endPrefixMapping((String) it.next());
		}
	}

	/**
	 * Each prefix and each URI keeps a stack of bindings, so a nested redeclaration can be undone
	 * at its end tag. The current maps show the top of each stack.
	 */
	private void startPrefixMapping(String prefix, String url) {
		// Add to the stack : prefix & stack of prefix-Map
		NoSyncStack stack = (NoSyncStack) mAccumulatedPrefixMap.get(prefix);
		if (stack == null) {
			stack = new NoSyncStack();
			mAccumulatedPrefixMap.put(prefix, stack); // add new
		}
		stack.push(url);
		// update the current mapping table
		getPrefixMapForUpdate().put(prefix, url); // add

		// Reverse map, add url to the stack as well
		stack = (NoSyncStack) mAccReversedPrefixMap.get(url);
		if (stack == null) {
			stack = new NoSyncStack();
			mAccReversedPrefixMap.put(url, stack);
		}
		stack.push(prefix);
		// update the current mapping table
		getRevPrefixMapForUpdate().put(url, prefix); // add

	}

	// * This is very simple implementation, after fact.
	// Insted of tracking the last NS event, end event is only issued once it
	// processes end tag.
	// The effect is same and the processing cost may be less.
	public void endPrefixMapping(String prefix) {
		// Remove the from the stack : prefix & stack of prefix-Map
		NoSyncStack stack = (NoSyncStack) mAccumulatedPrefixMap.get(prefix);
		// Precondition: the prefix has an open binding, otherwise the stack lookup is null.
		// Popping restores the outer binding, or removes the prefix when none is left; the URI
		// side is handled the same way.
		String uri = (String) stack.pop();
		if (stack.size() == 0) // last one is poped out. Remove from the stack
		{
			mAccumulatedPrefixMap.remove(prefix); // remove all
			// update the current mapping
			getPrefixMapForUpdate().remove(prefix); // remove
		} else {
			// The top item is on top now
			String topUri = (String) stack.peek();
			// update the current mapping
			getPrefixMapForUpdate().put(prefix, topUri); // add
		}

		// Remove prefix from the stack of the uri
		stack = (NoSyncStack) mAccReversedPrefixMap.get(uri);
		stack.pop();
		if (stack.size() == 0) // last one is poped out. Remove from the stack
		{
			// * clean-up if all empty.
			mAccReversedPrefixMap.remove(uri); // remove all
			// update theurrent mapping
			getRevPrefixMapForUpdate().remove(uri); // remove
		} else {
			// The top item is on top now
			String topPrefix = (String) stack.peek();
			// update theurrent mapping
			getRevPrefixMapForUpdate().put(uri, topPrefix); // add
		}
	}

	// * adavances char pointer upto non whitespace character
	private void skipBlanks() throws IOException {
		while (XmlCharacter.isWhitespace((char) LA(0)))
			LT();
	}

	// * adavances char pointer upto non space character
	private void skipSpace() throws IOException {
		while (LA(0) == CHAR_SPC)
			LT();
	}

	/*
	 * parse document level tokens - Doctype Reads characters until '<' will be
	 * detected, if characters are other than whitespace return error. This
	 * function will be called once and only once. The first call must be this
	 * one.
	 */
	public void init() throws IOException, LexerException {
		// Once this is entered, the flag is set - can not come here again.
		if (mInitialized || mEOF)
			throw new LexerException("Invalid context.");

		// Line and column starts with 1
		mLine = 1;
		mCol = 1;

		// First
		LT();
		// Empty input is not an error: mEOF is set and init returns with mInitialized still false.
		if (LA(0) == -1) {
			mEOF = true;
			return;
		}

		// * Read prolog - PI. We do not special-handling for prolog.
		// So, the prolog must be <? xml ...
		if (LA(0) == CHAR_LT && LA(1) == CHAR_QM)
			parsePI(true);

		/*
		 * Skip/parse comments, PI and doctype sections - ignore all other
		 * leading characters
		 */
		for (;;) {
			// The XML declaration is recognised only before this first skipBlanks. A '<?xml' after
			// leading whitespace goes to parsePI(false), which rejects it.
			skipBlanks();

			if (LA(0) != CHAR_LT) {
				throw new LexerException("Unexpected character. position = "
						+ mOffset + ", fragment='" + currentFragment() + "'");
			}

			// The '<!D' test looks only one letter ahead; parseDocType checks the whole word.
			switch (LA(1)) {
			case CHAR_EM: // * comments section
				if (LA(2) == CHAR_HP) // <!-
				{
					parseComments();
					break;
				} else if (LA(2) == 'D') // <!D
				{
					// Doc Type
					parseDocType();
					break;
				} else {
					throw new LexerException(
							"Unexpected character. position = " + mOffset
									+ ", fragment='" + currentFragment() + "'");
				}

			case CHAR_QM: // * PI start <?
				parsePI(false);
				break;

			// A name start after '<' ends init with LA(0) still on '<', where nextTag expects to
			// begin. Only here does mInitialized become true.
			default:
				// We are in start tag
				if (XmlCharacter.isLetter(LA(1)) || LA(1) == CHAR_US
						|| LA(1) == CHAR_CLN)
					// <Tag
					mInitialized = true;
				else
					throw new LexerException(
							"Invalid NCName character. position = " + mOffset);

				return;
			}
		}
	}

	/*
	 * Parse PI except prolog
	 * <?name ...?> <?name.. ?> or <?name .. name=string(s) .. ?> <?xml ...?>.

		?xml version="1.0" encoding="euc-kr" ?>"
		?xml version="1.0" encoding="UTF-8" standalone="yes" ?>
		* preceeded with "<"
	 */
	private void parsePI(boolean prologAllowed) throws IOException, LexerException {
		// '?'
		LT();
		LT();

		if (!XmlCharacter.isLetter(LA(0)) && LA(0) != CHAR_US
				&& LA(0) != CHAR_CLN)
			throw new LexerException("Invalid NCName character. position = "
					+ mOffset);

		// * get name.
		StringBuffer tagnamebuf = new StringBuffer();

		while (XmlCharacter.isNameChar(LA(0))) {
			tagnamebuf.append((char) LA(0));
			LT();
		}

		// * the case <?name ?>
		if (LA(0) == CHAR_QM && LA(1) == CHAR_GT) {
			LT();
			LT();
			return;
		}

		// The PI name must be followed by whitespace or directly by "?>". The whitespace character
		// is consumed by the next LT.
		if (!XmlCharacter.isWhitespace(LA(0)))
			throw new LexerException(
					"Invalid character, must be whitespace. position = "
							+ mOffset);

		LT();

		String tagname = tagnamebuf.toString();

		// Prolog or PI ... ?
		if (tagname.equals("xml")) {
			// * This is xml prolog
			LinkedHashMap attrs = new LinkedHashMap();
			parseAttributes(attrs);

			if (LA(0) != CHAR_QM)
				throw new LexerException(
						"Invalid character, '?' required.position = " + mOffset);
			LT();
			if (LA(0) != CHAR_GT)
				throw new LexerException("Invalid character. '>' required.position = "
						+ mOffset);

			// The 'xml' declaration is read completely before prologAllowed is checked, so a
			// misplaced one fails with the cursor already past '?>'.
			LT();

			// If it is not at begining or not prolog - error
			if (!prologAllowed)
				throw new LexerException("Invalid context - PI cannot use name 'xml'");

			// attrs is a LinkedHashMap, so keys come in document order. The checks below require
			// version first, then encoding or standalone, then standalone. A repeated name keeps
			// its first position but takes the last value.
			if (attrs.size() > 3)
				throw new LexerException("Invalid prolog - too many attributes.");
			else if (attrs.size() > 0) {
				Iterator it = attrs.keySet().iterator();
				if (it.hasNext())
				{ 
					if (!((String) it.next()).equals("version"))
						throw new LexerException("Invalid prolog - 'version' expected.");
					}

				if (it.hasNext()) {
					String attrname = (String) it.next();
					if (!attrname.equals("encoding")
							&& !attrname.equals("standalone"))
						throw new LexerException("Invalid prolog - 'encoding/standalone' expected.");
					else if (attrname.equals("standalone")) {
						// Should be last item
						if (it.hasNext()) {
							attrname = (String) it.next();
							throw new LexerException("Invalid prolog - unexpected: "+ attrname);
						}
					}
				}

				if (it.hasNext()) {
					String attrname = (String) it.next();
					if (!attrname.equals("standalone"))
						throw new LexerException("Invalid prolog - 'standalone' expected.");
				}
			}
		}

		// Disallow 'xml' - (case insensitive)
		else if (tagname.equalsIgnoreCase("xml"))
			throw new LexerException("Invalid context - PI cannot use name '('X' | 'x') ('M' | 'm') ('L' | 'l')'");

		// * Not a not prolog PI ... Skip to ?> or end of input.
		else {
			// Any other PI is skipped unparsed up to "?>". The loop also stops, consuming nothing
			// further, at a value isChar rejects.
			while (XmlCharacter.isChar(LA(0))) {
				if (LA(0) == CHAR_QM && LA(1) == CHAR_GT) {
					LT();
					LT();
					return;
				}

				tagnamebuf.append((char) LA(0));
				LT();
			}
		}
	}

	/*
	 * Parse Comments, 
	 * detecting invalid character sequence -- 
	 * corrent one will be -> --. Will skip double-dash in the content
	 */
	private void parseComments() throws IOException, LexerException {
		// Entered with "<!-" in the window. After one shift LA(2) is the second '-', and three
		// more put LA(0) on the first content character.
		LT();
		if (LA(2) != CHAR_HP)
			throw new LexerException("Invalid character. position = " + mOffset);

		LT();
		LT();
		LT();

		for (;;) {
			// Only "-->" ends the comment. A "--" inside is passed over, and "<!---->" ends at
			// once.
			if (LA(0) == CHAR_HP && LA(1) == CHAR_HP && LA(2) == CHAR_GT) {
				LT();
				LT();
				LT();
				return;
			}

			// It will allow the form - <!-- ---> or <!------>
			else if (LA(0) == -1) {
				// EOF
				mEOF = true;
				throw new LexerException("Unexpected EOF. position = "
						+ mOffset);
			} else
				LT();
		}
	}

	// * doctype decl can span lines and have comments tolerate just copy after
	// check for success or failure
	private void parseDocType() throws IOException, LexerException {
		if (mDocTypeRead) // already read
			throw new LexerException("Invalid context - DOCTYPE already read.");

		// !DOCTYPE
		LT();
		LT();

		StringBuffer tagnamebuf = new StringBuffer();

		// * get name.
		while (XmlCharacter.isNameChar(LA(0))) {
			tagnamebuf.append((char) LA(0));
			LT();
		}

		if (!tagnamebuf.toString().equals("DOCTYPE"))
			throw new LexerException("Invalid token: "
					+ tagnamebuf.toString() + ", should be DOCTYPE.");

		// * now look up until the end
		NoSyncStack stack = new NoSyncStack();
		// Marker stack: 0 for the DOCTYPE itself and for each "<!" inside it, 1 for each '['. A
		// '>' must close a 0 and a ']' must close a 1. The DOCTYPE ends at the '>' that empties
		// the stack. Characters inside quoted literals are counted the same way.
		stack.push(new Integer(0)); // * for property-List, comment, ...

		for (;;) {
			if (LA(0) == -1) {
				// EOF
				mEOF = true;
				throw new LexerException("Unexpected EOF. position = "
						+ mOffset);
			}

			else if (LA(0) == CHAR_LBT) {
				stack.push(new Integer(1)); // * For internal subset
			} else if (LA(0) == CHAR_RBT) {
				if (stack.isEmpty()) // * it can not be
					throw new LexerException("']' does not match in DOCTYPE. position = "
							+ mOffset);
				else if (((Integer) stack.pop()).intValue() != 1) // * must be
																  // 1
					throw new LexerException("']' does not match in DOCTYPE. position = "
							+ mOffset);
			} else if (LA(0) == CHAR_LT && LA(1) == CHAR_EM) {
				stack.push(new Integer(0)); // * For others ... PI = entity - !
											// /! <
			} else if (LA(0) == CHAR_GT) {
				if (stack.isEmpty()) // * it can not be
					throw new LexerException("'>' does not match in DOCTYPE. position = "
							+ mOffset);
				else if (((Integer) stack.pop()).intValue() != 0) // * must be 0
					throw new LexerException("'>' does not match in DOCTYPE. position = "
							+ mOffset);
				else if (stack.isEmpty()) {
					LT();
					return; // * This moves one beyond '>'
				}

			}
			LT();
		}
	}

	// * Parse start tag, pt is at LT + 1
	private StartTag parseStartTag(boolean ignoreAttibutes)
			throws IOException, LexerException {
		// A pending "/>" end tag must be returned first; nextTag does so before it can get here.
		if (mEndTag != null) // logic error
			throw new LexerException("Invalid context - end tag must be retrieved.");

		// The position is taken while LA(0) is still '<', so the StartTag points at the start of
		// the tag.
		long offset = mOffset;
		int col = mCol;
		int line = mLine;

		LT();

		// * get name.
		StringBuffer tagnamebuf = new StringBuffer();

		while (XmlCharacter.isNameChar(LA(0))) {
			tagnamebuf.append((char) LA(0));
			LT();
		}

		skipBlanks();

		String tagname = tagnamebuf.toString();
		HashMap attrs = null;

		// Attributes are read only when a name start follows the blanks. For "<a>" or "<a/>", and
		// when ignoreAttibutes is true, the StartTag gets null attributes.
		if (XmlCharacter.isLetter(LA(0)) || LA(0) == CHAR_US
				|| LA(0) == CHAR_CLN) {
			if (!ignoreAttibutes) {
				attrs = new HashMap();
				parseAttributes(attrs);
			} else
				skipAttributes();
		}

		switch (LA(0)) {
		case CHAR_SLASH:
			// For "/>" the end tag is kept in mEndTag, not pushed on mTagStack, and its position is
			// just past "/>".
			if (LA(1) == CHAR_GT) {
				// this is open/close tag - return end tag. Once this is returned, 
				// the next nextTag should return matching end tag.
				LT();
				LT();

				// No need to put in stack, return it.
				mEndTag = new EndTag(tagname);
				
				// Set the position
				mEndTag.setOffset(mOffset);
				mEndTag.setColumn(mCol);
				mEndTag.setLine(mLine);
				
				break;
			} else
				throw new LexerException("Unexpected character. position = "+ mOffset + ", fragment='" + currentFragment()+ "'");

		// Only an open tag is pushed; its EndTag collects the element's text through parseData.
		case CHAR_GT:
			// Skip beyond ">"
			LT();
			// Push to stack
			mTagStack.push(new EndTag(tagname));
			break;

		default:
			throw new LexerException("Unexpected character. position = "
					+ mOffset + ", fragment='" + currentFragment() + "'");
		}

		mTagOpen = true;
		return new StartTag(tagname, attrs, offset, col, line);
	}

	/*
	 * parse end tag, LA(0) is at LT + 1
	 * 
	 * @return end tag
	 */
	private EndTag parseEndTag() throws IOException, LexerException {
		// move past "[LT](/)"
		LT();
		LT();

		if (!XmlCharacter.isLetter(LA(0)) && LA(0) != CHAR_US
				&& LA(0) != CHAR_CLN)
			throw new LexerException("Invalid character. position = "
					+ mOffset);

		// * get name.
		StringBuffer tagnamebuf = new StringBuffer();

		while (XmlCharacter.isNameChar(LA(0))) {
			tagnamebuf.append((char) LA(0));
			LT();
		}

		// Only spaces (0x20) may stand between the name and '>'.
		skipSpace();

		String tagname = tagnamebuf.toString();

		if (LA(0) == CHAR_GT)
			LT();
		else
			throw new LexerException("Invalid character. position = "
					+ mOffset);

		if (mTagStack.isEmpty())
			throw new LexerException("Tag does not match. position = "
					+ mOffset + ", tag = " + tagname);

		EndTag endtag = (EndTag) mTagStack.pop();

		if (!tagname.equals(endtag.getQName()))
			throw new LexerException("Tag does not match. position = "
					+ mOffset + ", tag = " + tagname);
		else if (endtag != null) {
			// The location is set after '>' is consumed, so it points just past the end tag.
			endtag.setOffset(mOffset);
			endtag.setColumn(mCol);
			endtag.setLine(mLine);
		}

		mTagOpen = false;
		return endtag;
	}

	/*
	 * retrieve all the attributes
	 */
	private void parseAttributes(Map attrs) throws IOException, LexerException {
		if (attrs == null) {
			skipAttributes();
			return;
		}

		for (;;) {
			StringBuffer strbuf = new StringBuffer();

			while (XmlCharacter.isNameChar(LA(0))) {
				strbuf.append((char) LA(0));
				LT();
			}

			String attrname = strbuf.toString(); // QName

			// Around '=' only spaces are skipped, while line breaks are allowed between attributes
			// after a value.
			skipSpace();

			// *move past "[=]"
			if (LA(0) == CHAR_EQUAL)
				LT();
			else
				throw new LexerException("Invalid character. position = "
						+ mOffset);

			skipSpace();

			int quote;
			// *the value is either at quote or double-quote
			if (LA(0) == CHAR_QUOT || LA(0) == CHAR_APOS)
				quote = LA(0);
			else
				throw new LexerException("Invalid character. position = "
						+ mOffset);

			LT(); // move beyond quote
			strbuf = new StringBuffer();

			// Only the opening quote character ends the value; the other quote may appear inside
			// it.
			while (LA(0) != quote) {
				if (LA(0) == -1) {
					// Unexpected EOF
					mEOF = true;
					throw new LexerException("Unexpected EOF. position = "
							+ mOffset);
				}

				// * Allow Escape processing - For Entities - &..;
				if (LA(0) == CHAR_AMP) {
					// & : parse escape
					strbuf.appendCodePoint(parseEscape());
				} else
					strbuf.append((char) LA(0));

				// After parseEscape the cursor sits on ';', so this LT consumes the reference's
				// terminator as well as plain characters.
				LT();
			}
			
			// * Move beyond adjacent to the end quote
			LT();

			skipBlanks(); // * Allow multi-lines in attributes

			// A repeated name overwrites the earlier value.
			attrs.put(attrname, strbuf.toString());

			// go back to the first character when no more attributes
			if (!XmlCharacter.isLetter(LA(0)) && LA(0) != CHAR_US && LA(0) != CHAR_CLN)
				return;
		} // * for (;;) 
	}

	/*
	 * Skip all the attributes until '>'
	 */
	private void skipAttributes() throws IOException, LexerException {
		int quote;

		for (;;) {
			while (XmlCharacter.isNameChar(LA(0))) {
				LT();
			}

			skipSpace();

			// *move past "[=]"
			if (LA(0) == CHAR_EQUAL)
				LT();
			else
				throw new LexerException("Invalid character. position = "
						+ mOffset);

			skipSpace();

			// *the value is either at quote or double-quote
			if (LA(0) == CHAR_QUOT || LA(0) == CHAR_APOS)
				quote = LA(0);
			else
				throw new LexerException("Invalid character. position = "
						+ mOffset);

			LT();

			while (LA(0) != quote) {
				if (LA(0) == -1) {
					// Unexpected EOF
					mEOF = true;
					throw new LexerException("Unexpected EOF. position = "
							+ mOffset);
				}

				LT(); // .. todo .. &, .. handle escape
			}
			// * Move beyond adjacent to the last quote
			LT();

			// Blanks, line breaks included, are skipped after a value here, as in parseAttributes.
			skipBlanks();

			// * bail out - get out of the loop
			if (!XmlCharacter.isLetter(LA(0)) && LA(0) != CHAR_US && LA(0) != CHAR_CLN)
				return;

		} // * for (; ;)
	}

	// *
	// * Obtain numerical character. once this is entered ' ...' is the form.
	// * The terminator is semi colon(';'). It has to happen within certain scope
	// * to have reasonable numbers. If less or greater than this,
	// LexerException
	// * will be thrown
	//
	private int parseIntChar() throws IOException, LexerException {
		// it has the form [0-9]+;
		StringBuffer sbuf = new StringBuffer();
		// Called with the cursor after "&#" and returns with it on ';'. At most 20 digits are
		// read; "&#65;" gives 65.
		int count = 0;
		final int maxcount = 20;

		while (count < maxcount) {
			if (LA(0) >= '0' && LA(0) <= '9') {
				sbuf.append((char) LA(0));
				LT();
				++count;
			} else if (LA(0) == CHAR_SEMICLN) {
				if (sbuf.length() > 0)
					return Integer.parseInt(sbuf.toString());
				else
					throw new LexerException("Numeric character reference must have value. position = "
							+ mOffset);

			} else
				throw new LexerException("Invalid termination of numeric character reference. position = "
						+ mOffset);

		}

		throw new LexerException("Numeric character reference too long. position = "
				+ mOffset);
	}

	//// Hex-representation - x..;
	private int parseHexChar() throws IOException, LexerException {
		// it has the form [0-9a-fA-F]+;
		StringBuffer sbuf = new StringBuffer();
		// Same rules for hex digits; "&#x41;" gives 0x41 = 65.
		int count = 0;
		final int maxcount = 20;
		int ch = 0;

		while (count < maxcount) {
			ch = LA(0);

			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
					|| (ch >= 'A' && ch <= 'F')) {
				sbuf.append((char) LA(0));
				LT();
				++count;
			} else if (LA(0) == CHAR_SEMICLN) {
				if (sbuf.length() > 0) {
					return Integer.parseInt(sbuf.toString(), 16); // hex
				} else
					throw new LexerException("Numeric character reference must have value. position = "
							+ mOffset);
			} else
				throw new LexerException("Invalid termination of numeric character reference. position = "
						+ mOffset);

		}

		throw new LexerException("Numeric character reference too long. position = "
				+ mOffset);
	}

	/*
	 * This is called when '&' found at parseData. Cursor at '&'.
	 * &amp;&lt;&gt;&apos;&quot; and numeric character references.
	 * 
	 * All other named escapes are illegal.
	 */
	private int parseEscape() throws IOException, LexerException {
		// Type check
		// Hex-sepcifier :
		if (LA(1) == CHAR_POUND) {
			// Only a lowercase 'x' selects hex; "&#X41;" takes the decimal path and fails at 'X'.
			if (LA(2) == 'x') {
				// Hex ... x
				LT();
				LT();
				LT();

				return parseHexChar();
			} else {
				// digit
				LT();
				LT();
				return parseIntChar();
			}
		} else {

			// Named references use lowercase letters only, at most 20 of them. Only the five
			// predefined names are accepted, and the cursor is left on ';'.
			LT(); // & passed.

			StringBuffer sbuf = new StringBuffer();
			int count = 0;
			final int maxcount = 20;

			while (count < maxcount) {
				if (LA(0) >= 'a' && LA(0) <= 'z') {
					sbuf.append((char) LA(0));
					LT();
					++count;
				}

				// Terminated properly
				else if (LA(0) == CHAR_SEMICLN) {
					if (sbuf.length() > 0) {
						String name = sbuf.toString();

						if (name.equals("amp"))
							return CHAR_AMP;
						
						else if (name.equals("lt"))
							return CHAR_LT;

						else if (name.equals("gt"))
							return CHAR_GT;
						
						else if (name.equals("apos"))
							return CHAR_APOS;
						
						else if (name.equals("quot"))
							return CHAR_QUOT;

						throw new LexerException("Invalid escape: " + name
								+ ", position = " + mOffset);
					} else
						throw new LexerException("Escape must have value. position = "
								+ mOffset);

				} else
					throw new LexerException("Invalid termination of escape. position = "
							+ mOffset);

			}

			throw new LexerException("Escape too long. position = " + mOffset);
		}

	}

	/*
	 * Parse sub tags and data. If skipData is true, it skips all data
	 * otherwise, stack top - parent tag will have accumulated data
	 */
	private void parseData(boolean skipData) throws IOException, LexerException {
		// Text is built here. When a '<' starting a tag or PI ends the run, the text is appended
		// to the EndTag on top of mTagStack. nextTag calls this only while that stack is
		// non-empty.
		StringBuffer strbuf = null; // * for data
		StringBuffer cdatabuf = null; // * for emitting data within CDATA
									  // section

		for (;;) {
			if (LA(0) == CHAR_LT) {
				// * the case : "<!-"
				if (LA(1) == CHAR_EM && LA(2) == CHAR_HP) {
					// Comments inside content are dropped and do not split the text.
					parseComments();
					continue;
				}

				// * the case : "<![" check if CDATA section
				else if (LA(1) == CHAR_EM && LA(2) == CHAR_LBT) {
					// <! <![ <![C {<![CD {<![CDA {<![CDAT {<![CDATA
					// [<![CDATA[

					if (!skipData) {
						if (cdatabuf == null)
							cdatabuf = new StringBuffer();

						// Characters consumed while checking for "<![CDATA[" are kept, so if the
						// marker turns out otherwise they are added back as plain text.
						cdatabuf.append((char) LA(0));
						cdatabuf.append((char) LA(1));
						cdatabuf.append((char) LA(2));
					}

					LT(); // <
					LT(); // !
					LT(); // [

					// * this could be optimized

					// * the data is CDATA, just return all the content without
					// parsing.
					if (LA(0) == 'C' && LA(1) == 'D' && LA(2) == 'A') {
						// expect to be CDATA
						if (!skipData) {
							if (cdatabuf == null)
								cdatabuf = new StringBuffer();

							cdatabuf.append((char) LA(0));
							cdatabuf.append((char) LA(1));
							cdatabuf.append((char) LA(2));
						}

						LT(); // C
						LT(); // D
						LT(); // A

						// expect to be TA
						if (LA(0) == 'T' && LA(1) == 'A' && LA(2) == CHAR_LBT) {
							// It is end st => ]]>
							LT(); // T
							LT(); // A
							LT(); // [

							if (!skipData) {
								if (strbuf == null)
									strbuf = new StringBuffer();

								// CDATA content is appended raw, with '<' and '&' left literal. An
								// empty section adds nothing.
								String cdata = parseCDATA();
								if (cdata != null)
									strbuf.append(cdata);
							}
							continue;
						} else {
							// handle as TEXT
							if (!skipData) {
								if (strbuf == null)
									strbuf = new StringBuffer();

								strbuf.append(cdatabuf);
							}
							continue;
						}
					} else {
						// handle as TEXT
						if (!skipData) {
							if (strbuf == null)
								strbuf = new StringBuffer();

							strbuf.append(cdatabuf);
						}
						continue;
					}
				}

				// * the case : <"other - including /**/
				else
					break;
			} else if (LA(0) == -1) {
				// Unexpected EOF
				mEOF = true;
				throw new LexerException("Unexpected EOF. position = "
						+ mOffset);
			}

			// In skip mode '&' is passed over without decoding.
			if (!skipData) {
				if (strbuf == null)
					strbuf = new StringBuffer();

				// * Parse escape if found
				if (LA(0) == CHAR_AMP)
					strbuf.appendCodePoint(parseEscape());
				else
					strbuf.append((char) LA(0));
			}
			// After a reference, parseEscape leaves LA(0) on ';', which this LT consumes.
			LT();
		}

		// *
		if (strbuf != null && !skipData)
			((EndTag) mTagStack.peek()).appendData(strbuf);
	}

	/*
	 * Accumulate CDATA until ending characters - ]]>, it could be line breaks.
	 */
	private String parseCDATA() throws IOException, LexerException {
		StringBuffer cdatabuf = null;

		// * this could be optimized
		for (;;) {
			if (LA(0) == CHAR_RBT && LA(1) == CHAR_RBT && LA(2) == CHAR_GT) {
				LT(); // ]
				LT(); // ]
				LT(); // >
				break;
			} else if (LA(0) == -1) {
				// Unexpected EOF
				mEOF = true;
				throw new LexerException("Unexpected EOF. position = " + mOffset);
			}

			if (cdatabuf == null)
				cdatabuf = new StringBuffer();

			cdatabuf.append((char) LA(0));
			LT();
		}

		return (cdatabuf == null) ? null : cdatabuf.toString();
	}

	/*
	 * start when LT is at '<' position
	 */
	private Tag nextTag(boolean ignoreAttibutes, boolean skipData)
			throws IOException, LexerException {
		if (!mInitialized || mEOF)
			throw new LexerException("Invalid context - not initialized or EOF.");

		// A tag closed by "/>" yields its EndTag on the call after its StartTag, before any input
		// is read. Its prefix mappings are ended here too.
		if (mEndTag != null) {
			if (!mTagOpen)
				//logic error
				throw new LexerException("Invalid state - tag must be open."); 

			EndTag tag = mEndTag;
			mEndTag = null;
			mTagOpen = false;
			// When the root element closes, mTagStack is empty and mEOF is set. Nothing after the
			// root is read, and further calls throw.
			if (mTagStack.isEmpty())
				mEOF = true; // done.

			fireEndPrefixMapping(); // remove prefixMap for the current token
			return tag;
		}

		for (;;) {
			// All blanks betwen tags - no data, just whitespace
			if (mTagStack.isEmpty()) {
				// Outside any element only whitespace, comments and PIs pass; text there fails the
				// '<' check below.
				skipBlanks();
			} else // parse data
			{
				// it will parse comments too.
				parseData(skipData);
			}

			if (LA(0) != CHAR_LT)
				throw new LexerException("Expect '<'. position = " + mOffset);

			// After a PI or comment the loop returns to parseData, so text on both sides reaches
			// the same element's data in separate appends.
			if (LA(1) == CHAR_QM) {
				parsePI(false);
				continue;
			} else if (LA(1) == CHAR_EM) {
				// * this better be comments. Done in the data -section...
				if (LA(2) == CHAR_HP) {
					parseComments();
					continue;
				} else
					throw new LexerException("Invalid character. position = " + (mOffset + 2));
			}

			if (XmlCharacter.isLetter(LA(1)) || LA(1) == CHAR_US
					|| LA(1) == CHAR_CLN) {
				StartTag starttag = parseStartTag(ignoreAttibutes);

				// * handle prefix map
				Map attrs = starttag.getAttrs();
				// One map is pushed per start tag, even an empty one, so fireEndPrefixMapping pops
				// exactly one per end tag. With ignoreAttibutes the attributes are null and no
				// mappings are started.
				HashMap tagPrefixMap = new HashMap();

				if (attrs != null && attrs.size() > 0) {
					Iterator it = attrs.keySet().iterator();

					while (it.hasNext()) {
						String qname = (String) it.next();
						// "xmlns:p" binds prefix "p" and a bare "xmlns" binds the empty prefix "".
						// Other attributes are left alone.
						if (qname.startsWith("xmlns:")) {
							String prefix = qname.substring("xmlns:".length());
							tagPrefixMap.put(prefix, attrs.get(qname));
						
							startPrefixMapping(prefix, (String) attrs.get(qname));
					 } else if (qname.equals("xmlns")) {
							tagPrefixMap.put("", attrs.get(qname));
							startPrefixMapping("", (String) attrs.get(qname));
					 }
					}
				}

				// Put it in stack - implicit NS end events
				mTagPrefixStack.push(tagPrefixMap);

				// The StartTag receives the live maps, not copies. Setting mPrefixInUse makes the
				// next update copy them first, so this tag's view stays fixed.
				if (mReturnPrefixMap)
				{
					starttag.setPrefixMap(mCurrentPrefixMap);
					starttag.setReversePrefixMap(mCurrentReversePrefixMap);

					// * mark this one is accessed. if map is changed later it will be new copy
					mPrefixInUse = true;
				}
				return starttag;
			} else if (LA(1) == CHAR_SLASH)
			{
				EndTag endtag = parseEndTag();
				if (mTagStack.isEmpty())
					mEOF = true; // done.

				fireEndPrefixMapping(); // remove prefixmap and fire ns event							

				return endtag;
			}
			else
				throw new LexerException("Invalid token character. position = "
						+ (mOffset + 1));
		} // for (;;)
	}

	public void setReturnPrefixMap(boolean returnPrefixMap){mReturnPrefixMap = returnPrefixMap;}
	public boolean getReturnPrefixMap(){return mReturnPrefixMap;}
	
	/*
	 * Returns location for the current position - imply immediate availabilty
	 * of the data
	 */
	public Location getCurrentLocation() {
		return new Location(mCol, mLine, mOffset);
	}

	/* Skip beyond mathcing end tag - will comsume end tag */
	public void skip(String tagname) throws IOException, LexerException {
	}

	/*
	 * Skip nTags. implies nextTag call and this eat up all content
	 */
	public void skip(int nTags) throws IOException, LexerException {
	}

	/* Search and return next element path that matches. null if not found. */
	public Tag search(String path) throws IOException, LexerException {
		return null;
	}

	/* Next token and the Tag class will indicate type - start/end tag etc. */
	public Tag nextTag() throws IOException, LexerException {
		return nextTag(false, false);
	}

	/* Match next endtag */
	public EndTag matchEndTag(String tagname) throws IOException,
			LexerException {
		return null;
	}

	/* Continue processing at... */
	public void continueAt(long pos) throws IOException, LexerException {
	}

	public void validateForm() throws IOException, LexerException {
		if (!mInitialized)
			init();

		while (!mEOF) {
			// Attributes and data are skipped, so only structure, names, comments and PIs are
			// checked, until the root end tag sets mEOF.
			nextTag(true, true); // skipAtts, skipData
		}
	}

	public boolean isEOF() {
		return mEOF;
	}
	
	/* Obtain translated URI to Prefixes, updatable Map */
	Map getPrefixMapForUpdate(){
		// Copy-on-write: once a StartTag holds the current maps (mPrefixInUse), both maps are
		// replaced by fresh copies before any change. Maps already handed out keep the bindings
		// they had. The reverse map is rebuilt from the forward entries, not copied from the old
		// reverse map.
		if (mPrefixInUse){
			// * reset ..
			Map oldMap = mCurrentPrefixMap;
			mCurrentPrefixMap = new HashMap();
			mCurrentReversePrefixMap = new HashMap(); 
			
			// * copy
			Iterator it = oldMap.keySet().iterator();
			while (it.hasNext()){
				String prefix = (String)it.next();
				String uri = (String)oldMap.get(prefix);
				mCurrentPrefixMap.put(prefix, uri);
				mCurrentReversePrefixMap.put(uri, prefix);
			}
				
			mPrefixInUse = false;
		}
		
		return mCurrentPrefixMap;
	}
	
	/* Prefix Map, updatable map - reverse map */
	Map getRevPrefixMapForUpdate(){
		// This never copies. Callers must call getPrefixMapForUpdate first so that a shared
		// reverse map is replaced before it is changed; startPrefixMapping and endPrefixMapping
		// both keep that order.
		return mCurrentReversePrefixMap;
	}	
} // class
