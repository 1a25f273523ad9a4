package com.cyvonor.util.encodingconverter;

import java.io.ByteArrayOutputStream;

/**
 * Shared helpers and state for the converters. Each instance owns one output buffer and at most
 * one debug helper, so all convert calls on the same instance share them.
 */
class BaseConverter {
	// ----------------------------------------------------------------------------
	// Constant Definition
	// ----------------------------------------------------------------------------

	// JIPSE Toggle Escape Sequence
	protected final int JIPSE_KI1 = 0x3F;
	protected final int JIPSE_KI2 = 0x75;
	protected final int JIPSE_KO1 = 0x3F;
	protected final int JIPSE_KO2 = 0x76;

	// KEIS Toggle Escape Sequence
	protected final int KEIS_KI1 = 0x0A;
	protected final int KEIS_KI2 = 0x42;
	protected final int KEIS_KO1 = 0x0A;
	protected final int KEIS_KO2 = 0x41;

	// JEF Toggle Escape Sequence
	protected final int JEF_KI1 = 0x28;
	protected final int JEF_KI2 = 0x38;
	protected final int JEF_KO = 0x29;

	/**
	 * In Ebcdic2Pc mixed mode, SO (0x0E) switches to reading double byte pairs and SI (0x0F)
	 * switches back to single bytes. Neither byte is copied to the output.
	 */
	protected final int EBCDIC_SI = 0x0F;
	protected final int EBCDIC_SO = 0x0E;
	protected final int LEADBYTE = 0;
	/**
	 * LEADBYTE and TAILBYTE are offsets within a two byte character. This applies to arrays built
	 * here and to a position in the input.
	 */
	protected final int TAILBYTE = 1;
	protected final int MULTI_BYTE_SIZE = 2;
	/**
	 * Table lookups return NO_ENTRY when a code has no mapping. Callers test for it before
	 * splitting the value, because -1 would split into 0xFF 0xFF.
	 */
	protected final int NO_ENTRY = -1;
	/**
	 * ASCII '?' is written once per unconvertible byte, so a bad pair becomes two of them and
	 * output width is kept.
	 */
	protected final byte INVALID_CHAR = 0x3F;

	// ----------------------------------------------------------------------------
	// Member Variables
	// ----------------------------------------------------------------------------
	protected EncodingConverterDebug mDebug = null;
	/**
	 * Null unless a gaiji table was loaded. A gaiji lookup while it is null throws
	 * EncodingConversionException.
	 */
	protected EncodingConversionTable mGaiji = null;
	/**
	 * Reused by every convert call on this instance, and each call resets it first.
	 */
	protected ByteArrayOutputStream mOutBuf = null;
	protected boolean mIsGaiji = false;
	/**
	 * Used as the default by the one-argument convert. Left at zero it selects mixed SO/SI mode.
	 */
	protected int mCharSize = 0;
	protected boolean mDBCSspace = false;
	protected boolean mThrowsExcept = false;
	protected boolean mEndKO = false;
	protected boolean mNoneStdKI = false;

	// Constructor
	protected BaseConverter() {
		mOutBuf = new ByteArrayOutputStream();
	}

	// ----------------------------------------------------------------------------
	// Sub-Method Definition
	// ----------------------------------------------------------------------------

	/** Set the debug level, creating the debug helper if needed.
	 *  @param Debug Level value
	 */
	protected final void setDebug(int debuglevel) {
		// A second call keeps the same helper and only changes its level. While mDebug is null,
		// all debug output is skipped.
		if (mDebug == null) {
			mDebug = new EncodingConverterDebug(debuglevel);
		} else {
			mDebug.setDebugLevel(debuglevel);
		}
	}
	
