package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * ASCII-EBCDIC変換クラス（日本仕様）.
 *
 */
public class Sjis2Ebcdicj implements EncodingConverter {

    /** Static shift-jis Double TABLE NAME */
    private static final String D_TABLE_NAME = "301T300.MAP";
    /** Static shift-jis Single TABLE NAME */
    private static final String S_TABLE_NAME = "03810122.E0A";
    
    /** Pc2Ebcdic Object */
    private Pc2Ebcdic mPc2Ebcdic = null;

    /**
     * Constructor.
     *
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Sjis2Ebcdicj() throws NoSuchElementException, IOException {
        // Both table names are fixed here, so Pc2Ebcdic always turns on its Japanese rules for
        // this class: the lead-byte test uses the Shift JIS range, and half-width katakana end
        // double-byte state.
        mPc2Ebcdic = new Pc2Ebcdic(D_TABLE_NAME, S_TABLE_NAME);
    }
    /**
     * Constructor.
     *
     * @param debuglevel debug level.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Sjis2Ebcdicj(int debuglevel) throws NoSuchElementException, IOException {
        mPc2Ebcdic = new Pc2Ebcdic(debuglevel, D_TABLE_NAME, S_TABLE_NAME);
    }
    /**
     * Constructor.
     *
     * @param gaijitable Gaiji Table name.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Sjis2Ebcdicj(String gaijitable) throws NoSuchElementException, IOException {
        mPc2Ebcdic = new Pc2Ebcdic(gaijitable, D_TABLE_NAME, S_TABLE_NAME);
    }
    /**
     * Constructor.
     *
     * @param gaijitable Gaiji Table name.
     * @param debuglevel debug level.
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Sjis2Ebcdicj(String gaijitable, int debuglevel) throws NoSuchElementException, IOException {
        mPc2Ebcdic = new Pc2Ebcdic(gaijitable, debuglevel, D_TABLE_NAME, S_TABLE_NAME);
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
     * @throws NoSuchElementException
     * @throws IOException
     */
    public Sjis2Ebcdicj(String gaijitable, int debuglevel, boolean isgaiji, int charsize, boolean dbcsspace, boolean throwsexcept, boolean endsko, boolean nonestdki) throws NoSuchElementException, IOException {
        // Only the Gaiji table and the option flags come from the caller; the double-byte and
        // single-byte tables cannot be changed.
        mPc2Ebcdic = new Pc2Ebcdic(gaijitable, debuglevel, isgaiji, charsize, dbcsspace, throwsexcept, endsko, nonestdki, D_TABLE_NAME, S_TABLE_NAME);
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
        // Per-call options override the ones given at construction, for this call only.
        return mPc2Ebcdic.convert(input, isgaiji, charsize, dbcsspace, throwsexcept, endsko, nonestdki);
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
        // Uses the options stored at construction time.
        return mPc2Ebcdic.convert(input);
    }
    
    /**
     * 変換対応のテーブルファイル名を返すメソッド
     */
    static String getTablename() {
    	// Pc2Ebcdic compares its double-byte table name with this value to choose the Japanese
    	// rules, so renaming the constant changes that choice.
    	return D_TABLE_NAME;
    }
}
