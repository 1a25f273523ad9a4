/*
 * Contract for byte-array converters between encodings: one form takes per-call options for gaiji,
 * character size, DBCS space and table choice, and the other takes only the input.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;

public interface EncodingConverter {

    public byte[] convert(byte[] input, boolean isGaiji, int fixedCharSize, boolean isDBCSSpace, boolean isSjisTable, boolean isCETable, boolean isNoneStdTable)
                        throws EncodingConversionException,
                               IOException;

    public byte[] convert(byte[] input)
                        throws EncodingConversionException,
                               IOException;
}
