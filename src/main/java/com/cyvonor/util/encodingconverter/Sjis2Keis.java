/*
 * Converts Shift_JIS byte arrays into KEIS bytes by writing into the mOutBuf buffer from
 * BaseConverter and returning its contents. Single-byte values go through the 256-entry
 * mSNGLJisToEbcdik table, and double-byte characters go through sjis2euc. When gaiji conversion is
 * on, mGaiji (the EncodingConversionTable loaded by the constructors that take a table) is tried
 * first. The character-size option picks one of three modes: mixed text with the shift pairs 0x0A
 * 0x42 and 0x0A 0x41 inserted at each switch, pure single-byte, or pure double-byte. The
 * one-argument convert passes on the options stored in the fields.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * テキストを シフトJIS(狭義) から ＫＥＩＳコードの文字コードに変換します。<br>
 */

public class Sjis2Keis extends BaseConverter implements EncodingConverter {
    
    /**
     * 16進の２桁でシフトJISをSBCSで表現したときの、ＫＥＩＳコードの配列。
     */
    private final int[] mSNGLJisToEbcdik = { // SBCSの場合のcharset変換テーブル。
    0x00, 0x01, 0x02, 0x03, 0x37, 0x2D, 0x2E, 0x2F, 0x16, 0x05, 0x15, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, // s_00_
    0x10, 0x11, 0x12, 0x13, 0x3C, 0x3D, 0x32, 0x26, 0x18, 0x19, 0x1A, 0x27, 0x1C, 0x1D, 0x1E, 0x1F, // s_01_

    0x40, 0x4F, 0x7F, 0x7B, 0x5B, 0x6C, 0x50, 0x7D, 0x4D, 0x5D, 0x5C, 0x4E, 0x6B, 0x60, 0x4B, 0x61, // s_02_
    0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0x7A, 0x5E, 0x4C, 0x7E, 0x6E, 0x6F, // s_03_

    0x7C, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, // s_04_
    0xD7, 0xD8, 0xD9, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0x4A, 0xE0, 0x5A, 0x5F, 0x6D, // s_05_

    0x79, 0x59, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, // s_06_
    0x76, 0x77, 0x78, 0x80, 0x8B, 0x9B, 0x9C, 0xA0, 0xAB, 0xB0, 0xB1, 0xC0, 0x6A, 0xD0, 0xA1, 0x07, // s_07_

    0x04, 0x06, 0x08, 0x09, 0x0A, 0x14, 0x25, 0x17, 0x1B, 0x20, 0x21, 0x22, 0x23, 0x24, 0x28, 0x29, // s_08_
    0x2A, 0x2B, 0x2C, 0x30, 0x31, 0x33, 0x34, 0x35, 0x36, 0x38, 0x39, 0x3A, 0x3B, 0x3E, 0x3F, 0xB7, // s_09_

    0x57, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, // s_0A_
    0x58, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8A, 0x8C, 0x8D, 0x8E, 0x8F, 0x90, // s_0B_

    0x91, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0x9D, 0x9E, 0x9F, 0xA2, 0xA3, 0xA4, // s_0C_
    0xA5, 0xA6, 0xA7, 0xA8, 0xA9, 0xAA, 0xAC, 0xAD, 0xAE, 0xAF, 0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, // s_0D_

    0xB8, 0xB9, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xDA, 0xDB, 0xDC, // s_0E_
    0xDD, 0xDE, 0xDF, 0xE1, 0xEA, 0xEB, 0xEC, 0xED, 0xEE, 0xEF, 0xFA, 0xFB, 0xFC, 0xFD, 0xFE, 0xFF  }; // s_0F_

    /**
     * Sjis2Keisクラスの新しいインスタンスを構築します。<br>
     */
    public Sjis2Keis() {
    }

    /**
     * Sjis2Keisクラスの新しいインスタンスを構築します。<br>
     * デバグレベルを指定します。
     * 
     * @param aDebugLevel デバグレベル。
     */
    public Sjis2Keis(int aDebugLevel) {
        setDebug(aDebugLevel);
    }

    /**
     * Sjis2Keisクラスの新しいインスタンスを構築します。<br>
     * gaiji table を指定します。
     * 
     * @param aGaijitable
     *            gaiji table または、gaiji table のあるファイルの名前。
     * @exception NoSuchElementException
     * @exception IOException
     */

    public Sjis2Keis(String aGaijitable) throws NoSuchElementException,
            IOException {
        // convert consults mGaiji only when its gaiji option is true; this constructor loads the
        // table but leaves the option fields as BaseConverter initialises them.
        mGaiji = new EncodingConversionTable(aGaijitable);
    }

    /**
     * Sjis2Keisクラスの新しいインスタンスを構築します。<br>
     * gaiji table とデバグレベルを指定します。
     * 
     * @param aGaijitable gaiji table または、gaiji table のあるファイルの名前。
     * @param aDebugLevel デバグレベル。
     * @exception NoSuchElementException
     * @exception IOException
     */
    