	/** Convert a 2 byte JIS character into SJIS.
	 *  @param Input JIS X 0208 Lead Byte
	 *  @param Input JIS X 0208 Tail Byte
	 *  @param Input Current Byte Position 
	 *  @return SJIS byte array
	 *  @exception EncodingConversionException
	 */
	protected final byte[] jis2sjis(byte inputleadbyte, byte inputtailbyte, int position)
		throws EncodingConversionException {
		
		int inputLeadByte = inputleadbyte & 0xFF;
		int inputTailByte = inputtailbyte & 0xFF;
		byte[] resultArray = new byte[2];

		// if the value is in HANKAKU space and beyond, add 0x80
		if (inputLeadByte >= 0x5F) {
			// Lead bytes from 0x5F up are moved past the SJIS single byte range. For example, 0x60
			// maps to lead 0xE0 instead of 0xA0.
			inputLeadByte += 0x80;
		}
		
		// SJIS conversion
		if ((inputLeadByte % 2) == 0) {
			// Even lead 0x30 with tail 0x21 gives 0x88 0x9F. Odd lead 0x31 with tail 0x21 gives
			// 0x89 0x40.
			resultArray[0] = (byte)(((inputLeadByte - 0x30) / 2) + 0x88);
			resultArray[1] = (byte)(inputTailByte + 0x7E);
		} else {
			if (inputTailByte >= 0x60) {
				// This step skips 0x7F, which isSJISDBTB rejects as a tail: tail 0x60 gives 0x80,
				// not 0x7F.
				inputTailByte++;
			}
			resultArray[0] = (byte)(((inputLeadByte - 0x31) / 2) + 0x89);
			resultArray[1] = (byte)(inputTailByte + 0x1F);
		}

		if (mDebug != null && mDebug.isDebugLevel2()) {
			// The debug call receives the adjusted lead and tail with the high bit set, not the
			// original arguments.
			mDebug.dbgChar((byte)(inputLeadByte | 0x80), (byte)(inputTailByte | 0x80), 
					resultArray[0], resultArray[1], position, false);
		}
	
		return resultArray;
	}

	/** Convert a 2 byte SJIS character into EUC.
	 *  @param Input SJIS Lead Byte to be validated
	 *  @param Input SJIS Tail Byte to be validated
	 *  @param Input Current Byte Position 
	 *  @param Exception switch
	 *  @return EUC byte array
	 *  @exception EncodingConversionException
	 */
	protected final byte[] sjis2euc(byte inputleadbyte, byte inputtailbyte, int position, boolean throwsexcept)
		throws EncodingConversionException {

		int inputLeadByte = inputleadbyte & 0xFF;
		int inputTailByte = inputtailbyte & 0xFF;
		byte[] resultArray = new byte[2];

		// When throwsexcept is false, an invalid pair yields two INVALID_CHAR bytes and no debug
		// output.
		if (!isValidSJISChar(inputleadbyte, inputtailbyte)) {
			if (throwsexcept) {
				throw new EncodingConversionException("Invalid Character in SJIS: "
						+ " SJIS Output = " + hexPrint(inputLeadByte & 0xFF)
						+ "," + hexPrint(inputTailByte & 0xFF)
						+ " at [" + hexPrint(position) + "]");
			} else {
				resultArray[0] = INVALID_CHAR;
				resultArray[1] = INVALID_CHAR;
			}
		} else {
			// EUC conversion
			if (inputTailByte >= 0x9F) {
				// SJIS 0x88 0x9F gives 0xB0 0xA1, and 0x89 0x40 takes the other branch and gives
				// 0xB1 0xA1. Addition binds tighter than |, so the high bit is set on the sum.
				resultArray[0] = (byte)(((inputLeadByte - 0x88) * 2) + 0xB0 | 0x80);
				resultArray[1] = (byte)(inputTailByte + 2 | 0x80);
			} else {
				if (inputTailByte >= 0x7F) {
					// This closes the gap at 0x7F in SJIS tails: 0x80 is treated as 0x7F and gives
					// 0xE0.
					inputTailByte--;
				}
				resultArray[0] = (byte)(((inputLeadByte - 0x89) * 2) + 0xB1 | 0x80);
				resultArray[1] = (byte)(inputTailByte + 0x61 | 0x80);
			}

			if (mDebug != null && mDebug.isDebugLevel2()) {
				mDebug.dbgChar((byte)inputLeadByte, (byte)inputTailByte,
						resultArray[0], resultArray[1], position, false);
			}
		}
	
		return resultArray;
	}

