package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Converts a byte array of KEIS encoding <br>
 * into an byte array of Shift-JIS encoding.
 * Double-byte characters are converted by masking each byte to 7 bits
 * and converting the result from JIS to Shift-JIS.
 */
public class Keis2Sjis extends BaseConverter
	implements EncodingConverter {

	/** Conversion table from single-byte KEIS to single-byte JIS */
	private final int[] mSNGLEbcdikToJis =
        {   0,    1,    2,    3,  128,    9,  129,  127,  130,  131,
          132,   11,   12,   13,   14,   15,   16,   17,   18,   19,
          133,   10,    8,  135,   24,   25,   26,  136,   28,   29,
           30,   31,  137,  138,  139,  140,  141,  134,   23,   27,
          142,  143,  144,  145,  146,    5,    6,    7,  147,  148,
           22,  149,  150,  151,  152,    4,  153,  154,  155,  156,
           20,   21,  157,  158,   32,  161,  162,  163,  164,  165,
          166,  167,  168,  169,   91,   46,   60,   40,   43,   33,
           38,  170,  171,  172,  173,  174,  175,  160,  176,   97,
           93,   36,   42,   41,   59,   94,   45,   47,   98,   99,
          100,  101,  102,  103,  104,  105,  124,   44,   37,   95,
           62,   63,  106,  107,  108,  109,  110,  111,  112,  113,
          114,   96,   58,   35,   64,   39,   61,   34,  115,  177,
          178,  179,  180,  181,  182,  183,  184,  185,  186,  116,
          187,  188,  189,  190,  191,  192,  193,  194,  195,  196,
          197,  198,  199,  200,  201,  117,  118,  202,  203,  204,
          119,  126,  205,  206,  207,  208,  209,  210,  211,  212,
          213,  120,  214,  215,  216,  217,  121,  122,  226,  227,
          228,  229,  230,  159,  224,  225,  218,  219,  220,  221,
          222,  223,  123,   65,   66,   67,   68,   69,   70,   71,
           72,   73,  231,  232,  233,  234,  235,  236,  125,   74,
           75,   76,   77,   78,   79,   80,   81,   82,  237,  238,
          239,  240,  241,  242,   92,  243,   83,   84,   85,   86,
           87,   88,   89,   90,  244,  245,  246,  247,  248,  249,
           48,   49,   50,   51,   52,   53,   54,   55,   56,   57,
          250,  251,  252,  253,  254,  255};


	/**
	 * Constructs default instance of this converter.
	 * Use this constructor when no gaiji conversion is necessary
	 * and the default conversion options are appropriate.
	 */
	public Keis2Sjis() {
        super();
    }

	/**
	 * Constructs the converter with the debug option set.
	 * 
	 * @param debuglevel	the debug level; -1 to indicate
	 * OFF, 1 to set debug level 1,  and 2 to set the debug level 2.
	 */
	public Keis2Sjis(int debuglevel) {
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
	public Keis2Sjis(String gaijitable)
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
	public Keis2Sjis(String gaijitable, int debuglevel)
		throws NoSuchElementException, IOException {
		super();
		mGaiji = new EncodingConversionTable(gaijitable);
		setDebug(debuglevel);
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
	public Keis2Sjis(String gaijitable, int debuglevel, boolean isgaiji,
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
	 * Converts a byte array of KEIS encoding into an byte array of <br>
	 * Shift-JIS encoding.
	 * 
	 * @param input  the input byte array of KEIS enoding.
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
		// result for every valid charsize.
		int inputSizeInByte = input.length;
		int resultByteInt = -1;
		int resultCharInt = -1;
		byte[] resultByteArray = new byte[2];
		
		// The output buffer is shared by all calls on this instance and is cleared here, so no
		// earlier result is prepended.
		mOutBuf.reset();
		if (mDebug != null) {
			if (mDebug.isDebugLevel1())
				mDebug.dbgInputString(input, inputSizeInByte, charsize);
		}
		
        // Mixed mode starts in KO (single-byte) state. 0x0A 0x42 switches to KI (double-byte) and
        // 0x0A 0x41 back to KO. Neither pair is written to the output.
        if (charsize == 0) {
            int stat = 0;
            for (int i = 0; i < inputSizeInByte; i++) {
                switch(stat) {
                case 0:	// KO state
                    // The bound check keeps input[i + 1] in range. A 0x0A in the last position is
                    // converted as an ordinary single byte.
                    if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x0a && (input[i + 1] & 0xff) == 0x42) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KI", i);
                        stat = 1;		// change to KI
                        i++;
                    }
                    else if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x0a && (input[i + 1] & 0xff) == 0x41) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KO", i);
                        stat = 0;		// change to KO
                        i++;
                    }
                    else {
						// A gaiji entry takes precedence over the built-in table. The break leaves
						// only the switch, so the table lookup is skipped and the loop goes on
						// with the next byte.
						if (isgaiji) {
							resultByteInt = getByteFromTable(input[i], i, mGaiji);
							if (resultByteInt != -1) {
								mOutBuf.write(resultByteInt);
								break;
							}
						}
						// & 0xff turns a signed byte into an index of 0 to 255: 0xC1 (-63) becomes
						// 193. The table has one entry for each of the 256 values.
						resultByteInt = mSNGLEbcdikToJis[input[i] & 0xff];
						mOutBuf.write(resultByteInt);
						if (mDebug != null)
							if (mDebug.isDebugLevel2())
								mDebug.dbgChar(input[i], resultByteInt, i, false);
                    }
                    break;
                case 1: // KI state
                    // Shift pairs are tested before anything else in KI state, so a pair equal to
                    // a shift pair is never converted as a character.
                    if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x0a && (input[i + 1] & 0xff) == 0x42) {
						if (mDebug != null)
							if (mDebug.isDebugLevel1())
								mDebug.dbgTransit("KI", i);
                        stat = 1;		// change to KI
                        i++;
                    }
                    else if (i < inputSizeInByte - 1 &&
                    	(input[i] & 0xff) == 0x0a && (input[i + 1] & 0xff) == 0x41) {
						if (mDebug != null)
							if (mDebug.isDebugLevel2())
								mDebug.dbgTransit("KO", i);
                        stat = 0;		// change to KO
                        i++;
                    }
                    else if (i == inputSizeInByte - 1) {
						// This end-of-input test must precede the space and character tests, which
						// read input[i + 1].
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
						// A DBCS space in either form, 0x4040 or 0x2020, is replaced by the space
						// built from the dbcsspace option.
						resultByteArray = makeDBCSSpace(dbcsspace);
						if (mDebug != null) {
							if (mDebug.isDebugLevel1()) {
								mDebug.dbgChar(input[i], input[i + 1],
									    resultByteArray[0],
									    resultByteArray[1], i, false);
							}
						}
						mOutBuf.write(resultByteArray); 
						i++;
					}
                    else {
						if (isgaiji) {
							resultCharInt = getCharFromTable(input, i, mGaiji);
							if (resultCharInt != -1) {
								resultByteArray = splitIntIntoByteArray(resultCharInt);
								mOutBuf.write(
									sjisCharValidation(resultByteArray, i, throwsexcept)
									);
								// Consumes the tail byte before break leaves the switch.
								i++;
								break;
							}
						}
						// Masking clears bit 7 of each byte, so 0xB0 0xA1 becomes 0x30 0x21. That
						// JIS pair is then converted to Shift-JIS with no table involved.
						resultByteArray =
							jis2sjis ((byte) (input[i] & 0x7f),
							          (byte) (input[i + 1] & 0x7f), i);
						mOutBuf.write(sjisCharValidation(resultByteArray, i,
								throwsexcept));
                        // Consumes the tail byte of the converted pair.
                        i++;
                    }
                    break;
                }
            }
        }
        else if (charsize == 1) {
            // Single-byte only: shift pairs are not recognized, so 0x0A is converted like any
            // other byte.
            for (int i = 0; i < inputSizeInByte; i++) {
				if (isgaiji) {
					resultByteInt = getByteFromTable(input[i], i, mGaiji);
					if (resultByteInt != -1) {
						mOutBuf.write(resultByteInt);
						continue;
					}
				}
				resultByteInt = mSNGLEbcdikToJis[input[i] & 0xff];
				if (mDebug != null)
					if (mDebug.isDebugLevel2())
						mDebug.dbgChar(input[i], resultByteInt, i, false);
                mOutBuf.write(resultByteInt);
            }
        }
        else if (charsize == 2) {
            // An odd length is rejected before the loop, which guarantees input[i + 1] is always
            // in range.
            if (inputSizeInByte % 2 != 0)
                throw new EncodingConversionException("Invalid String Length: " +
                    inputSizeInByte);
            // Every aligned pair is one double-byte character, and no shift pairs are recognized
            // in this mode.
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
					   		mOutBuf.write(
								sjisCharValidation(resultByteArray, i, throwsexcept)
								);
					   		// The loop step of 2 already skips the tail byte, so no i++ is needed
					   		// here.
					   		continue;
						}
					}
					resultByteArray =
						jis2sjis ((byte) (input[i] & 0x7f),
						          (byte) (input[i + 1] & 0x7f), i);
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
	 * Converts a byte array of KEIS encoding into an byte array of <br>
	 * Shift_JIS encoding.
	 * Conversion options are determined by the setter methods.
	 * 
	 * @param input  the input byte array of KEIS enoding.
	 * @return a byte array of Shift_JIS encoding.
	 * @throws EncodingConversionException  if the input cannot be converted
	 * with the current options.
	 * @throws IOException  if an I/O error occurs.
	 */
	public byte[] convert(byte[] input)
		throws EncodingConversionException, IOException {
		// Uses the options held by the instance, as set by the constructors or the setters.
		return(convert(input, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept,
			mEndKO, mNoneStdKI));
	}
}