    public Sjis2Keis(String aGaijitable, int aDebugLevel)
            throws NoSuchElementException, IOException {
        mGaiji = new EncodingConversionTable(aGaijitable);
        setDebug(aDebugLevel);
    }
    
    /**
     * Sjis2Keisクラスの新しいインスタンスを構築します。<br>
     * gaiji table、デバグレベルおよび変換のオプションを指定します。
     * 
     * @param aGaijitable gaiji table または、gaiji table のあるファイルの名前。
     * @exception NoSuchElementException
     * @exception IOException
     */

    public Sjis2Keis(String aGaijitable, int aDebugLevel, boolean aIsGaiji,
            int aCharSize, boolean aDBCSspace, boolean aThrowsExcept,
            boolean aEndKO, boolean aNoneStdKI) throws NoSuchElementException,
            IOException {
        // Each value stored here is what convert(byte[]) later passes to the full convert, so
        // these fields act as the defaults for that form.
        mGaiji = new EncodingConversionTable(aGaijitable);
        setDebug(aDebugLevel);
        mIsGaiji = aIsGaiji;
        mCharSize = aCharSize;
        mDBCSspace = aDBCSspace;
        mThrowsExcept = aThrowsExcept;
        mEndKO = aEndKO;
        mNoneStdKI = aNoneStdKI;
    }

