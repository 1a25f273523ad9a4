package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

/** Converts EBCDIC character data to PC code using a single byte
 * table and a double byte conversion table, with an optional
 * gaiji table checked first.
 */

public class Ebcdic2Pc extends BaseConverter implements EncodingConverter {
			
	// Internal Members
	private int[] mSNGLEbcidicToPc = new int[256];
	/**
	 * Null when no double byte table name was given, and any double byte lookup then throws.
	 */
	private EncodingConversionTable mDBLEbcdicToPcTable = null;
	/** True with the Japanese double byte table, whose gaiji results are checked as SJIS. */
	private boolean mJPConversion = false;

	/** Create a converter from the given tables.
	 *   @param  double byte table name
	 *   @param  single byte table name
	 */
	public Ebcdic2Pc(String dbytetable, String sbytetable) 
		throws NoSuchElementException, IOException
	{
		// Set up conversion tables
		setupMainTable(dbytetable, sbytetable);
	}
	
	/** Create a converter from the given tables with a debug level.
	 *   @param  debug level
	 *   @param  double byte table name
	 *   @param  single byte table name
	 */
	public Ebcdic2Pc(int debuglevel, String dbytetable, String sbytetable) 
		throws NoSuchElementException, IOException
	{

		// Set up conversion tables
		setupMainTable(dbytetable, sbytetable);
		
		// Set Debug Level
		setDebug(debuglevel);

	}
	
	/** Create a converter from the given tables and a gaiji table.
	 *   @param  gaiji table name
	 *   @param  double byte table name
	 *   @param  single byte table name
	 */
	public Ebcdic2Pc(String gaijitable, String dbytetable, String sbytetable) 
		throws NoSuchElementException, IOException
	{
		// Set up conversion tables
		setupMainTable(dbytetable, sbytetable);
		
		// Construct Lookup Table by reading the gaiji file
		this.mGaiji = new EncodingConversionTable(gaijitable);
	}

	/** Create a converter from the given tables, a gaiji table and a debug level.
	 *   @param  gaiji table name
	 *   @param  debug level
	 *   @param  double byte table name
	 *   @param  single byte table name
	 */
	public Ebcdic2Pc(String gaijitable, int debuglevel, String dbytetable, String sbytetable) 
		throws NoSuchElementException, IOException
	{

		// Set up conversion tables
		setupMainTable(dbytetable, sbytetable);

		// Construct Lookup Table by reading the gaiji file
		this.mGaiji = new EncodingConversionTable(gaijitable);

		// Set Debug Level
		setDebug(debuglevel);

	}

	/** Create a converter with the given tables and default conversion options.
	 *   @param  gaiji table name
	 *   @param  debug level
	 *   @param  double byte table name
	 *   @param  single byte table name
	 */
	public Ebcdic2Pc(String gaijitable, int debuglevel, boolean isgaiji, int charsize, boolean dbcsspace, boolean throwsexcept, 
			boolean endsko, boolean nonestdki, String dbytetable, String sbytetable)
		throws NoSuchElementException, IOException
	{

		// Set up conversion tables
		setupMainTable(dbytetable, sbytetable);

		// Construct Lookup Table by reading the gaiji file
		this.mGaiji = new EncodingConversionTable(gaijitable);

		// Set Debug Level
		setDebug(debuglevel);

		// Set Gaiji On/Off
		this.mIsGaiji = isgaiji;

		//Set Character Size
		this.mCharSize =charsize;

		// Set Space mode to DBCS / SBCS
		this.mDBCSspace = dbcsspace;

		// Throw Exception mode
		this.mThrowsExcept = throwsexcept;

		// End with KO mode
		this.mEndKO = endsko;

		// Mode None-Standard KI
		this.mNoneStdKI = nonestdki;

	}

