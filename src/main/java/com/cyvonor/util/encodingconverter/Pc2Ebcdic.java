package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * ASCII-EBCDIC変換クラス.
 *
 */
public class Pc2Ebcdic extends BaseConverter implements EncodingConverter {

    /** PC Single Byte Character to EBCDIC */
    private int[] mSNGLPcToEbcidic = new int[256];
    /** PC Double Byte Character to EBCDIC */
    private EncodingConversionTable mDBLPcToEbcdicTable = null;
	/** 日本変換用フラグ */
    private boolean mJPConversion = false;

    /**
     * Constructor.
     *
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Pc2Ebcdic(String dbytetable, String sbytetable) throws NoSuchElementException, IOException {
    	// The Japanese rules depend only on whether the double-byte table name equals the
    	// Sjis2Ebcdicj table name, ignoring case. Any other table gets the Korean lead-byte rules.
    	mJPConversion = isJPConversion(dbytetable);
        setupMainTable(dbytetable, sbytetable);
    }
    /**
     * Constructor.
     *
     * @param debuglevel debug level.
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Pc2Ebcdic(int debuglevel, String dbytetable, String sbytetable) throws NoSuchElementException, IOException {
    	mJPConversion = isJPConversion(dbytetable);
        setupMainTable(dbytetable, sbytetable);
        setDebug(debuglevel);
    }
    /**
     * Constructor.
     *
     * @param gaijitable Gaiji Table name.
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Pc2Ebcdic(String gaijitable, String dbytetable, String sbytetable) throws NoSuchElementException, IOException {
    	mJPConversion = isJPConversion(dbytetable);
        setupMainTable(dbytetable, sbytetable);
        // mGaiji is only set by the constructors that take a Gaiji table; the others leave it
        // unset, so isgaiji should not be true with them.
        mGaiji = new EncodingConversionTable(gaijitable);
    }
    /**
     * Constructor.
     *
     * @param gaijitable Gaiji Table name.
     * @param debuglevel debug level.
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Pc2Ebcdic(String gaijitable, int debuglevel, String dbytetable, String sbytetable) throws NoSuchElementException, IOException {
    	mJPConversion = isJPConversion(dbytetable);
        setupMainTable(dbytetable, sbytetable);
        mGaiji = new EncodingConversionTable(gaijitable);
        setDebug(debuglevel);
    }
    /**
     * Constructor.
     *
     * @param gaijitable Gaiji Table name.
     * @param debuglevel debug level.
     * @param isgaiji true: Gaiji conversion, false: no conversion.
     * @param charsize the byte size of the I/O character 1-2byte (0:Shift JIS, 1:PC SB, 2:PC DB).
     * @param dbcsspace DBCS space option; not used by this conversion.
     * @param throwsexcept true: Exception occurs, false: No Exception occurs.
     * @param endsko true: 0x0f(SI) is added at the end of a double byte string.
     * @param nonestdki Non standard KI option; not used by this conversion.
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Pc2Ebcdic(String gaijitable, int debuglevel, boolean isgaiji, int charsize, boolean dbcsspace, boolean throwsexcept, boolean endsko, boolean nonestdki, String dbytetable, String sbytetable) throws NoSuchElementException, IOException {
    	mJPConversion = isJPConversion(dbytetable);
        setupMainTable(dbytetable, sbytetable);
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
     * Table Initialization
     * @param dbytetable Double Byte Table name.
     * @param sbytetable Single Byte Table name.
     * @throws NumberFormatException
     * @throws NoSuchElementException
     * @throws IOException
     */
    private void setupMainTable(String dbytetable, String sbytetable) throws NumberFormatException, NoSuchElementException, IOException {
        if(dbytetable != null) {
        	// A table is looked up first as a class resource; if none exists, the name is passed
        	// to EncodingConversionTable as given.
        	InputStream isd = this.getClass().getResourceAsStream(dbytetable);
        	if(isd == null) {
        		mDBLPcToEbcdicTable = new EncodingConversionTable(dbytetable);
        	} else {
                mDBLPcToEbcdicTable = new EncodingConversionTable(isd);
        	    if(isd != null) isd.close();
        	}
        }
        
        // With no single-byte table, every byte converts to 0x3f.
        if(sbytetable == null) {
            for(int i = 0; i < 256; i++) {
                mSNGLPcToEbcidic[i] = 0x3f;
            }
        } else {
        	InputStream iss = this.getClass().getResourceAsStream(sbytetable);
        	if(iss == null) {
                for(int i = 0; i < 256; i++) {
                    mSNGLPcToEbcidic[i] = 0x3f;
                }
        	} else {
        		// The resource must hold 256 bytes, one EBCDIC value for each PC byte value in
        		// order. A shorter stream makes read return -1, and -1 masked with 0xff stores
        		// 0xff.
        		for(int i = 0; i < 256; i++) {
                    mSNGLPcToEbcidic[i] = iss.read() & 0xff;
                }
        		iss.close();
        	}
        }
    }
    /**
     * Conversion to EBCDIC.
     *
     * @param input PC input stream.
	 * @param isgaiji true: Gaiji conversion, false: no conversion.
	 * @param charsize the byte size of the I/O character 1-2byte (0:Shift JIS, 1:PC SB, 2:PC DB).
     * @param dbcsspace DBCS space option; not used by this conversion.
     * @param throwsexcept true: Exception occurs, false: No Exception occurs.
     * @param endsko true: 0x0f(SI) is added at the end of a double byte string.
     * @param nonestdki Non standard KI option; not used by this conversion.
     * @return EBCDIC output stream.
     * @throws EncodingConversionException
     * @throws IOException
     */
    public byte[] convert(byte[] input, boolean isgaiji, int charsize, boolean dbcsspace, boolean throwsexcept, boolean endsko, boolean nonestdki) throws EncodingConversionException, IOException {
        int inputSizeInByte = input.length;
        int stat = 0;
        byte[] resultByteArray = new byte[2];
        int resultByteInt;
        int resultCharInt;

        // mOutBuf is shared instance state that is reset on every call, so an instance must not
        // run two conversions at once.
        mOutBuf.reset();

        if(mDebug != null && mDebug.isDebugLevel1()) mDebug.dbgInputString(input, inputSizeInByte, charsize);
        // In mixed mode stat 0 means single-byte state and stat 1 means double-byte state; the
        // loop starts in single-byte state, so an empty input gives empty output with no SO or SI.
        if(charsize == 0) {
            for(int i = 0; i < inputSizeInByte; i++) {
                switch(stat) {
                case 0:
                	//SO
                    if((mJPConversion && isSJISDBLB(input[i] & 0xff)) 
                    	|| (!mJPConversion && isKRDBLB(input[i] & 0xff))) {
                        if(mDebug != null && mDebug.isDebugLevel1()) mDebug.dbgTransit("SO", i);
                        mOutBuf.write((byte)0x0e);
                        stat = 1;
                        // Stepping i back makes the next pass reread this same lead byte in
                        // double-byte state, so the SO is written once and the byte is then
                        // converted as a pair.
                        i--;
                    } else {
                        if(isgaiji) {
                            // With Gaiji conversion on, the Gaiji table is checked first and takes
                            // priority over the main table; -1 means no entry, and the main table
                            // is used instead.
                            resultByteInt = getByteFromTable(input[i], i, mGaiji);
                            if(resultByteInt != -1) {
                                mOutBuf.write(resultByteInt);
                                break;
                            }
                        }
                        // Masking with 0xff turns a negative Java byte into an index from 0 to
                        // 255.
                        resultByteInt = mSNGLPcToEbcidic[input[i] & 0xff];
                        if(mDebug != null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i], resultByteInt, i, false);
                        mOutBuf.write(resultByteInt);
                    }
                    break;
                case 1:
                    if(isASCII(input[i] & 0xff)
                    	|| (mJPConversion && isHANKAKU(input[i] & 0xff))) {
                        if(mDebug != null && mDebug.isDebugLevel1()) mDebug.dbgTransit("SI", i);
                        mOutBuf.write((byte)0x0f);
                        stat = 0;
                        // Stepping i back hands this byte to single-byte state after the SI, so no
                        // byte is dropped at a shift change.
                        i--;
                    } else {
                        // A lead byte in the last position has no tail byte; without this check
                        // the table lookup would read one past the end of the input.
                        if(i == inputSizeInByte - 1) {
                            if(throwsexcept) {
                                throw new EncodingConversionException("Missing the Tail Byte in the last character: Lead Byte = " + hexPrint(input[i] & 0xff));
                            } else {
                                mOutBuf.write(0x3f);
                                break;
                            }
                        }
                        if(isgaiji) {
                            resultCharInt = getCharFromTable(input, i, mGaiji);
                            if(resultCharInt != -1) {
                                resultByteArray = splitIntIntoByteArray(resultCharInt);
                                mOutBuf.write(resultByteArray);
                                i++;
                                break;
                            }
                        }
                        resultCharInt = getCharFromTable(input, i, mDBLPcToEbcdicTable);
                        if(resultCharInt != -1) {
                            resultByteArray = splitIntIntoByteArray(resultCharInt);
                            mOutBuf.write(resultByteArray);
                            // Skips the tail byte consumed by the lookup; the for loop's own
                            // increment then moves to the next character.
                            i++;
                        } else {
                            if(throwsexcept) {
                                throw new EncodingConversionException("Invalid character: Lead Byte = " + hexPrint(input[i] & 0xff) + " Tail Byte = " + hexPrint(input[i + 1] & 0xff));
                            } else {
                                mOutBuf.write(0x3f);
                                mOutBuf.write(0x3f);
                                // Two 0x3f bytes keep the output at one byte per input byte for
                                // the pair, and the tail byte is skipped as if it had converted.
                                i++;
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            // Closes an open double-byte run when the input ends while still in double-byte state.
            if(endsko && (stat == 1)) mOutBuf.write(0x0f);
        } else if(charsize == 1) {
            for(int i = 0; i < inputSizeInByte; i++) {
                if(isgaiji) {
                    resultByteInt = getByteFromTable(input[i], i, mGaiji);
                    if(resultByteInt != -1) { 
                        mOutBuf.write(resultByteInt);
                        continue;
                    }
                } 
                resultByteInt = mSNGLPcToEbcidic[input[i] & 0xff];
                if(mDebug != null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i], resultByteInt, i, false);
                mOutBuf.write(resultByteInt);
            }
        } else if(charsize == 2) {
            // Double-byte-only input must be whole pairs. An odd length is rejected even when
            // throwsexcept is false, for example 5 input bytes.
            if(inputSizeInByte % 2 != 0) {
                throw new EncodingConversionException("Invalid String Length: " + inputSizeInByte);
            }
            // No SO or SI bytes are written here; every two input bytes give exactly two output
            // bytes, or two 0x3f on a failed lookup.
            for(int i = 0; i < inputSizeInByte; i += 2) {
                if(isgaiji) {
                    resultCharInt = getCharFromTable(input, i, mGaiji);
                    if(resultCharInt != -1) {
                        resultByteArray = splitIntIntoByteArray(resultCharInt);
                        mOutBuf.write(resultByteArray);
                        continue;
                    }
                }
                resultCharInt = getCharFromTable(input, i, mDBLPcToEbcdicTable);
                if(resultCharInt != -1) {
                    resultByteArray = splitIntIntoByteArray(resultCharInt);
                    mOutBuf.write(resultByteArray);
                } else {
                    if(throwsexcept) {
                        throw new EncodingConversionException("Invalid character: Lead Byte = " + hexPrint(input[i] & 0xff) + " Tail Byte = " + hexPrint(input[i + 1] & 0xff));
                    } else {
                        mOutBuf.write(0x3f);
                        mOutBuf.write(0x3f);
                    }
                }
            }
        } else {
            throw new EncodingConversionException("Invalid Character Size: " + charsize);
        }
        return mOutBuf.toByteArray();
    }
    /**
     * Conversion to EBCDIC.
     *
     * @param input PC input stream.
     * @return EBCDIC output stream.
     * @throws EncodingConversionException
     * @throws IOException
     */
    public byte[] convert(byte[] input) throws EncodingConversionException, IOException {
        // Uses the options stored by the full constructor; the other constructors leave them at
        // their inherited defaults.
        return convert(input, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept, mEndKO, mNoneStdKI);
    }
    /**
     * 日本変換の判断用メソッド
     *
     * @param tablename Double Byte Table name.
     * @return true: Japanese conversion table.
     */
    private boolean isJPConversion(String tablename) {
    	// getTablename returns a non-null constant, so a null tablename gives false here and does
    	// not throw.
    	return Sjis2Ebcdicj.getTablename().equalsIgnoreCase(tablename);
    }
}
