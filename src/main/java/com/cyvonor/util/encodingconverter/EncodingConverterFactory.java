/*
 * Maps an integer conversion code to a new converter instance. Codes 1 to 4 convert into SJIS,
 * codes 101 to 104 convert from SJIS, and 1001 and 1101 pair EBCDICK with EUCKR. Each call
 * constructs a fresh converter, and that construction can throw the declared exceptions.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

class EncodingConverterFactory {

    static final int JIPSE2SJIS = 1;
    static final int JEF2SJIS = 2;
    static final int KEIS2SJIS = 3;
    static final int EBCDICJ2SJIS = 4;

    static final int SJIS2JIPSE = 101;
    static final int SJIS2JEF = 102;
    static final int SJIS2KEIS = 103;
    static final int SJIS2EBCDICJ = 104;

    static final int EBCDICK2EUCKR = 1001;
    static final int EUCKR2EBCDICK = 1101;

    /**
     * Because the constructor is private, callers use createInstance instead of creating a
     * factory.
     */
    private EncodingConverterFactory() {}

    static EncodingConverter createInstance(int conversionType)
                            throws NoSuchElementException,
                                   IOException {

        switch (conversionType) {
            case JIPSE2SJIS:
                return new Jipse2Sjis();
            case JEF2SJIS:
                return new Jef2Sjis();
            case KEIS2SJIS:
                return new Keis2Sjis();
            case EBCDICJ2SJIS:
                return new Ebcdicj2Sjis();
            case SJIS2JIPSE:
                return new Sjis2Jipse();
            case SJIS2JEF:
                return new Sjis2Jef();
            case SJIS2KEIS:
                return new Sjis2Keis();
            case SJIS2EBCDICJ:
                return new Sjis2Ebcdicj();
            case EBCDICK2EUCKR:
                return new Ebcdick2Euckr();
            case EUCKR2EBCDICK:
                return new Euckr2Ebcdick();
            // An unknown code returns null rather than throwing, so callers must check the result.
            default:
                return null;
        }
    }
}
