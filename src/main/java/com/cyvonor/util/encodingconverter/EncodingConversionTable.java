/*
 * Builds two lookup tables from mapping text and answers code lookups against them. Each line of
 * the text holds hexadecimal pairs. A constructor picks the source (a file path, literal text or a
 * stream) and hands a reader to init. init splits each pair into single-byte or double-byte lists
 * by the size of its first value, then calls setupTable once for each list that has entries.
 * setupTable turns each list into a dense array from its smallest to its largest address, with
 * gaps set to NO_ENTRY, which convertChar and convertByte later read.
 */
package com.cyvonor.util.encodingconverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class EncodingConversionTable {

    /**
     * Each array is indexed by code minus its start address; both are filled only during
     * construction, and a table stays null when its list had no entries, which the lookups check.
     * The bounds are inclusive and stay 0 for an absent table.
     */
    private int[] mDBLConvertTable = null;
    private int[] mSNGLConvertTable = null;
    private int mDBLStartAddress = 0;
    private int mDBLEndAddress = 0;
    private int mSNGLStartAddress = 0;
    private int mSNGLEndAddress = 0;

    private final int HEX = 16;

    /**
     * Only the first two whitespace-separated fields of a line are read; extra fields are ignored,
     * and a line with fewer than two makes nextToken throw NoSuchElementException.
     */
    private final int NUMBER_OF_TOKEN = 2;

    public static final int NO_ENTRY = -1;

    /**
     * A null string leaves both tables empty, so every lookup returns NO_ENTRY. A string that
     * names an existing file is read from that file; any other string is the table text itself.
     */
    EncodingConversionTable(String tableString)
                throws NumberFormatException,
                       NoSuchElementException,
                       IOException {
        if (null != tableString) {
            File tableFile = new File(tableString);
            BufferedReader brTable = new BufferedReader(tableFile.isFile()
                                         ? (Reader) new FileReader(tableFile)
                                         : new StringReader(tableString));
            init(brTable);
            brTable.close();
        }
    }

    /**
     * The stream is read with the platform default charset, and closing the reader also closes the
     * caller's stream. A null stream leaves both tables empty.
     */
    EncodingConversionTable(InputStream tableStream)
                throws NumberFormatException,
                       NoSuchElementException,
                       IOException {
        if (null != tableStream) {
            BufferedReader brTable = new BufferedReader(
                                         new InputStreamReader(tableStream));
            init(brTable);
            brTable.close();
        }
    }

    private void init(BufferedReader table)
                throws NoSuchElementException,
                       NumberFormatException,
                       IOException {

        ArrayList dblAddressList = new ArrayList();
        ArrayList dblDataList = new ArrayList();
        ArrayList snglAddressList = new ArrayList();
        ArrayList snglDataList = new ArrayList();

        StreamTokenizer stTable = new StreamTokenizer(table);
        stTable.resetSyntax();
        stTable.eolIsSignificant(true);

        // Comment character and word characters.
        stTable.commentChar('#');
        stTable.wordChars('0','9');  // Numerics
        stTable.wordChars('A','Z');  // A-Z (uppercase) alphabet letters
        // Lowercase letters up to 'x' cover the hex digits and the x of a "0x" prefix.
        stTable.wordChars('a','x');  // a-x (lowercase) alphabet letters
        // Space and tab count as word characters, so a whole line such as "0x8140 0x4040" arrives
        // as one word token and StringTokenizer splits it below; '#' drops the rest of a line.
        stTable.wordChars(' ',' ');
        stTable.wordChars('\t','\t');

        Integer integerToken;

        while (stTable.nextToken() != StreamTokenizer.TT_EOF) {
            String lineToken = stTable.sval;
            if (lineToken == null) {
                // The returned token is not a word (e.g. '\r', '\n').
                continue;
            }
            StringTokenizer lineTokenizer = new StringTokenizer(lineToken);
            for (int i = 0; i < NUMBER_OF_TOKEN; i++) {
                String sTmpRaw = null;
                String sTmp = null;
                sTmpRaw = lineTokenizer.nextToken();
                // Both "0x41" and "41" parse to 0x41; a field that is not hex makes parseInt throw
                // NumberFormatException.
                if (sTmpRaw.startsWith("0x") ||
                    sTmpRaw.startsWith("0X")) {
                    sTmp = sTmpRaw.substring(2);
                } else {
                    sTmp = sTmpRaw;
                }
                integerToken = new Integer(Integer.parseInt(sTmp, HEX));

                // The address is sorted by its own size and the data follows its address, so a
                // pair like "0x41 0x4241" puts both in the single lists and the lists stay in step.
                if (i == 0) {
                    if (integerToken.intValue() > 0xff) {
                        dblAddressList.add(integerToken);
                    } else {
                        snglAddressList.add(integerToken);
                    }
                } else if (i == 1) {
                    if (dblAddressList.size() > dblDataList.size()) {
                        dblDataList.add(integerToken);
                    } else {
                        snglDataList.add(integerToken);
                    }
                }
            }
        }

        if (! dblAddressList.isEmpty()) {
            setupTable(dblAddressList, dblDataList, false);
        }

        if (! snglAddressList.isEmpty()) {
            setupTable(snglAddressList, snglDataList, true);
        }

    }

    private void setupTable(ArrayList addressList,
                            ArrayList dataList,
                            boolean singleByte) {

        Integer[] addressArray = (Integer[]) addressList.toArray(new Integer[0]);
        Integer[] tmpAddressArray = (Integer[]) addressList.toArray(new Integer[0]);
        Integer[] dataArray = (Integer[]) dataList.toArray(new Integer[0]);
        // The bounds come only from the sorted copy; addressArray keeps file order so that
        // addressArray[i] still pairs with dataArray[i].
        Arrays.sort(tmpAddressArray);
        int arrayLength = Array.getLength(addressArray);

        if (singleByte) {
            mSNGLStartAddress = tmpAddressArray[0].intValue() & 0xff;
            mSNGLEndAddress = tmpAddressArray[arrayLength - 1].intValue() & 0xff;

        } else {
            mDBLStartAddress = tmpAddressArray[0].intValue();
            mDBLEndAddress = tmpAddressArray[arrayLength - 1].intValue();
        }

        if (singleByte) {
            mSNGLConvertTable = new int[mSNGLEndAddress - mSNGLStartAddress + 1];

            for (int i = 0; i < mSNGLConvertTable.length; i++) {
                mSNGLConvertTable[i] = NO_ENTRY;
            }

            for (int i = 0; i < arrayLength; i++) {
                // Single-byte data keeps only its low byte, so the pair "0x41 0x4241" stores 0x41.
                mSNGLConvertTable[addressArray[i].intValue() - mSNGLStartAddress] = dataArray[i].byteValue() & 0xff;
            }
        } else {
            // Example: addresses 0x8140 and 0x8145 give 6 slots, and slots 1 to 4 stay NO_ENTRY.
            mDBLConvertTable = new int[mDBLEndAddress - mDBLStartAddress + 1];

            for (int i = 0; i < mDBLConvertTable.length; i++) {
                mDBLConvertTable[i] = NO_ENTRY;
            }

            // When an address repeats, the later line overwrites the earlier one.
            for (int i = 0; i < arrayLength; i++) {
                mDBLConvertTable[addressArray[i].intValue() - mDBLStartAddress] = dataArray[i].intValue();
            }
        }
    }

    protected final int convertChar(byte hiByte, byte lowByte) {

        // Example: hiByte 0x81 and lowByte 0x40 give 0x8140; the mask stops a negative byte from
        // sign-extending.
        int srcChar = hiByte & 0xff;
        srcChar <<= 8;  /* lead byte becomes the high byte */
        srcChar += (lowByte & 0xff);

        // The range test comes before indexing, so a code outside the loaded span returns NO_ENTRY
        // instead of going out of bounds. With no double-byte table the bounds are 0, so only code
        // 0 reaches the null check.
        if ((srcChar >= mDBLStartAddress
            && srcChar <= mDBLEndAddress) &&
            mDBLConvertTable != null)
        {
            return mDBLConvertTable[srcChar - mDBLStartAddress];
        }

        return NO_ENTRY;
    }

    protected final int convertByte(byte srcByte) {

        // The mask maps the signed byte to 0..255 to match the unsigned addresses that setupTable
        // stored.
        int srcByteToInt = srcByte & 0xff;

        if ((srcByteToInt >= mSNGLStartAddress
            && srcByteToInt <= mSNGLEndAddress) &&
            mSNGLConvertTable != null)
        {
            return mSNGLConvertTable[srcByteToInt - mSNGLStartAddress];
        }

        return NO_ENTRY;
    }
}
