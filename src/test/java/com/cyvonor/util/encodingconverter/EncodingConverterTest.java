/*
 * Converts Shift_JIS or EUC-KR text to host encodings and back through paired converters,
 * comparing results as hex text from hex(). It also pins exact bytes for the positional options of
 * the seven-argument convert. Across the tests, the second argument is true in every call that
 * supplies a gaiji table, the third is a fixed character size, and the fourth turns a host DBCS
 * space into one DBCS space. The fifth throws on unmapped characters, the sixth writes a closing
 * shift, and the seventh selects a non-standard shift code.
 */
package com.cyvonor.util.encodingconverter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncodingConverterTest {

    /** The README example: a Shift_JIS text to each host encoding and back. */
    @Test
    void readmeExampleConvertsShiftJisToEachHostEncodingAndBack() throws Exception {
        // Mixes ASCII, kanji, hiragana and half-width katakana, so the round trip covers both
        // single- and double-byte paths.
        byte[] sjis = "Order No.42: 日本語のテキスト ｶﾀｶﾅ abc".getBytes("Shift_JIS");
        EncodingConverter[][] pairs = {
            {new Sjis2Jipse(), new Jipse2Sjis()},
            {new Sjis2Keis(), new Keis2Sjis()},
            {new Sjis2Jef(), new Jef2Sjis()},
            {new Sjis2Ebcdicj(), new Ebcdicj2Sjis()},
        };
        for (EncodingConverter[] pair : pairs) {
            byte[] host = pair[0].convert(sjis);
            byte[] back = pair[1].convert(host);
            // The round trip must be byte-exact, and the forward converter's class name labels any
            // failure.
            assertArrayEquals(sjis, back, pair[0].getClass().getSimpleName());
        }
        byte[] euckr = "Order 42: 한국어 텍스트".getBytes("EUC-KR");
        assertArrayEquals(euckr, new Ebcdick2Euckr().convert(new Euckr2Ebcdick().convert(euckr)));

        // The host forms carry each encoding's own shift codes.
        byte[] kanji = "日本".getBytes("Shift_JIS");
        // The same two characters come out as six, six, five and five bytes in the four host
        // forms.
        assertEquals("3F 75 C6 6A D2 5B", hex(new Sjis2Jipse().convert(kanji)));
        assertEquals("0A 42 C6 FC CB DC", hex(new Sjis2Keis().convert(kanji)));
        assertEquals("28 C6 FC CB DC", hex(new Sjis2Jef().convert(kanji)));
        assertEquals("0E 45 62 45 66", hex(new Sjis2Ebcdicj().convert(kanji)));
    }

    @Test
    void aGaijiLineOfMixedSizesKeepsTheOtherPairsInStep() throws Exception {
        // One table line maps a two-byte key to one byte, the other maps two bytes to two. The
        // input ends with B0 A1, so the result must be F0 40 even though the table also holds a
        // one-byte value.
        Keis2Sjis keis = new Keis2Sjis("B0A2 41\nB0A1 F040\n");
        assertEquals("F0 40", hex(keis.convert(new byte[] {0x0A, 0x42, (byte) 0xB0, (byte) 0xA1},
                true, 0, false, true, false, false)));
    }

    @Test
    void gaijiEntriesComeBeforeTheTables(@TempDir Path dir) throws Exception {
        // A user-defined character: SJIS F040 is EBCDIC 6941 only through the gaiji tables.
        Path toHost = Files.write(dir.resolve("sjis2ebcdic.txt"), "# gaiji\nF040 6941\n".getBytes());
        Path toPc = Files.write(dir.resolve("ebcdic2sjis.txt"), "6941 F040\n".getBytes());
        // One ordinary byte followed by the user-defined two-byte code.
        byte[] sjis = {0x41, (byte) 0xF0, 0x40};
        byte[] host = new Sjis2Ebcdicj(toHost.toString()).convert(sjis, true, 0, false, true, false, false);
        assertEquals("C1 0E 69 41", hex(host));
        // The reverse file maps the host code back, so the round trip restores the original three
        // bytes.
        assertArrayEquals(sjis, new Ebcdicj2Sjis(toPc.toString()).convert(host, true, 0, false, true, false, false));
        // Without the table and with the fifth argument true, the same input throws, so the
        // mapping in the earlier call came only from the file.
        assertThrows(EncodingConversionException.class,
                () -> new Sjis2Ebcdicj().convert(sjis, false, 0, false, true, false, false));

        // A Korean gaiji code is EUC-KR, not SJIS.
        assertEquals("C9 A1", hex(new Ebcdick2Euckr("D441 C9A1").convert(new byte[] {0x0E, (byte) 0xD4, 0x41},
                true, 0, false, true, false, false)));

        // A single-byte gaiji hit gives one byte, a double-byte hit two.
        Keis2Sjis keis = new Keis2Sjis("81 5A\nB0A1 F040\n");
        // The table's one-byte key 81 yields 5A, and the two-byte B0 A1 yields F0 40, each hit
        // keeping its own size.
        assertEquals("5A 41 F0 40", hex(keis.convert(new byte[] {(byte) 0x81, (byte) 0xC1, 0x0A, 0x42, (byte) 0xB0, (byte) 0xA1},
                true, 0, false, true, false, false)));
    }

    @Test
    void unmappedCharacterFollowsTheThrowOption() throws Exception {
        // Each converter is given one input it cannot map.
        Object[][] cases = {
            {new Sjis2Jipse(), new byte[] {(byte) 0x81, 0x7F}},
            {new Sjis2Keis(), new byte[] {(byte) 0x81, 0x7F}},
            {new Sjis2Jef(), new byte[] {(byte) 0x81, 0x7F}},
            {new Jef2Sjis(), new byte[] {0x28, (byte) 0xA0, (byte) 0xA1}},
            {new Jipse2Sjis(), new byte[] {0x3F, 0x75, 0x00, 0x00}},
            {new Keis2Sjis(), new byte[] {0x0A, 0x42, (byte) 0xA0, (byte) 0xA1}},
            {new Ebcdicj2Sjis(), new byte[] {0x0E, 0x7F, 0x41}},
            {new Sjis2Ebcdicj(), new byte[] {(byte) 0x85, 0x40}},
            {new Ebcdick2Euckr(), new byte[] {0x0E, 0x40, 0x41}},
            {new Euckr2Ebcdick(), new byte[] {(byte) 0xC9, (byte) 0xA1}},
        };
        for (Object[] c : cases) {
            EncodingConverter converter = (EncodingConverter) c[0];
            byte[] input = (byte[]) c[1];
            String name = converter.getClass().getSimpleName();
            // With the fifth argument true, the unmapped character throws.
            assertThrows(EncodingConversionException.class,
                    () -> converter.convert(input, false, 0, false, true, false, false), name);
            byte[] out = converter.convert(input, false, 0, false, false, false, false);
            // With the fifth argument false, the output ends in two 3F bytes; only that tail is
            // checked, since the bytes before it differ by converter.
            assertEquals("3F 3F", hex(out).substring(hex(out).length() - 5), name);
        }
    }

    @Test
    void closingShiftIsWrittenOnceWithEndsko() throws Exception {
        byte[] sjis = "a日".getBytes("Shift_JIS");
        // With the sixth argument true, a single trailing 0F is the only difference from the next
        // line's output.
        assertEquals("62 0E 45 62 0F", hex(new Sjis2Ebcdicj().convert(sjis, false, 0, false, false, true, false)));
        assertEquals("62 0E 45 62", hex(new Sjis2Ebcdicj().convert(sjis, false, 0, false, false, false, false)));
        assertEquals("81 0E D0 65 0F", hex(new Euckr2Ebcdick().convert("a한".getBytes("EUC-KR"), false, 0, false, false, true, false)));
        // A gaiji table hit for the double-byte character still gets the closing shift at the end.
        assertEquals("59 0A 42 41 42 0A 41", hex(new Sjis2Keis("93FA 4142").convert(sjis, true, 0, false, false, true, false)));
        assertEquals("57 3F 75 C6 6A 3F 76", hex(new Sjis2Jipse().convert(sjis, false, 0, false, false, true, false)));
        assertEquals("62 28 C6 FC 29", hex(new Sjis2Jef().convert(sjis, false, 0, false, false, true, false)));
    }

    @Test
    void shiftCodeCharacterSizeAndSpaceOptions() throws Exception {
        byte[] sjis = "a日".getBytes("Shift_JIS");
        // Non-standard KI is written by Sjis2Jef and read by Jef2Sjis only with the same option.
        byte[] jef = new Sjis2Jef().convert(sjis, false, 0, false, false, false, true);
        // The seventh argument changes the shift byte before the double-byte character, 38 here
        // instead of the 28 in the other expected outputs.
        assertEquals("62 38 C6 FC", hex(jef));
        assertArrayEquals(sjis, new Jef2Sjis().convert(jef, false, 0, false, false, false, true));
        // Read without the same option, the bytes don't round-trip.
        assertEquals("61 3F 46 3F", hex(new Jef2Sjis().convert(jef, false, 0, false, false, false, false)));

        // Fixed double-byte size: no shift codes either way.
        byte[] kanji = "日本".getBytes("Shift_JIS");
        // A fixed size of 2 drops the shift bytes, giving four bytes where the default form had
        // six.
        byte[] jipse = new Sjis2Jipse().convert(kanji, false, 2, false, false, false, false);
        assertEquals("C6 6A D2 5B", hex(jipse));
        assertArrayEquals(kanji, new Jipse2Sjis().convert(jipse, false, 2, false, false, false, false));
        // Three bytes can't be split into two-byte characters, so size 2 rejects them.
        assertThrows(EncodingConversionException.class,
                () -> new Jef2Sjis().convert(new byte[3], false, 2, false, false, false, false));

        // A host DBCS space becomes a DBCS or two SBCS spaces.
        byte[] space = {0x28, 0x40, 0x40, 0x29};
        // With the fourth argument true, the host space pair becomes one two-byte space; with it
        // false, the next line shows two single-byte spaces.
        assertEquals("81 40", hex(new Jef2Sjis().convert(space, false, 0, true, false, false, false)));
        assertEquals("20 20", hex(new Jef2Sjis().convert(space, false, 0, false, false, false, false)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Masking to 0..255 prints each byte as two unsigned hex digits with a leading space,
            // which trim removes at the end.
            s.append(String.format(" %02X", b & 0xFF));
        }
        return s.toString().trim();
    }
}