    /**
     * シフトＪＩＳコードの文字列をＫＥＩＳコードの文字列に変換します。<br>
     * SBCSの範囲が入っている場合、ＫＩからＫＯまたは、逆の順にシフトコードを挿入します。
     * 
     * @param aBeforeString the original Shift_JIS string in the byte format, which you want to convert.
     * @param aIsGaiji gaiji table による変換を行うかどうかを指定します。
     * @param aCharSize Size of character
     * @param aDBCSspace Space of DBCS
     * @param aThrowsExcept throws error
     * @param aEndKO to do KO at End of String
     * @param aNoneStdKI non-standard KI
     * @return a keis string that has been converted.
     */
     public byte[] convert(byte[] aBeforeString, boolean
     aIsGaiji, int aCharSize, boolean aDBCSspace, boolean
     aThrowsExcept, boolean aEndKO, boolean aNoneStdKI) throws
     EncodingConversionException, IOException {
    
    int inputSizeInByte = aBeforeString.length;
    int resultByteInt = 0;
    byte[] resultByteArray = new byte[2];
    // The same buffer is reused by every call on this instance, so it is reset before writing to
    // keep earlier output out of this result.
    mOutBuf.reset();
    
    if (mDebug != null && mDebug.isDebugLevel1())
    mDebug.dbgInputString(aBeforeString, inputSizeInByte,
    aCharSize);
    
    // Size 0 handles mixed text. stat records whether the output is in the single-byte (_KI) or
    // double-byte (_KO) state, and it starts in _KI, so a leading double-byte character is first
    // preceded by 0x0A 0x42.
    if (aCharSize == 0) {
        final int _KI = 0;
        final int _KO = 1;
        int stat = _KI;

        for (int i = 0; i < inputSizeInByte; i++) {
            switch (stat) {
            case _KI:
                // A double-byte lead byte seen in the single-byte state emits 0x0A 0x42 (logged as
                // KI) and switches state; i-- makes the loop revisit the same byte, which the _KO
                // branch then converts.
                if (isSJISDBLB(aBeforeString[i] & 0xFF)) { // SBCSからDBCSに切り替わるバイトを検出
                    if (mDebug != null && mDebug.isDebugLevel1())
                        mDebug.dbgTransit("KI", i);
                    mOutBuf.write(0x0A);
                    mOutBuf.write(0x42);
                    stat = _KO;
                    i--;
                } else { // SBCS
                    if (aIsGaiji) {
                        int resultByteInt1 = getByteFromTable(
                                aBeforeString[i], i, mGaiji);
                        // A result of -1 means the gaiji table has no mapping; otherwise the
                        // mapped byte is written and break leaves the switch, so the standard
                        // table is skipped for this byte.
                        if (resultByteInt1 != -1) { //変換マップで変換されたら
                            mOutBuf.write(resultByteInt1);
                            break;
                        }
                    }
                    // Masking with 0xFF turns the signed byte into an index from 0 to 255; for
                    // example (byte)0xB1 is -79, which would be out of bounds, but masks to 177.
                    resultByteInt = mSNGLJisToEbcdik[(aBeforeString[i] & 0xFF)]; // char -> byte
                    if (mDebug != null && mDebug.isDebugLevel2())
                        mDebug.dbgChar(aBeforeString[i], resultByteInt, i, false);
                    mOutBuf.write(resultByteInt);
                }
                break;
            case _KO:
                // In the double-byte state an ASCII or half-width kana byte ends the run: 0x0A
                // 0x41 (logged as KO) is written and i-- reprocesses the byte in the single-byte
                // state. Example: lead, trail, 0x41 gives 0x0A 0x42, the converted pair, 0x0A
                // 0x41, then the table entry for 0x41.
                if (isASCII(aBeforeString[i] & 0xFF) || isHANKAKU(aBeforeString[i] & 0xFF)) {
                    if (mDebug != null && mDebug.isDebugLevel1())
                        mDebug.dbgTransit("KO", i);
                    mOutBuf.write(0x0A);
                    mOutBuf.write(0x41);
                    stat = _KI;
                    i--;
                } else {
                    // A lead byte in the last input position has no trail byte; depending on
                    // aThrowsExcept this either throws or writes 0x3F, and because i is already
                    // the last index the loop ends after the break.
                    if (i == inputSizeInByte - 1) { // 文字列の最後が当該バイトだった場合
                        if (aThrowsExcept) {
                            throw new EncodingConversionException(
                                    "Missing the Tail Byte in the "
                                            + "last character: " + "Lead Byte = "
                                            + hexPrint(aBeforeString[i] & 0xff));
                        }
                        mOutBuf.write(0x3F);
                        break;
                    }
                    if (aIsGaiji) {
                        int resultCharInt = getCharFromTable(aBeforeString, i,
                                mGaiji);
                        if (resultCharInt != -1) { // 変換テーブルに含まれるとき
                            resultByteArray = splitIntIntoByteArray(resultCharInt);
                            mOutBuf.write(resultByteArray);
                            // i++ skips the trail byte used by the table lookup; the loop's own
                            // i++ then moves on to the next character.
                            i++;
                            break;
                        }
                    }
                    // 変換テーブルで変換されない文字が来た場合eucに変換
                    resultByteArray = sjis2euc((byte) (aBeforeString[i] & 0xff), 
                                               (byte) (aBeforeString[i + 1] & 0xff),
                                               i,aThrowsExcept);
                    // sjis2euc gets the lead byte, the trail byte, the position and aThrowsExcept
                    // for its own error handling; the i++ below skips the trail byte it consumed.
                    mOutBuf.write(resultByteArray);
                    i++;
                }
                break;
            }
            
        }
        // The closing 0x0A 0x41 is added only when aEndKO is set and the text ended in the
        // double-byte state; otherwise the output may end inside a double-byte run.
        if (aEndKO && stat == _KO) { // 末尾にKOを挿入すると決まっていたら
            mOutBuf.write(0x0A); // 終止コード
            mOutBuf.write(0x41);
        }
    } else if (aCharSize == 1) {
        // Size 1 treats every byte as single-byte: no shift codes are written, and lead bytes also
        // go through the single-byte table, so each input byte gives exactly one output byte.
        for (int i = 0; i < inputSizeInByte; ++i) {
            if (aIsGaiji && (((resultByteInt = getByteFromTable( aBeforeString[i], i, mGaiji)) != -1)) ) 
            { 
                // 変換テーブルに存在するから変換
                mOutBuf.write(resultByteInt);
            }
            else {
                int resultByteInt1 = mSNGLJisToEbcdik[(aBeforeString[i] & 0xFF)]; // char -> byte
                if (mDebug != null && mDebug.isDebugLevel2())
                    mDebug.dbgChar(aBeforeString[i], resultByteInt1, i, false);
                mOutBuf.write(resultByteInt1);
            }
        }
    } else if (aCharSize == 2) {
        // DBCSの時はシフトコードを挿入しない
        if (inputSizeInByte % 2 != 0)
            throw new EncodingConversionException(
                    "Invalid String Length: " + inputSizeInByte);
        // Size 2 reads fixed pairs with no shift codes; the odd-length check above keeps i + 1 in
        // range, so a 5-byte input, for example, is rejected before anything is written.
        for (int i = 0; i < inputSizeInByte; i += 2) {
            int resultCharInt = -1;
            if (aIsGaiji && (resultCharInt = getCharFromTable(aBeforeString, i, mGaiji) ) != -1) 
            { 
                // 変換テーブルにあったから変換
                resultByteArray = splitIntIntoByteArray(resultCharInt);
                mOutBuf.write(resultByteArray);
            } else {
                // 変換テーブルで変換できない場合、EUCに変換
                resultByteArray = sjis2euc((byte) (aBeforeString[i] & 0xff), 
                                         (byte) (aBeforeString[i + 1] & 0xff),
                                         i,aThrowsExcept);
                mOutBuf.write(resultByteArray);
            }
        }
    } else {
        // Any size other than 0, 1 or 2 is rejected here, before anything is written to the
        // buffer.
        throw new EncodingConversionException(
                "Invalid Character Size: " + aCharSize);
    }
    
    // Returns the bytes written during this call; the buffer is reset again at the start of the
    // next call.
    return mOutBuf.toByteArray();
    
     }
     
    
    /**
     * Shorthand for the full convert that uses the option fields, which the eight-argument
     * constructor sets or which otherwise keep the values BaseConverter gives them.
     */
    public byte[] convert(byte[] aBeforeBytes) throws
     EncodingConversionException, IOException {
    
    return convert(aBeforeBytes, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept, mEndKO, mNoneStdKI);
    
     }

}
