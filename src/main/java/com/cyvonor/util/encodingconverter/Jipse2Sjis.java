package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Converts a byte array of JIPSE encoding <br>
 * into an byte array of Shift_JIS encoding.
 * Double-byte characters are first mapped byte by byte through the
 * JIPSE-to-JIS table and then converted from JIS to Shift_JIS.
 */
public class Jipse2Sjis extends BaseConverter
	implements EncodingConverter {

	/** The conversion table from single-byte JIPSE to single-byte JIS X 0201. */
	private final int[] mSNGLJipseToJis =
        {   0,    1,    2,    3,  156,    9,  134,  127,  151,  141,
          142,   11,   12,   13,   14,   15,   16,   17,   18,   19,
          157,   10,    8,  135,   24,   25,  146,  143,   28,   29,
           30,   31,  128,  129,  130,  131,  132,  133,   23,   27,
          136,  137,  138,  139,  140,    5,    6,    7,  144,  145,
           22,  147,  148,  149,  150,    4,  152,  153,  154,  155,
           20,   21,  158,   26,   32,  161,  162,  163,  164,  165,
          166,  167,  168,  169,   91,   46,   60,   40,   43,   33,
           38,  170,  171,  172,  173,  174,  175,   97,  176,   98,
           93,   92,   42,   41,   59,   94,   45,   47,   99,  100,
          101,  102,  103,  104,  105,  106,  124,   44,   37,   95,
           62,   63,  107,  108,  109,  110,  111,  112,  113,  114,
          115,   96,   58,   35,   64,   39,   61,   34,  116,  177,
          178,  179,  180,  181,  182,  183,  184,  185,  186,  117,
          187,  188,  189,  190,  191,  192,  193,  194,  195,  196,
          197,  198,  199,  200,  201,  118,  119,  202,  203,  204,
          120,  126,  205,  206,  207,  208,  209,  210,  211,  212,
          213,  121,  214,  215,  216,  217,  122,  160,  224,  225,
          226,  227,  228,  229,  230,  231,  218,  219,  220,  221,
          222,  223,  123,   65,   66,   67,   68,   69,   70,   71,
           72,   73,  232,  233,  234,  235,  236,  237,  125,   74,
           75,   76,   77,   78,   79,   80,   81,   82,  238,  239,
          240,  241,  242,  243,   36,  159,   83,   84,   85,   86,
           87,   88,   89,   90,  244,  245,  246,  247,  248,  249,
           48,   49,   50,   51,   52,   53,   54,   55,   56,   57,
          250,  251,  252,  253,  254,  255 };

	/** The per-byte conversion table from double-byte JIPSE to double-byte JIS X 0208. */
	private final int[] mDBLJipseToJis =
        {   0,    1,    2,    3,  156,    9,  134,  127,  151,  141,
          142,   11,   12,   13,   14,   15,   16,   17,   18,   19,
          157,   10,    8,  135,   24,   25,  146,  143,   28,   29,
           30,   31,  128,  129,  130,  131,  132,  133,   23,   27,
          136,  137,  138,  139,  140,    5,    6,    7,  144,  145,
           22,  147,  148,  149,  150,    4,  152,  153,  154,  155,
           20,   21,  158,   26,   32,  161,  162,  163,  164,  165,
          166,  167,  168,  169,   91,   46,   60,   40,   43,   33,
           38,  170,  171,  172,  173,  174,  175,   97,  176,   98,
           93,   92,   42,   41,   59,   94,   45,   47,   99,  100,
          101,  102,  103,  104,  105,  106,  124,   44,   37,   95,
           62,   63,  107,  108,  109,  110,  111,  112,  113,  114,
          115,   96,   58,   35,   64,   39,   61,   34,  116,  177,
          178,  179,  180,  181,  182,  183,  184,  185,  186,  117,
          187,  188,  189,  190,  191,  192,  193,  194,  195,  196,
          197,  198,  199,  200,  201,  118,  119,  202,  203,  204,
          120,  126,  205,  206,  207,  208,  209,  210,  211,  212,
          213,  121,  214,  215,  216,  217,  122,  160,  224,  225,
          226,  227,  228,  229,  230,  231,  218,  219,  220,  221,
          222,  223,  123,   65,   66,   67,   68,   69,   70,   71,
           72,   73,  232,  233,  234,  235,  236,  237,  125,   74,
           75,   76,   77,   78,   79,   80,   81,   82,  238,  239,
          240,  241,  242,  243,   36,  159,   83,   84,   85,   86,
           87,   88,   89,   90,  244,  245,  246,  247,  248,  249,
           48,   49,   50,   51,   52,   53,   54,   55,   56,   57,
          250,  251,  252,  253,  254,  255 };

	
	/**
	 * Constructs default instance of this converter.
	 * Use this constructor to set the character conversion options using
	 * the setters.
	 */
	public Jipse2Sjis() {
       super();
    }

	/**
	 * Constructs the converter with the debug option set.
	 * 
	 * @param debuglevel	the debug level; -1 to indicate
	 * OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 */
	public Jipse2Sjis(int debuglevel) {
		super();
		setDebug(debuglevel);
	}

	/**
	 * Constructs the converter with the gaiji override conversion table.
	 * 
	 * @param gaijitable	the file name containing the gaiji override table.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 *  Additional information may be found in the detail message.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Jipse2Sjis(String gaijitable)
		throws NoSuchElementException, IOException {
        super();
        // The table file is read at construction, so an unreadable or malformed file fails here
        // rather than during conversion.
        mGaiji = new EncodingConversionTable(gaijitable);
    }

	/**
	 * Constructs the converter with the gaiji override conversion table <br>
	 * and the debug option set.
	 * 
	 * @param gaijitable	the file name containing the gaiji override table.
	 * @param debuglevel	the debug level; -1 to indicate
	 * OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 *  Additional information may be found in the detail message.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Jipse2Sjis(String gaijitable, int debuglevel)
		throws NoSuchElementException, IOException {
		super();
		setDebug(debuglevel);
		mGaiji = new EncodingConversionTable(gaijitable);
	}
			
	/**
	 * Constructs the converter with the gaiji override conversion table, <br>
	 * and the various conversion options.
	 * 
	 * @param gaijitable  the file name containing the gaiji override table.
	 * @param debuglevel  the debug level; -1 to indicate
	 *    OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 * @param isgaiji  true to convert gaiji characters.
	 * @param charsize  the character size option: 0 for a mix of 1-byte and
	 * 2-byte mixed, 1 for 1-byte only, and 2 for 2-byte only.
	 * @param dbcsspace  the option used to build the converted DBCS space;
	 *   DBCS space in the input is either 0x4040 or 0x2020.
	 * @param throwsexcept  true to throw EncodingConversionException
	 *   instead of returning '?' on encountering undefined characters in
	 *   the source encoding.
	 * @param endsko  the end-in-KO option; not used by the conversion.
	 * @param nonestdki  the non-standard KI option; not used by the
	 * conversion.
	 * @throws NoSuchElementException  if the token is not in the correct form.
	 *  Additional information may be found in the detail message.
	 * @throws IOException  if I/O error occurs against the file.
	 */
	public Jipse2Sjis(String gaijitable, int debuglevel, boolean isgaiji,
		int charsize, boolean dbcsspace, boolean throwsexcept, boolean endsko,
		boolean nonestdki)
		throws NoSuchElementException, IOException {
		super();
		mGaiji = new EncodingConversionTable(gaijitable);
		setDebug(debuglevel);
		mIsGaiji = isgaiji;
        mCharSize = charsize;
        mDBCSspace = dbcsspace;
        mThrowsExcept = throwsexcept;
        mEndKO = endsko;
        mNoneStdKI = nonestdki;
	}		

	/**
	 * Converts a byte array of JIPSE encoding into an byte array of <br>
	 * Shift-JIS encoding.
	 * 
	 * @param input  the input byte array of JIPSE enoding.
	 * @param isgaiji  true to convert gaiji characters.
	 * @param charsize  0 for mix of 1-byte and 2-byte encodings, 1 for 1-byte
	 *   characters only, and 2 for 2-byte characters only.
	 * @param dbcsspace  the option used to build the converted DBCS space;
	 *   DBCS space in the input is either 0x4040 or 0x2020.
	 * @param throwsexcept  true to throw EncodingConversionException
	 *   instead of returning question mark when encountering undefined characters in
	 *   the source encoding.
	 * @param endsko  not used by this conversion.
	 * @param nonestdki  not used by this conversion.
	 * @return a byte array of ShiftJIS encoding.
	 * @throws EncodingConversionException  if the character size is invalid,
	 * if the input length is odd for 2-byte only input, or (throwsexcept
	 * option only) if a converted character is invalid or the lead byte is
	 * present without the trailing byte.
	 * @throws IOException  if an I/O error occurs.
	 */
	public byte[] convert(byte[] input, boolean isgaiji, int charsize,
		boolean dbcsspace, boolean throwsexcept, boolean endsko,
		boolean nonestdki)
		throws EncodingConversionException, IOException {
		// A null input fails here with a NullPointerException. An empty input gives an empty
		// result for every valid charsize, including 2, since a length of 0 is even.
		int inputSizeInByte = input.length;
		int resultByteInt = -1;
		int resultCharInt = -1;
		byte[] resultByteArray = new byte[2];
		
		// The output buffer belongs to the instance and is cleared on every call, so bytes from an
		// earlier conversion are never carried into this result.
		mOutBuf.reset();
		if (mDebug != null) {
			if (mDebug.isDebugLevel1())
				mDebug.dbgInputString(input, inputSizeInByte, charsize);
		}
		
        // Mixed mode starts in KO (single-byte) state. The pair 0x3F 0x75 switches to KI
        // (double-byte) and 0x3F 0x76 switches back to KO. The shift pairs themselves are never
        // written to the output.
        if (charsize == 0) {
            int stat = 0;
            for (int i = 0; i < inputSizeInByte; i++) {
                switch(stat) {
                case 0:	// KO state
                    // The bound check keeps input[i + 1] inside the array. A 0x3F in the last
                    // position is converted as an ordinary single byte.
                    if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x3f && (input[i + 1] & 0xff) == 0x75) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KI", i);
                        stat = 1;		// change to KI
                        // Skips the second byte of the shift pair; the loop's own increment then
                        // moves past it.
                        i++;
                    }
                    else if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x3f && (input[i + 1] & 0xff) == 0x76) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KO", i);
                        // A KO pair met while already in KO state is consumed and changes nothing.
                        stat = 0;		// change to KO
                        i++;
                    }
                    else {
						// A gaiji table entry takes precedence over the built-in table, and -1
						// means no entry. The break leaves the switch, not the loop, so the table
						// lookup below is skipped and scanning goes on with the next byte.
						if (isgaiji) {
							resultByteInt = getByteFromTable(input[i], i, mGaiji);
							if (resultByteInt != -1) {
								mOutBuf.write(resultByteInt);
								break;
							}
						}
						// Java bytes are signed, so & 0xff is needed: 0xC1 (-63) becomes index
						// 193. The table holds 256 entries, one per byte value, so every index is
						// in range.
						resultByteInt = mSNGLJipseToJis[input[i] & 0xff];
						if (mDebug != null)
							if (mDebug.isDebugLevel2())
								mDebug.dbgChar(input[i], resultByteInt, i, false);
                        mOutBuf.write(resultByteInt);
                    }
                    break;
                case 1: // KI state
                    // In KI state the shift pairs are tested first, so a byte pair equal to a
                    // shift pair is always taken as a shift, never as a character.
                    if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x3f && (input[i + 1] & 0xff) == 0x75) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KI", i);
                        stat = 1;		// change to KI
                        i++;
                    }
                    else if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x3f && (input[i + 1] & 0xff) == 0x76) {
						if (mDebug != null)
							if (mDebug.isDebugLevel2())
								mDebug.dbgTransit("KO", i);
                        stat = 0;		// change to KO
                        i++;
                    }
                    else if (i == inputSizeInByte - 1) {
						// A lead byte in the last position has no tail byte. This test must come
						// before the pair tests below, which read input[i + 1] and would otherwise
						// run past the end of the array.
						if (throwsexcept) {
							throw new EncodingConversionException("Missing the " +
								"Tail Byte in the last character: Lead Byte = " +
								hexPrint(input[i] & 0xff));
						}
						else
							mOutBuf.write((int) '?');
                    }
					else if ( ((input[i]  & 0xff) == 0x40 &&
					           (input[i+1] & 0xff) == 0x40) ||
							  ((input[i]  & 0xff) == 0x20 &&
						       (input[i+1] & 0xff) == 0x20) ) {
						// Either DBCS space form, 0x4040 or 0x2020, bypasses the tables and is
						// replaced by the space built from the dbcsspace option.
						resultByteArray = makeDBCSSpace(dbcsspace);
						if (mDebug != null) {
							if (mDebug.isDebugLevel1()) {
								mDebug.dbgChar(input[i], input[i + 1],
									    resultByteArray[0],
									    resultByteArray[1], i, false);
							}
						}
						mOutBuf.write(resultByteArray); 
						// Consumes the tail byte of the space.
						i++;
					}
                    else {
						if (isgaiji) {
							// The gaiji lookup uses the pair starting at i. A hit still goes
							// through Shift_JIS validation, and break leaves the switch only after
							// i++ has consumed the tail byte.
							resultCharInt = getCharFromTable(input, i, mGaiji);
							if (resultCharInt != -1) {
								resultByteArray =
									splitIntIntoByteArray(resultCharInt);
								mOutBuf.write(sjisCharValidation(resultByteArray,
										i, throwsexcept));
								i++;
								break;
							}
						}
						// Each byte of the pair is mapped on its own through the double-byte
						// table, indexed with & 0xff as above, and the JIS pair is then converted
						// to Shift_JIS. The cast keeps the low 8 bits of each table value.
						resultByteArray =
							jis2sjis ((byte) mDBLJipseToJis[input[i] & 0xff],
								(byte) mDBLJipseToJis[input[i + 1] & 0xff], i);
						// sjisCharValidation applies the throwsexcept option to an invalid
						// converted pair; whatever it returns is what gets written.
						mOutBuf.write(sjisCharValidation(resultByteArray, i,
								throwsexcept));
                        i++;
                    }
                    break;
                }
            }
        }
        else if (charsize == 1) {
            // Single-byte only: no shift pairs are recognized, so 0x3F bytes are converted like
            // any other byte and no state is kept.
            for (int i = 0; i < inputSizeInByte; i++) {
				if (isgaiji) {
					resultByteInt = getByteFromTable(input[i], i, mGaiji);
					if (resultByteInt != -1) {
						mOutBuf.write(resultByteInt);
						continue;
					}
				}
				resultByteInt = mSNGLJipseToJis[input[i] & 0xff];
				if (mDebug != null)
					if (mDebug.isDebugLevel2())
						mDebug.dbgChar(input[i], resultByteInt, i, false);
                mOutBuf.write(resultByteInt);
            }
        }
        else if (charsize == 2) {
            // Rejecting an odd length up front also guarantees input[i + 1] stays in range
            // throughout the loop below.
            if (inputSizeInByte % 2 != 0)
                throw new EncodingConversionException("Invalid String Length: " +
                    inputSizeInByte);
            // Double-byte only: every aligned pair is one character. No shift pairs are
            // recognized, so a 0x3F 0x75 pair is converted as a character.
            for (int i = 0; i < inputSizeInByte; i += 2) {
				if (((input[i] & 0xff) == 0x40 &&
				     (input[i + 1] & 0xff) == 0x40) || 
				    ((input[i] & 0xff) == 0x20 &&
				     (input[i + 1] & 0xff) == 0x20) ) {
					resultByteArray = makeDBCSSpace(dbcsspace);
					if (mDebug != null) {
						if (mDebug.isDebugLevel1()) {
							mDebug.dbgChar(input[i], input[i + 1],
									resultByteArray[0],
									resultByteArray[1], i, true);
						}
					}
					mOutBuf.write(resultByteArray); 
				}
				else {
					if (isgaiji) {
						resultCharInt = getCharFromTable(input, i, mGaiji);
						if (resultCharInt != -1) {
							resultByteArray = splitIntIntoByteArray(resultCharInt);
					   		mOutBuf.write(sjisCharValidation(resultByteArray,
					   			i, throwsexcept));
					   		// continue moves to the next pair; the loop step of 2 already covers
					   		// the tail byte.
					   		continue;
						}
					}
					resultByteArray =
						jis2sjis ((byte) mDBLJipseToJis[input[i] & 0xff],
							(byte) mDBLJipseToJis[input[i + 1] & 0xff], i);
					mOutBuf.write(sjisCharValidation(resultByteArray, i,
							throwsexcept));
				}	                    
            }            
        }
        else
            throw new EncodingConversionException("Invalid Character Size: " + 
                charsize);
        // Any charsize other than 0, 1 or 2 has already thrown, so nothing is returned for it.
        return(mOutBuf.toByteArray());
	}

	/**
	 * Converts a byte array of JIPSE encoding into an byte array of <br>
	 * Shift_JIS encoding.
	 * Conversion options are determined by the setter methods.
	 * 
	 * @param input  the input byte array of JIPSE enoding.
	 * @return a byte array of Shift_JIS encoding.
	 * @throws EncodingConversionException  if the input cannot be converted
	 * with the current options.
	 * @throws IOException  if an I/O error occurs.
	 */
	public byte[] convert(byte[] input)
		throws EncodingConversionException, IOException {
		// Delegates with the options held by the instance, as set by the constructors or the
		// setters.
		return(convert(input, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept,
			mEndKO, mNoneStdKI));
	}

}
