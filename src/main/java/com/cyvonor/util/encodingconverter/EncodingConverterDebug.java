/*
 * Holds a numeric debug level and writes conversion traces to a log4j logger at info level. Levels
 * 1 to 3 are cumulative tiers queried through the isDebugLevel methods, and any level of 4 or more
 * turns all three off. The dbg methods do not consult the level themselves and log whenever they
 * are called. Every number is formatted through BaseConverter.hexPrint, and bytes are widened to
 * their unsigned value first.
 */
package com.cyvonor.util.encodingconverter;

import org.apache.log4j.Logger;

class EncodingConverterDebug {

    private int mDebugLevel = 0;
    private Logger mLogger
        = Logger.getLogger(getClass().getName());

    EncodingConverterDebug(int level) {
        setDebugLevel(level);
    }

    protected void setDebugLevel(int level) {
        mDebugLevel = level;
    }

    protected int getDebugLevel() {
        return mDebugLevel;
    }

    protected final boolean isDebugLevel1() {
        // Example: level 2 makes isDebugLevel1 and isDebugLevel2 true and isDebugLevel3 false,
        // while level 4 makes all three false.
        return (mDebugLevel >= 1) && (mDebugLevel < 4);
    }

    protected final boolean isDebugLevel2() {
        return (mDebugLevel >= 2) && (mDebugLevel < 4);
    }

    protected final boolean isDebugLevel3() {
        return (mDebugLevel >= 3) && (mDebugLevel < 4);
    }

    /**
     * The length argument is only printed; the dump covers the whole array regardless of it.
     */
    protected final void dbgInputString(byte[] bytes, int length, int charSize) {
        mLogger.info("***** Input String Length = " + hexPrint(length) +  ", Fixed Character Size = " + charSize + " ******");
        mLogger.info(hexPrint(bytes));
    }

    protected final void dbgTransit(String msg, int position) {
        mLogger.info("***** " + msg + " occurred at [" + hexPrint(position) + "] *****");
    }


    /**
     * When gaijiHit is set, a separate marker line is logged before the character line.
     */
    protected final void dbgChar(byte inputLeadByte, byte inputTailByte, byte outputLeadByte, byte outputTailByte, int position, boolean gaijiHit) {
        if (gaijiHit) {
            mLogger.info("\n***** Gaiji Table or None Standard Table hit *****");
        }
        mLogger.info("\n***** Input LByte = " + hexPrint(inputLeadByte) + " TByte = " + hexPrint(inputTailByte) + ", Output LByte = " + hexPrint(outputLeadByte) + " TByte = " + hexPrint(outputTailByte) + " at [" + hexPrint(position) + "] *****");
    }

    protected final void dbgChar(byte inputLeadByte, byte inputTailByte, int outputChar, int position, boolean gaijiHit) {
        if (gaijiHit) {
            mLogger.info("\n***** Gaiji Table or None Standard Table hit *****");
        }
        mLogger.info("\n***** Input LByte = " + hexPrint(inputLeadByte) + " TByte = " + hexPrint(inputTailByte) + ", Output Char = " + hexPrint(outputChar) + " at [" + hexPrint(position) + "] *****");
    }

    protected final void dbgChar(byte inputByte, int outputByteInt, int position, boolean gaijiHit) {
        if (gaijiHit) {
            mLogger.info("\n***** Gaiji Table or None Standard Table hit *****");
        }
        mLogger.info("\n***** Input Byte = " + hexPrint(inputByte) + ", Output Byte = " + hexPrint(outputByteInt) + " at [" + hexPrint(position) + "] *****");
    }

    private String hexPrint(int i) {
        return com.cyvonor.util.encodingconverter.BaseConverter.hexPrint(i);
    }

    private String hexPrint(byte b) {
        int i;
        // The mask formats (byte)0xFF as 255 rather than -1.
        i = b & 0xff;
        return com.cyvonor.util.encodingconverter.BaseConverter.hexPrint(i);
    }

    /**
     * Builds rows of 16 bytes, each starting with its offset. The first row's offset is the fixed
     * text "0x00", and later offsets are formatted from n, so n = 16 starts the second row. An
     * empty array yields an empty string.
     */
    private String hexPrint(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        int length = bytes.length;
        int i;
        for (int n = 0; n < length; n++) {
            i = bytes[n] & 0xff;
            if (n == 0) {
                s.append("0x00\t");
            }
            if ((n % 16 == 0) && (n != 0)) {
                s.append("\n" + com.cyvonor.util.encodingconverter.BaseConverter.hexPrint(n) + "\t");
            }
            s.append(" " + com.cyvonor.util.encodingconverter.BaseConverter.hexPrint(i));
        }
        return s.toString();
    }
}