	/**
	 * Each table name is looked up first as a class resource, relative to the runtime class's
	 * package unless it starts with '/'. If not found, the name is passed to
	 * EncodingConversionTable as is.
	 */
	private void setupMainTable(String dbytetable, String sbytetable)
		throws NumberFormatException, NoSuchElementException, IOException
	{
		int i;
		
		mJPConversion = Ebcdicj2Sjis.getTablename().equalsIgnoreCase(dbytetable);
		if (dbytetable != null) {
			// Construct Lookup Table for DBCS EBCDIC into PC, from a resource or else a file
			InputStream isd = this.getClass().getResourceAsStream(dbytetable);
			if (isd == null) {
				this.mDBLEbcdicToPcTable = new EncodingConversionTable(dbytetable);
			} else {
				this.mDBLEbcdicToPcTable = new EncodingConversionTable(isd);
				if (isd != null) isd.close();
			}
		}

		// Construct Lookup Table for SBCS EBCDIC into PC
		if (sbytetable == null) {
			// With no single byte table, every byte converts to '?' with no error.
			for (i=0; i<256; i++) {
				mSNGLEbcidicToPc[i] = 0x3F; // Default to Question Mark
			}
			return;
		}
		
		InputStream iss = this.getClass().getResourceAsStream(sbytetable);
		if (iss == null) {
			// A name not found as a resource gets the same all-'?' table. Unlike the double byte
			// table, there is no fallback to a file.
			for (i=0; i<256; i++) {
				mSNGLEbcidicToPc[i] = 0x3F; // Default to Question Mark
			}
			return; // we are Done.
		}

		for (i=0; i<256; i++) {
			// Exactly 256 bytes are read, one per EBCDIC code. If the stream ends early, read()
			// returns -1, which masks to 0xFF for every remaining entry.
			mSNGLEbcidicToPc[i] = (iss.read() & 0xFF);
		}
		iss.close();

	}

