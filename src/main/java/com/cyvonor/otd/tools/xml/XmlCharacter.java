package com.cyvonor.otd.tools.xml;

/**
 * Character classes of XML 1.0 (fifth edition, productions 2-5). Each method takes a character
 * code and returns false for -1 (end of input).
 */
public class XmlCharacter {
    /**
     * S: space, tab, carriage return or line feed.
     */
    public static boolean isWhitespace(final int c) {
        // Only these four count; U+00A0 and other Unicode spaces do not. A cast -1 is U+FFFF and
        // also fails.
        return c == 0x20 || c == 0x09 || c == 0x0D || c == 0x0A;
    }

    /**
     * NameStartChar other than ':' and '_', which callers test themselves.
     */
    public static boolean isLetter(final int c) {
        // The gaps at U+00D7 and U+00F7 leave out the multiplication and division signs.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6)
                || (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D)
                || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
                || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF)
                || (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF)
                || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    /**
     * NameChar: a name start character, '-', '.', a digit, U+00B7, a combining mark
     * (U+0300-U+036F) or U+203F-U+2040.
     */
    public static boolean isNameChar(final int c) {
        // Adds ':' and '_' back, so every NameStartChar is also accepted here.
        return isLetter(c) || c == ':' || c == '_' || c == '-' || c == '.'
                || (c >= '0' && c <= '9') || c == 0xB7
                || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }

    /**
     * Char: tab, line feed, carriage return and the code points from U+0020 up, less the
     * surrogates, U+FFFE and U+FFFF.
     */
    public static boolean isChar(final int c) {
        // -1 is below every range, so loops testing this stop at end of input.
        return c == 0x09 || c == 0x0A || c == 0x0D || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
    }
}