	/** Get Code Point from given Table by matching the source byte.
	 *  @param Input Byte to be converted
	 *  @param Input Current Byte Position 
	 *  @param Conversion Table
	 *  @return Converted Character
	 *  @exception EncodingConversionException
	 */
	protected final int getByteFromTable(byte inputbyte, int position, EncodingConversionTable conversiontable)
			throws EncodingConversionException {
		// A missing table always throws, even when the caller's exception switch is off.
		if (conversiontable == null) {
			throw new EncodingConversionException("No Conversion Table Class found.");
		}
		int resultByteInt = conversiontable.convertByte(inputbyte);
		if (mDebug != null && mDebug.isDebugLevel1()) {
			mDebug.dbgChar(inputbyte, resultByteInt, position, true);
		}

		return resultByteInt;
	}

	/** Get Code Point from given Table by matching the source character.
	 *  @param Input Bytes to be converted
	 *  @param Input current position
	 *  @param Conversion Table
	 *  @return Converted Character
	 *  @exception EncodingConversionException
	 */
	protected final int getCharFromTable(byte[] input, int position,
			EncodingConversionTable conversiontable) throws EncodingConversionException {

		if (conversiontable == null) {
			throw new EncodingConversionException("No Conversion Table Class found.");
		}
		// position + 1 must lie inside input; convert ensures this before calling.
		int resultCharInt = conversiontable.convertChar(input[position + LEADBYTE], input[position + TAILBYTE]);
		// Only a successful lookup is logged. NO_ENTRY is returned unchanged.
		if (resultCharInt != NO_ENTRY) {
			if (mDebug != null && mDebug.isDebugLevel1()) {
				mDebug.dbgChar(input[position + LEADBYTE], input[position + TAILBYTE], resultCharInt, position, true);
			}
		}

		return resultCharInt;
	}

	/** Split integer value to the two byte values.
	 *  @param Input integer value
	 *  @return 2 byte array
	 */
	protected final byte[] splitIntIntoByteArray(int srccharint) {

		byte[] resultByteArray = new byte[2];

		// Only the low 16 bits are kept: 0x889F gives {0x88, 0x9F}.
		resultByteArray[LEADBYTE] = (byte)((srccharint & 0xFF00) >> 8);
		resultByteArray[TAILBYTE] = (byte)(srccharint & 0x00FF);
		
		return resultByteArray;
	}

	/** Validate SJIS Output
	 *  @param Input SJIS byte array to be validated
	 *  @param Current byte position
	 *  @param Exception switch
	 *  @return 2 byte SJIS Validated Character 
	 *  @exception EncodingConversionException
	 */
	protected final byte[] sjisCharValidation(byte[] sjischar, int position, boolean throwsexcept)
			throws EncodingConversionException {

		byte[] resultByteArray = new byte[2];
		
		// A valid pair has lead 0x81-0x9F or 0xE0-0xFC, and tail 0x40-0xFC except 0x7F.
		if (!isValidSJISChar(sjischar[0], sjischar[1])) {
			if (throwsexcept) {
				throw new EncodingConversionException("Invalid Character in SJIS: "
						+ " SJIS Output = " + hexPrint(sjischar[LEADBYTE] & 0xFF)
						+ "," + hexPrint(sjischar[TAILBYTE] & 0xFF)
						+ " at [" + hexPrint(position) + "]");
			} else {
				resultByteArray[LEADBYTE] = INVALID_CHAR;
				resultByteArray[TAILBYTE] = INVALID_CHAR;
				return resultByteArray;
			}
			
		}
		// On success the caller's own array is returned, not a copy.
		return sjischar;

	}