	/** Convert binary data from EBCDIC to PC text codes
	 *   @param   EBCDIC format input bytes
	 *   @param   gaiji table switch
	 *   @param   character size (0 = mixed SO/SI, 1 = single byte, 2 = double byte)
	 *   @param   DBCS space switch
	 *   @param   exception switch
	 *   @param   end with KO switch
	 *   @param   none-standard KI switch
	 *   @return   PC converted output bytes
	 *   @exception   EncodingConversionException on invalid input
	 */
	public byte[] convert(byte[] input, boolean isgaiji, int charsize, boolean dbcsspace, 
			boolean throwsexcept, boolean endsko, boolean nonestdki)  
		throws EncodingConversionException, IOException
	{
		byte[] resultByteArray;
		int resultByteInt;
		int resultCharInt;
		
		int i, inputSizeInByte, stat;
		
		inputSizeInByte = input.length;
		resultByteArray = new byte[2];

		// Output of the previous call is discarded here. The returned array is a copy, so it stays
		// valid after the next call.
		mOutBuf.reset();
		
		if (mDebug != null && mDebug.isDebugLevel1()) {
			mDebug.dbgInputString(input, inputSizeInByte, charsize);
		};

		if (charsize == 0) {
			// Mixed Mode
			stat = 0;
			// State 0 reads single bytes and state 1 reads lead/tail pairs. Every call starts in
			// state 0, so shift state never carries across calls.
			for (i=0; i<inputSizeInByte; i++) {
				switch (stat) {
					case 0:
						// SO and SI only change state and are not written. Repeated shifts are
						// harmless.
						if ( (input[i] & 0xFF) == EBCDIC_SO ) {
							if (mDebug != null && mDebug.isDebugLevel1()) {
								mDebug.dbgTransit("SO", i);
							}
							stat = 1;
							continue; // go check next byte
						}
						if ( (input[i] & 0xFF) == EBCDIC_SI ) {
							if (mDebug != null && mDebug.isDebugLevel1()) {
								mDebug.dbgTransit("SI", i);
							}
							stat = 0;
							continue; // go check next byte
						}
						// The gaiji table takes priority over the main table, and only the low 8
						// bits of its result are written.
						if (isgaiji) {
							// Check for gaiji 1-1
							resultByteInt = getByteFromTable(input[i], i, mGaiji);
							if (resultByteInt != NO_ENTRY) {
								mOutBuf.write(resultByteInt);
								continue;
							}
						}
						// Try Map Table
						resultByteInt = mSNGLEbcidicToPc[input[i] & 0xFF];
						if (mDebug != null && mDebug.isDebugLevel2()) {
							mDebug.dbgChar(input[i], resultByteInt, i, false);
						}
						mOutBuf.write(resultByteInt);

						break;
					
					case 1:
						// Shifts are tested only where a lead byte is expected. A tail byte equal
						// to 0x0E or 0x0F is consumed with its lead.
						if ( (input[i] & 0xFF) == EBCDIC_SO ) {
							if (mDebug != null && mDebug.isDebugLevel1()) {
								mDebug.dbgTransit("SO", i);
							}
							stat = 1;
							continue; // go check next byte
						}
						if ( (input[i] & 0xFF) == EBCDIC_SI ) {
							if (mDebug != null && mDebug.isDebugLevel2()) {
								mDebug.dbgTransit("SI", i);
							}
							stat = 0;
							continue; // go check next byte
						}
						// A trailing lead byte with no tail becomes a single '?' when exceptions
						// are off.
						if (i == inputSizeInByte - 1) {
							if (throwsexcept) {
								throw new EncodingConversionException("Missing the Tail Byte in the last character: "
										 + "Lead Byte = " + hexPrint(input[i] & 0xFF));
							} else {
								mOutBuf.write(INVALID_CHAR);
								continue;
							}
						}
						if (isgaiji) {
							// First, check if gaiji table has any entry
							resultCharInt = getCharFromTable(input, i, mGaiji);
							// Japanese gaiji results are checked as SJIS before writing; main table
							// results are not. i += 1 plus the loop increment consumes both bytes.
							if (resultCharInt != NO_ENTRY) {
								resultByteArray = splitIntIntoByteArray(resultCharInt);
								mOutBuf.write(mJPConversion ? sjisCharValidation(resultByteArray, i, throwsexcept) : resultByteArray);
								i += 1;
								continue;
							}
						}
						resultCharInt = getCharFromTable(input, i, mDBLEbcdicToPcTable);
						if (resultCharInt != NO_ENTRY) {
							resultByteArray = splitIntIntoByteArray(resultCharInt);
							mOutBuf.write(resultByteArray);
							i += 1;
						} else {
							// Without the switch, an unmapped pair becomes two '?', keeping one
							// output byte per input byte.
							if (throwsexcept) {
								throw new EncodingConversionException("Invalid character: "
										+ "Lead Byte = " + hexPrint(input[i] & 0xFF)
										+ " Tail Byte = " + hexPrint(input[i+1] & 0xFF));
							} else {
								mOutBuf.write(INVALID_CHAR);
								mOutBuf.write(INVALID_CHAR);
								i++;
							}
						}

						break;
					
				}
				
			}
		} else if (charsize == 1) {
			// EB PROC EBCDIC CHAR TO PC CHAR OR BYTES
			for (i=0; i<inputSizeInByte; i++) {
				if (isgaiji) {
					// Check for gaiji 1-1
					resultByteInt = getByteFromTable(input[i], i, mGaiji);
					if (resultByteInt != NO_ENTRY) {
						mOutBuf.write(resultByteInt);
						continue;
					}
				}
				// Try Map Table
				resultByteInt = mSNGLEbcidicToPc[input[i] & 0xFF];
				if (mDebug != null && mDebug.isDebugLevel2()) {
					mDebug.dbgChar(input[i], resultByteInt, i, false);
				}
				mOutBuf.write(resultByteInt);
			}
		} else if (charsize == 2) {
			// EB PROC EBCDIC CHAR TO PC CHAR OR BYTES
			if ((inputSizeInByte % 2) != 0) {
				// An odd length always throws, whatever throwsexcept says, and nothing is written.
				throw new EncodingConversionException("Invalid String Length: "
						+ inputSizeInByte);
			}
			// Every step takes a whole pair, so shift bytes are not recognised in this mode.
			for (i=0; i<inputSizeInByte; i+=2) {
				if (isgaiji) {
					// First, check if gaiji table has any entry
					resultCharInt = getCharFromTable(input, i, mGaiji);
					if (resultCharInt != NO_ENTRY) {
						resultByteArray = splitIntIntoByteArray(resultCharInt);
						mOutBuf.write(mJPConversion ? sjisCharValidation(resultByteArray, i, throwsexcept) : resultByteArray);
						continue;
					}
				}

				resultCharInt = getCharFromTable(input, i, mDBLEbcdicToPcTable);
				if (resultCharInt != NO_ENTRY) {
					resultByteArray = splitIntIntoByteArray(resultCharInt);
					mOutBuf.write(resultByteArray);
				} else {
					if (throwsexcept) {
						throw new EncodingConversionException("Invalid character: "
								+ "Lead Byte = " + hexPrint(input[i] & 0xFF)
								+ " Tail Byte = " + hexPrint(input[i+1] & 0xFF));
					} else {
						mOutBuf.write(INVALID_CHAR);
						mOutBuf.write(INVALID_CHAR);
					}
				}

			}

		} else {

			// Only sizes 0, 1 and 2 are accepted. Any other size throws even with exceptions
			// switched off.
			throw new EncodingConversionException("Invalid Character Size: "
					+ charsize);
		}

		return mOutBuf.toByteArray();
	}

	public byte[] convert(byte[] input) 
		throws EncodingConversionException, IOException
	{
		// This uses the options stored by the full constructor. The shorter constructors leave
		// them false and 0: mixed mode, no gaiji table, and '?' for bad input.
		return this.convert(input, this.mIsGaiji, this.mCharSize, this.mDBCSspace, 
				this.mThrowsExcept, this.mEndKO, this.mNoneStdKI);
	}

}
