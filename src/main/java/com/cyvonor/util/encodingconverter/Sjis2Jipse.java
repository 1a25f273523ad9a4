package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Converts a byte array of Shift_JIS encoding <br>
 * into an byte array of JIPSE encoding.
 * Double-byte characters are first converted from Shift_JIS to JIS and
 * then mapped byte by byte through the JIS-to-JIPSE table.
 */
public class Sjis2Jipse extends BaseConverter
	implements EncodingConverter {

	/** The conversion table from single-byte JIS X 0201 to single-byte JIPSE. */
	private final int[] mSNGLJisToJipse =
        {   0,    1,    2,    3,   55,   45,   46,   47,   22,    5,
           21,   11,   12,   13,   14,   15,   16,   17,   18,   19,
           60,   61,   50,   38,   24,   25,   63,   39,   28,   29,
           30,   31,   64,   79,  127,  123,  224,  108,   80,  125,
           77,   93,   92,   78,  107,   96,   75,   97,  240,  241,
          242,  243,  244,  245,  246,  247,  248,  249,  122,   94,
           76,  126,  110,  111,  124,  193,  194,  195,  196,  197,
          198,  199,  200,  201,  209,  210,  211,  212,  213,  214,
          215,  216,  217,  226,  227,  228,  229,  230,  231,  232,
          233,   74,   91,   90,   95,  109,  121,   87,   89,   98,
           99,  100,  101,  102,  103,  104,  105,  112,  113,  114,
          115,  116,  117,  118,  119,  120,  128,  139,  155,  156,
          160,  171,  176,  192,  106,  208,  161,    7,   32,   33,
           34,   35,   36,   37,    6,   23,   40,   41,   42,   43,
           44,    9,   10,   27,   48,   49,   26,   51,   52,   53,
           54,    8,   56,   57,   58,   59,    4,   20,   62,  225,
          177,   65,   66,   67,   68,   69,   70,   71,   72,   73,
           81,   82,   83,   84,   85,   86,   88,  129,  130,  131,
          132,  133,  134,  135,  136,  137,  138,  140,  141,  142,
          143,  144,  145,  146,  147,  148,  149,  150,  151,  152,
          153,  154,  157,  158,  159,  162,  163,  164,  165,  166,
          167,  168,  169,  170,  172,  173,  174,  175,  186,  187,
          188,  189,  190,  191,  178,  179,  180,  181,  182,  183,
          184,  185,  202,  203,  204,  205,  206,  207,  218,  219,
          220,  221,  222,  223,  234,  235,  236,  237,  238,  239,
          250,  251,  252,  253,  254,  255 };

	/** The per-byte conversion table from double-byte JIS X 0208 to double-byte JIPSE. */
	private final int[] mDBLJisToJipse =
        {   0,    1,    2,    3,   55,   45,   46,   47,   22,    5,
           21,   11,   12,   13,   14,   15,   16,   17,   18,   19,
           60,   61,   50,   38,   24,   25,   63,   39,   28,   29,
           30,   31,   64,   79,  127,  123,  224,  108,   80,  125,
           77,   93,   92,   78,  107,   96,   75,   97,  240,  241,
          242,  243,  244,  245,  246,  247,  248,  249,  122,   94,
           76,  126,  110,  111,  124,  193,  194,  195,  196,  197,
          198,  199,  200,  201,  209,  210,  211,  212,  213,  214,
          215,  216,  217,  226,  227,  228,  229,  230,  231,  232,
          233,   74,   91,   90,   95,  109,  121,   87,   89,   98,
           99,  100,  101,  102,  103,  104,  105,  112,  113,  114,
          115,  116,  117,  118,  119,  120,  128,  139,  155,  156,
          160,  171,  176,  192,  106,  208,  161,    7,   32,   33,
           34,   35,   36,   37,    6,   23,   40,   41,   42,   43,
           44,    9,   10,   27,   48,   49,   26,   51,   52,   53,
           54,    8,   56,   57,   58,   59,    4,   20,   62,  225,
          177,   65,   66,   67,   68,   69,   70,   71,   72,   73,
           81,   82,   83,   84,   85,   86,   88,  129,  130,  131,
          132,  133,  134,  135,  136,  137,  138,  140,  141,  142,
          143,  144,  145,  146,  147,  148,  149,  150,  151,  152,
          153,  154,  157,  158,  159,  162,  163,  164,  165,  166,
          167,  168,  169,  170,  172,  173,  174,  175,  186,  187,
          188,  189,  190,  191,  178,  179,  180,  181,  182,  183,
          184,  185,  202,  203,  204,  205,  206,  207,  218,  219,
          220,  221,  222,  223,  234,  235,  236,  237,  238,  239,
          250,  251,  252,  253,  254,  255 };

	/**
	 * Constructs default instance of this converter.
	 * Use this constructor when no gaiji conversion is necessary
	 * and the default conversion options are appropriate.
	 */
	public Sjis2Jipse() {
		// mGaiji and the option fields keep the values the base class gives them.
		super();
	}

	/**
	 * Constructs the converter with the debug option set.
	 * 
	 * @param debuglevel	the debug level; -1 to indicate
	 * OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 */
	public Sjis2Jipse(int debuglevel) {
		super();
		setDebug(debuglevel);
	}

	/**
	 * Constructs the converter with the gaiji override conversion table.
	 * 
	 * @param gaijitable	the gaiji override table, or the name of the file containing it.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Sjis2Jipse(String gaijitable)
		throws NoSuchElementException, IOException {
		super();
		// A malformed token or unreadable file makes construction fail with NoSuchElementException
		// or IOException.
		mGaiji = new EncodingConversionTable(gaijitable);
	}

	/**
	 * Constructs the converter with the gaiji override conversion table <br>
	 * and the debug option set.
	 * 
	 * @param gaijitable	the gaiji override table, or the name of the file containing it.
	 * @param debuglevel	the debug level; -1 to indicate
	 * OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Sjis2Jipse(String gaijitable, int debuglevel)
		throws NoSuchElementException, IOException {
		super();
		mGaiji = new EncodingConversionTable(gaijitable);
		setDebug(debuglevel);
	}

	/**
	 * Constructs the converter with the gaiji override conversion table, <br>
	 * and the various conversion options.
	 * 
	 * @param gaijitable  the gaiji override table, or the name of the file containing it.
	 * @param debuglevel  the debug level; -1 to indicate
	 *    OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 * @param isgaiji  true to convert gaiji characters.
	 * @param charsize  the character size option: 0 for a mix of 1-byte and
	 * 2-byte mixed, 1 for 1-byte only, and 2 for 2-byte only.
	 * @param dbcsspace  the DBCS space option; not used by the conversion.
	 * @param throwsexcept  true to throw EncodingConversionException
	 *   instead of returning '?' on encountering undefined characters in
	 *   the source encoding.
	 * @param endsko  true to end a string that ends in KI state with KO.
	 * @param nonestdki  the non-standard KI option; not used by the
	 * conversion.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Sjis2Jipse(String gaijitable, int debuglevel, boolean isgaiji,
		int charsize, boolean dbcsspace, boolean throwsexcept, boolean endsko,
		boolean nonestdki)
		throws NoSuchElementException, IOException {
		super();
		mGaiji = new EncodingConversionTable(gaijitable);
		setDebug(debuglevel);
		mIsGaiji = isgaiji;
		mCharSize = charsize;
		// dbcsspace and nonestdki are only stored so that convert(byte[]) can pass them on; the
		// conversion never reads them.
		mDBCSspace = dbcsspace;
		mThrowsExcept = throwsexcept;
		mEndKO = endsko;
		mNoneStdKI = nonestdki;
	}

	/**
	 * Converts a byte array of Shift_JIS encoding into an byte array of <br>
	 * JIPSE encoding. In mixed mode the shift pairs 0x3F 0x75 (KI) and
	 * 0x3F 0x76 (KO) are inserted where the input changes between
	 * single-byte and double-byte characters.
	 * 
	 * @param input  the input byte array of Shift_JIS enoding.
	 * @param isgaiji  true to convert gaiji characters.
	 * @param charsize  0 for mix of 1-byte and 2-byte encodings, 1 for 1-byte
	 *   characters only, and 2 for 2-byte characters only.
	 * @param dbcsspace  not used by this conversion.
	 * @param throwsexcept  true to throw EncodingConversionException
	 *   instead of returning question marks when encountering undefined characters in
	 *   the source encoding.
	 * @param endsko  true to end a string that ends in KI state with KO.
	 * @param nonestdki  not used by this conversion.
	 * @return a byte array of JIPSE encoding.
	 * @throws EncodingConversionException  if the character size is invalid,
	 * if the input length is odd for 2-byte only input, or (throwsexcept
	 * option only) if a character is invalid or the lead byte is
	 * present without the trailing byte.
	 * @throws IOException  if an I/O error occurs.
	 */
	public byte[] convert(byte[] input, boolean isgaiji, int charsize,
		boolean dbcsspace, boolean throwsexcept, boolean endsko,
		boolean nonestdki)
		throws EncodingConversionException, IOException {
		// A null input throws NullPointerException here. An empty array returns an empty result in
		// modes 0, 1 and 2, since nothing is read and the endsko pair needs the double-byte state.
		// An invalid charsize still throws.
		int inputSizeInByte = input.length;
		int resultByteInt = -1;
		int resultCharInt = -1;

		// mOutBuf belongs to the instance and is reset on every call, so one converter must not
		// run convert on two threads at once.
		mOutBuf.reset();
		// The input is logged before any conversion, so it appears in the log even when the
		// conversion later throws.
		if (mDebug != null) {
			if (mDebug.isDebugLevel1())
				mDebug.dbgInputString(input, inputSizeInByte, charsize);
		}

		if (charsize == 0) {
			// stat 0 is the single-byte (KO) state and 1 the double-byte (KI) state. Output always
			// starts single-byte, with no shift pair written first.
			int stat = 0;
			for (int i = 0; i < inputSizeInByte; i++) {
				switch(stat) {
				case 0:	// KO state
					if (isSJISDBLB(input[i] & 0xff)) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KI", i);
						// The KI pair is written before the lead byte itself. The lead byte is
						// only converted on the next pass, in KI state.
						mOutBuf.write(JIPSE_KI1);
						mOutBuf.write(JIPSE_KI2);
						stat = 1;		// change to KI
						// Reads the same lead byte again in KI state.
						i--;
						break;
					}
					// A gaiji entry wins over the single-byte table, and -1 means the byte has
					// none. The break leaves only the switch, so the loop goes on with the next
					// byte.
					if (isgaiji) {
						resultByteInt = getByteFromTable(input[i], i, mGaiji);
						if (resultByteInt != -1) {
							mOutBuf.write(resultByteInt);
							break;
						}
					}
					// The & 0xff turns a negative Java byte into 0..255, matching the 256 table
					// entries. For example, byte 0x41 reads entry 65, which is 193.
					resultByteInt = mSNGLJisToJipse[input[i] & 0xff];
					if (mDebug != null)
						if (mDebug.isDebugLevel2())
							mDebug.dbgChar(input[i], resultByteInt, i, false);
					mOutBuf.write(resultByteInt);
					break;
				case 1: // KI state
					// Any byte that is neither ASCII nor half-width is taken as a lead byte here,
					// whether or not isSJISDBLB would accept it.
					if (isASCII(input[i] & 0xff) || isHANKAKU(input[i] & 0xff)) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KO", i);
						mOutBuf.write(JIPSE_KO1);
						mOutBuf.write(JIPSE_KO2);
						stat = 0;		// change to KO
						// Converts the same byte again in KO state.
						i--;
					}
					else if (i == inputSizeInByte - 1) {
						// A lead byte in the last position has no tail. With throwsexcept it
						// raises an exception; otherwise it becomes a single '?' byte.
						if (throwsexcept) {
							throw new EncodingConversionException("Missing the " +
								"Tail Byte in the last character: Lead Byte = " +
								hexPrint(input[i] & 0xff));
						}
						else
							mOutBuf.write((int) '?');
					}
					else {
						// convertDBCS reads input[i + 1], which exists because the last-position
						// case is handled above. The i++ then skips that tail byte.
						mOutBuf.write(convertDBCS(input, i, isgaiji, throwsexcept));
						i++;
					}
					break;
				}
			}
			// Without endsko, output that ends inside a double-byte run has no closing KO pair.
			// Modes 1 and 2 never write shift pairs.
			if (endsko && stat == 1) {
				mOutBuf.write(JIPSE_KO1);
				mOutBuf.write(JIPSE_KO2);
			}
		}
		else if (charsize == 1) {
			// Mode 1 maps every byte alone, so the lead and tail bytes of a Shift_JIS pair each go
			// through the single-byte table.
			for (int i = 0; i < inputSizeInByte; i++) {
				if (isgaiji) {
					resultByteInt = getByteFromTable(input[i], i, mGaiji);
					if (resultByteInt != -1) {
						mOutBuf.write(resultByteInt);
						continue;
					}
				}
				resultByteInt = mSNGLJisToJipse[input[i] & 0xff];
				if (mDebug != null)
					if (mDebug.isDebugLevel2())
						mDebug.dbgChar(input[i], resultByteInt, i, false);
				mOutBuf.write(resultByteInt);
			}
		}
		else if (charsize == 2) {
			// An odd length is rejected before any output. This keeps i + 1 in range for every
			// pair read by convertDBCS.
			if (inputSizeInByte % 2 != 0)
				throw new EncodingConversionException("Invalid String Length: " +
					inputSizeInByte);
			for (int i = 0; i < inputSizeInByte; i += 2) {
				mOutBuf.write(convertDBCS(input, i, isgaiji, throwsexcept));
			}
		}
		else
			throw new EncodingConversionException("Invalid Character Size: " +
				charsize);
		return(mOutBuf.toByteArray());
	}

	/**
	 * Converts the Shift_JIS pair at the position: a gaiji entry first, else
	 * through JIS and the double-byte table. An invalid pair gives "??".
	 */
	private byte[] convertDBCS(byte[] input, int i, boolean isgaiji,
		boolean throwsexcept)
		throws EncodingConversionException {
		// A gaiji entry for the pair is split into bytes and returned as is, without going through
		// the JIS-to-JIPSE table.
		if (isgaiji) {
			int resultCharInt = getCharFromTable(input, i, mGaiji);
			if (resultCharInt != -1)
				return splitIntIntoByteArray(resultCharInt);
		}
		byte[] resultByteArray = sjis2euc(input[i], input[i + 1], i, throwsexcept);
		// Only a valid result is remapped. An invalid one is returned exactly as sjis2euc gave it.
		if (resultByteArray[LEADBYTE] != INVALID_CHAR) {
			// The & 0x7f drops the high bit of each byte, so only the first 128 table entries are
			// ever read. For example, bytes 0xB0 0xA1 index 0x30 and 0x21, giving 240 and 79.
			resultByteArray[LEADBYTE] =
				(byte) mDBLJisToJipse[resultByteArray[LEADBYTE] & 0x7f];
			resultByteArray[TAILBYTE] =
				(byte) mDBLJisToJipse[resultByteArray[TAILBYTE] & 0x7f];
		}
		return resultByteArray;
	}

	/**
	 * Converts a byte array of Shift_JIS encoding into an byte array of <br>
	 * JIPSE encoding, with the options given to the constructor.
	 * 
	 * @param input  the input byte array of Shift_JIS enoding.
	 * @return a byte array of JIPSE encoding.
	 * @throws EncodingConversionException  if the input cannot be converted
	 * with the current options.
	 * @throws IOException  if an I/O error occurs.
	 */
	public byte[] convert(byte[] input)
		throws EncodingConversionException, IOException {
		// Uses the options stored by the constructors. After the no-argument or debug-only
		// constructor, these are the values the base class holds.
		return(convert(input, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept,
			mEndKO, mNoneStdKI));
	}

}