	/** Validate 2 byte value of SJIS Output
	 *  @param Input SJIS Lead Byte to be validated
	 *  @param Input SJIS Tail Byte to be validated
	 *  @return true if the char is valid
	 */
	private boolean isValidSJISChar(byte leadbyte, byte tailbyte) {
		if (isSJISDBLB(leadbyte & 0x00FF) && isSJISDBTB(tailbyte & 0x00FF)) {
			return true;
		}
		return false;
	}

	/** Makes DBCB Space or SBCS Space according to parameter.
	 *  @param Boolean to be made DBCS Space or SBCS Space
	 *  @return 2 byte Space Char
	 */
	protected final byte[] makeDBCSSpace(boolean dbcsspace) {

		byte[] resultByteArray = new byte[2];

		// Both results are two bytes, so the mode never changes output length. 0x81 0x40 is the
		// SJIS double byte space.
		if (dbcsspace) {
			// DBCS space
			resultByteArray[LEADBYTE] = (byte)0x81;
			resultByteArray[TAILBYTE] = (byte)0x40;
		} else {
			// SBCS space
			resultByteArray[LEADBYTE] = 0x20;
			resultByteArray[TAILBYTE] = 0x20;
		}
		
		return resultByteArray;
	}

	/** Is DoubleByte for KS5601 Lead Byte
	 *  @param Char Code of 1 byte
	 *  @return boolean
	 */
	protected final boolean isKRDBLB(int c) {
		// There is no upper bound: any value from 0x81 up, including ints above 0xFF, counts as a
		// lead byte, so pass masked bytes.
		return ((c >= 0x0081)) ? true : false;
	}

	/** Is Valid SJIS DoubleByte Lead Byte
	 *  @param Char Code of 1 byte
	 *  @return boolean
	 */
	protected final boolean isSJISDBLB(int c) {
		return ((c >= 0x0081) && (c <= 0x009F)) ||
			((c >= 0x00E0) && (c <= 0x00FC)) ? true : false;
	}

	/** Is Valid SJIS DoubleByte Tail Byte
	 *  @param Char Code of 1 byte
	 *  @return boolean
	 */
	protected final boolean isSJISDBTB(int c) {
		return ((c >= 0x0040) && (c <= 0x00FC)) && (c != 0x00007F) ? true : false;
	}

	/** Is ASCII (<= 0x7F)
	 *  @param Char Code of 1 byte
	 *  @return boolean
	 */
	protected final boolean isASCII(int c) {
		// Negative ints also pass, so mask a byte with 0xFF first.
		return (c <= 0x7F) ? true : false;
	}

	/** Is HANKAKU (0xA0 - 0xDF)
	 *  @param Char Code of 1 byte
	 *  @return boolean
	 */
	protected final boolean isHANKAKU(int c) {
		return (c >= 0xA0) && (c <= 0xDF) ? true : false;
	}

	/** To Integer value in Hex format eg.) 0x00
	 *  @param Integer value
	 *  @return String representing Hex
	 */
	public static String hexPrint(int i) {
		// Values 0-15 are padded to two digits: 10 gives "0x0A" and 255 gives "0xFF". Callers mask
		// bytes with 0xFF so the sign is not printed as eight hex digits.
		if (i < 16) {
			return "0x0" + Integer.toHexString(i).toUpperCase();
		} else {
			return "0x" + Integer.toHexString(i).toUpperCase();
		}
	}

	/** To Integer value in Hex format for multi-byte characters.
	 *  e.g.) 0x00 0x00
	 *  @param byte array
	 *  @return String representing Hex
	 */
	public static String hexPrint(byte[] b) {
		StringBuffer s = new StringBuffer();
		int i;
		int length = b.length;
		// Each byte gets a leading space: {0x88, 0x9F} gives " 0x88 0x9F". An empty array gives
		// "".
		for (int n = 0; n < length; n++) {
			i = (int)b[n] & 0xff;
			s.append(" " + hexPrint(i));
		}
		return s.toString();
	}
}
