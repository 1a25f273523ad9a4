package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Converts EUC-KR to EBCDIC-K by delegating every call to Pc2Ebcdic, with a fixed double-byte map
 * and single-byte map named below. Each constructor loads the tables, so table read errors surface
 * at construction.
 */
public class Euckr2Ebcdick implements EncodingConverter {

    /**
     * These table names are passed unchanged to each Pc2Ebcdic constructor; renaming them changes
     * which maps every constructor loads.
     */
    private final String D_TABLE_NAME = "951T834.MAP";
    private final String S_TABLE_NAME = "04400341.RCA";

    private Pc2Ebcdic mPc2Ebcdic = null;

    public Euckr2Ebcdick()
                            throws NoSuchElementException,
                                   IOException {
        mPc2Ebcdic = new Pc2Ebcdic(D_TABLE_NAME, S_TABLE_NAME);
    }

    /**
     * <code>Euckr2Ebcdick</code> constructor of <code>Euckr2Ebcdick</code> class.
     *
     * @param debugLevel an <code>int</code> to be assigned.
     */
    public Euckr2Ebcdick(int debugLevel)
                            throws NoSuchElementException,
                                   IOException {
        mPc2Ebcdic = new Pc2Ebcdic(debugLevel, D_TABLE_NAME, S_TABLE_NAME);
    }

    /**
     * <code>Euckr2Ebcdick</code> constructor of <code>Euckr2Ebcdick</code> class.
     *
     * @param gaijiTable a <code>String</code> to be assigned.
     */
    public Euckr2Ebcdick(String gaijiTable)
                            throws NoSuchElementException,
                                   IOException {
        mPc2Ebcdic = new Pc2Ebcdic(gaijiTable, D_TABLE_NAME, S_TABLE_NAME);
    }

    /**
     * <code>Euckr2Ebcdick</code> constructor of <code>Euckr2Ebcdick</code> class.
     *
     * @param gaijiTable a <code>String</code> to be assigned.
     * @param debugLevel an <code>int</code> to be assigned.
     */
    public Euckr2Ebcdick(String gaijiTable, int debugLevel)
                            throws NoSuchElementException,
                                   IOException {
        mPc2Ebcdic = new Pc2Ebcdic(gaijiTable, debugLevel, D_TABLE_NAME, S_TABLE_NAME);
    }

    /**
     * <code>Euckr2Ebcdick</code> constructor of <code>Euckr2Ebcdick</code> class.
     *
     * @param gaijiTable a <code>String</code> to be assigned.
     * @param debugLevel an <code>int</code> to be assigned.
     * @param isGaiji a <code>boolean</code> to be assigned.
     * @param charSize an <code>int</code> to be assigned.
     * @param dbcsSpace a <code>boolean</code> to be assigned.
     * @param throwsException a <code>boolean</code> to be assigned.
     * @param endSko a <code>boolean</code> to be assigned.
     * @param noneStdKi a <code>boolean</code> to be assigned.
     */
    public Euckr2Ebcdick(String gaijiTable, int debugLevel, boolean isGaiji,
                         int charSize, boolean dbcsSpace,
                         boolean throwsException, boolean endSko, boolean noneStdKi)
                            throws NoSuchElementException,
                                   IOException {
        // The constructor options are passed through in the same order; the ones set here apply to
        // the no-argument convert.
        mPc2Ebcdic = new Pc2Ebcdic(gaijiTable, debugLevel, isGaiji, charSize, dbcsSpace, throwsException, endSko, noneStdKi, D_TABLE_NAME, S_TABLE_NAME);
    }

    /**
     * Per-call options are forwarded positionally to Pc2Ebcdic. The names differ from the
     * interface's (throwsException and endSko sit in the isSjisTable and isCETable slots), so the
     * position decides each flag's meaning.
     */
    public byte[] convert(byte[] input, boolean isGaiji, int charSize,
                          boolean dbcsSpace, boolean throwsException,
                          boolean endSko, boolean noneStdKi)
                throws EncodingConversionException,
                       IOException {
        return mPc2Ebcdic.convert(input, isGaiji, charSize, dbcsSpace, throwsException, endSko, noneStdKi);
    }

    public byte[] convert(byte[] input)
                throws EncodingConversionException,
                       IOException {
        return mPc2Ebcdic.convert(input);
    }
}
