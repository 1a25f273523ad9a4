/*
 * Converts Shift JIS bytes into JEF output and returns the result as a new byte array. The
 * constructors load a fixed table of non-standard code pairs and, in some forms, a caller-supplied
 * gaiji table. The fullest constructor also stores the default options that the one-argument
 * convert passes to the full convert. In mixed mode the full convert runs a two-state loop that
 * wraps each run of double-byte characters in KI and KO bytes; the fixed-width modes map every
 * byte or every byte pair directly. For each character, a gaiji entry is tried first when enabled,
 * then the non-standard table for pairs, then the byte table or the inherited sjis2euc routine.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * This is the main class for Sjis to JEF conversion.
 *
 *
 *
 */


public class Sjis2Jef extends BaseConverter implements EncodingConverter
{
    // Singlebyte table
    private final int mSNGLJisToEbcidic[] = { 0x00,0x01,0x02,0x03,0x37,0x2d,0x2e,0x2f,
    0x16,0x05,0x25,0x0b,0x0c,0x0d,0x3f,0x3f,
    0x10,0x11,0x12,0x13,0x3c,0x3d,0x32,0x26,
    0x18,0x19,0x1c,0x27,0x07,0x1d,0x1e,0x1f,
    0x40,0x5a,0x7f,0x7b,0xe0,0x6c,0x50,0x7d,0x4d,0x5d,
    0x5c,0x4e,0x6b,0x60,0x4b,0x61,0xf0,0xf1,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,
    0xf9,0x7a,0x5e,0x4c,0x7e,0x6e,0x6f,0x7c,0xc1,0xc2,
    0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0xd1,0xd2,0xd3,
    0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xe2,0xe3,0xe4,0xe5,
    0xe6,0xe7,0xe8,0xe9,0x70,0x5b, 0x80,  0xb0,0x6d,0x79,
    0x62,0x63,0x64,0x65,0x66,0x67,0x68,0x69,0x71,0x72,
    0x73,0x74,0x75,0x76,0x77,0x78,0x8b,0x9b,0xab,0xb3,
    0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xc0,0x4f,0xd0,0xa1,
    0x3f, 0xb1, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f,
	0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f,
	0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f,
	0x3f, 0x3f, 0x3f,
    0x4a,0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48,0x49,
    0x51,0x52,0x53,0x54,0x55,0x56,0x58,0x81,0x82,0x83,
    0x84,0x85,0x86,0x87,0x88,0x89,0x8a,0x8c,0x8d,0x8e,
    0x8f,0x90,0x91,0x92,0x93,0x94,0x95,0x96,0x97,0x98,
    0x99,0x9a,0x9d,0x9e,0x9f,0xa2,0xa3,0xa4,0xa5,0xa6,
    0xa7,0xa8,0xa9,0xaa,0xac,0xad,0xae,0xaf,0xba,0xbb,
    0xbc,0xbd,0xbe,0xbf, 0x3f, 0x3f, 0x3f, 0x3f,0x3f,  0x3f, 0x3f,  0x3f,  0x3f, 0x3f,
	0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f, 0x3f,
	0x3f, 0x3f, 0x3f, 0x3f,  0x3f, 0x3f, 0x3f, 0x3f,
	0x3f,0x5f,0xb2,0xa0
    };

    /**
     * One pair per line after the heading: a Shift JIS code, then the JEF code to emit for it,
     * both in hex. For example, when the byte pair 0x81 0xCA is found here, the converter writes
     * the bytes that splitIntIntoByteArray makes from 0x76A7 instead of calling sjis2euc.
     */
    private String mSJIStoJEFNoneSTDChars=
    "# SJIS -> JEF\n"+
"8140 4040\n"+
"81b8 7FD0\n"+
"81b9 7FD1\n"+
"81ba 7FD2\n"+
"81bb 7FD3\n"+
"81bc 7FD4\n"+
"81bd 7FD5\n"+
"81be 7FD6\n"+
"81bf 7FD7\n"+
"81c8 7FD8\n"+
"81c9 7FD9\n"+
"81ca 76A7\n"+
"81cb 7FDA\n"+
"81cc 7FDB\n"+
"81cd 7FDC\n"+
"81ce 7FDD\n"+
"81da 7FDE\n"+
"81db 7FDF\n"+
"81dc 7FE0\n"+
"81dd 7FE1\n"+
"81de 7FE2\n"+
"81df 76AA\n"+
"81e0 76A9\n"+
"81e1 7FE3\n"+
"81e2 7FE4\n"+
"81e3 7FE5\n"+
"81e4 7FE6\n"+
"81e5 7FE7\n"+
"81e6 76A8\n"+
"81e7 7FE8\n"+
"81e8 7FE9\n"+
"81f0 76D1\n"+
"81f1 76D3\n"+
"81f2 7FEA\n"+
"81f3 7FEB\n"+
"81f4 7FEC\n"+
"81f5 7FED\n"+
"81f6 7FEE\n"+
"81f7 7FEF\n"+
"81fc 7FF0\n"+
"849f 7CD1\n"+
"84a0 7CD2\n"+
"84a1 7CC1\n"+
"84a2 7CC2\n"+
"84a3 7CC3\n"+
"84a4 7CC4\n"+
"84a5 7CC7\n"+
"84a6 7CC5\n"+
"84a7 7CC8\n"+
"84a8 7CC6\n"+
"84a9 7CC9\n"+
"84aa 7CF6\n"+
"84ab 7CF7\n"+
"84ac 7CE6\n"+
"84ad 7CE7\n"+
"84ae 7CE8\n"+
"84af 7CE9\n"+
"84b0 7CF3\n"+
"84b1 7CF1\n"+
"84b2 7CF4\n"+
"84b3 7CF2\n"+
"84b4 7CF5\n"+
"84b5 7CCA\n"+
"84b6 7CCB\n"+
"84b7 7CCC\n"+
"84b8 7CC0\n"+
"84b9 7CCE\n"+
"84ba 7FA2\n"+
"84bb 7FA3\n"+
"84bc 7FA4\n"+
"84bd 7FA1\n"+
"84be 7CCD\n"+
"88a0 47B9\n"+
"88b0 61B3\n"+
"88b1 F2CD\n"+
"88b9 6DC8\n"+
"88ec 57C9\n"+
"88ef 61B4\n"+
"88f1 6EC7\n"+
"88fa 57C8\n"+
"8949 70EE\n"+
"8952 47BA\n"+
"8954 54C5\n"+
"8958 45E4\n"+
"895c 47BB\n"+
"8961 6DC9\n"+
"898b 70E0\n"+
"89a6 63EF\n"+
"89a7 F2F4\n"+
"89a8 6FB0\n"+
"89de 70EF\n"+
"89e5 58C5\n"+
"89f8 4EEA\n"+
"89fb 4FBB\n"+
"8a41 51FD\n"+
"8a61 E9DA\n"+
"8a68 D9F8\n"+
"8a85 47B8\n"+
"8a8b 61B5\n"+
"8a8c 63EE\n"+
"8a93 6CCA\n"+
"8a96 E3DE\n"+
"8a9a 47BC\n"+
"8ac0 57A6\n"+
"8ac1 DEF5\n"+
"8acb 60B2\n"+
"8ad0 EBDD\n"+
"8ae3 60B3\n"+
"8b4a 4DC1\n"+
"8b5f 5CCF\n"+
"8b82 70D4\n"+
"8b88 5DEA\n"+
"8b94 54C6\n"+
"8ba0 43CB\n"+
"8ba8 45D5\n"+
"8bc0 6DCA\n"+
"8bc4 47C8\n"+
"8bcd 43CC\n"+
"8be9 5BEC\n"+
"8beb 66EA\n"+
"8bf2 70B6\n"+
"8bf9 54C7\n"+
"8bfb 4AE4\n"+
"8c43 6CCB\n"+
"8c56 5CD0\n"+
"8c64 4DC2\n"+
"8c71 5FDF\n"+
"8c74 61EA\n"+
"8c7a F0F4\n"+
"8c84 68D2\n"+
"8c91 43CD\n"+
"8c99 49EC\n"+
"8c9d 4FA1\n"+
"8c9e 4FA2\n"+
"8cb2 6FB5\n"+
"8cbf 64D5\n"+
"8d4a 4BF4\n"+
"8d56 50FC\n"+
"8d61 57C6\n"+
"8d7b E2E8\n"+
"8d8d 6FC3\n"+
"8d94 6FB1\n"+
"8d99 5AB6\n"+
"8dd1 58AF\n"+
"8de1 44A5\n"+
"8de5 54C8\n"+
"8df2 53BE\n"+
"8e46 61B6\n"+
"8e49 6EC8\n"+
"8e4b 69A9\n"+
"8e58 59A3\n"+
"8e60 6DCB\n"+
"8ec6 4AE5\n"+
"8ec7 E9A2\n"+
"8ed5 70EC\n"+
"8edb 54C9\n"+
"8edc 58AA\n"+
"8f4a 5FE0\n"+
"8f55 43E9\n"+
"8f8c 51FE\n"+
"8f8d 55AF\n"+
"8f92 61B7\n"+
"8f93 61B8\n"+
"8fa3 70B7\n"+
"8fb1 4CD1\n"+
"8fbd 52E4\n"+
"8fd3 61B9\n"+
"8fdd 69A1\n"+
"8fe2 6CCC\n"+
"9049 6DCC\n"+
"9078 F0D7\n"+
"9080 70F0\n"+
"9089 5FFE\n"+
"90a0 50B7\n"+
"90c0 67F5\n"+
"90e4 63B3\n"+
"90ef 50B8\n"+
"90f0 52E3\n"+
"90f7 58AB\n"+
"90f8 58AC\n"+
"90fa 5DD7\n"+
"90fb 5DEB\n"+
"9146 64D6\n"+
"9147 ECCD\n"+
"9158 70B8\n"+
"916b 70F1\n"+
"917e 50B9\n"+
"9189 5AF5\n"+
"91b5 50BA\n"+
"91bb 70F7\n"+
"91cb 6DF8\n"+
"91da 52E2\n"+
"91e1 6FD8\n"+
"91ed 70B9\n"+
"91f3 57C7\n"+
"91f4 59A1\n"+
"91fb 63B4\n"+
"9246 4BF5\n"+
"9248 70F6\n"+
"9249 52E5\n"+
"924c 6EC9\n"+
"924d 70C3\n"+
"925c 5EC2\n"+
"9295 70D5\n"+
"929c 44A6\n"+
"92bb 50BC\n"+
"92c6 70C4\n"+
"92c8 69AA\n"+
"92cb 47C9\n"+
"92cd 50BB\n"+
"92d9 D4E4\n"+
"9341 68DE\n"+
"9346 70BE\n"+
"934d 70D6\n"+
"9355 47CA\n"+
"935e 6CFC\n"+
"9365 43DA\n"+
"9367 47CB\n"+
"936a 4AE6\n"+
"9370 62FC\n"+
"9371 66B2\n"+
"9376 E2EA\n"+
"9384 48C7\n"+
"938e DBED\n"+
"9393 DEB9\n"+
"9398 5CEC\n"+
"93bc 6EF6\n"+
"93c0 70D7\n"+
"93d2 70D8\n"+
"93d9 70F5\n"+
"93df 68D9\n"+
"93e4 64D7\n"+
"93e5 70D9\n"+
"93e8 70C5\n"+
"93f4 70FC\n"+
"9448 5CED\n"+
"9449 70E4\n"+
"9458 70BA\n"+
"9476 58BF\n"+
"9487 70F2\n"+
"9488 EAA4\n"+
"9489 5DC6\n"+
"948d 44D0\n"+
"94a2 5EC3\n"+
"94ac 70DA\n"+
"94ae 69A2\n"+
"94be 45EC\n"+
"94d2 70BF\n"+
"94e0 4EF9\n"+
"94f3 70C6\n"+
"9541 70C7\n"+
"9542 5DC7\n"+
"954e 70F3\n"+
"954f DBD8\n"+
"9551 49ED\n"+
"9554 65D4\n"+
"955f 4CD2\n"+
"956d 70DB\n"+
"9570 6CFB\n"+
"95c1 62FD\n"+
"95cb 5BE3\n"+
"95cc 62FE\n"+
"95d1 5EC4\n"+
"95d8 49EE\n"+
"95f7 4CD3\n"+
"9641 55AE\n"+
"9648 63A4\n"+
"966a 6CFD\n"+
"968a 54C4\n"+
"9690 6EEC\n"+
"9698 70F4\n"+
"9699 D0D6\n"+
"969a 63A1\n"+
"96cb 6FC4\n"+
"96d7 43CE\n"+
"96dd 6DCD\n"+
"96e0 5EDD\n"+
"96f7 E9AE\n"+
"96f8 69AB\n"+
"96fa 4EEB\n"+
"96fc 5AF4\n"+
"9751 58F9\n"+
"9773 6BFE\n"+
"9779 70EB\n"+
"9789 63A2\n"+
"97c9 70ED\n"+
"97f8 70DC\n"+
"97f9 58AD\n"+
"97fa 5EC5\n"+
"9840 63A3\n"+
"9850 70C8\n"+
"9855 E4C6\n"+
"9858 63B5\n"+
"98d4 CBF9\n"+
"995c 43DB\n"+
"996a 43EE\n"+
"996c 43F0\n"+
"9a4f 70BB\n"+
"9a59 70BC\n"+
"9a7d 70BD\n"+
"9ac2 48C8\n"+
"9ae2 C4DB\n"+
"9b5c 49EF\n"+
"9b83 4AC8\n"+
"9ba0 4AE7\n"+
"9ca2 4EEC\n"+
"9d80 70C0\n"+
"9d8c 70C1\n"+
"9d98 B3C9\n"+
"9db7 50B1\n"+
"9e4d 52CD\n"+
"9e64 70C9\n"+
"9e69 70CA\n"+
"9e77 C9B0\n"+
"9e8b 70CB\n"+
"9e8d C5EE\n"+
"9e94 70CC\n"+
"9ed1 6FD3\n"+
"9fb7 C5F3\n"+
"9fce 70DD\n"+
"9ff3 B4C3\n"+
"e0dd 5AAB\n"+
"e0f4 59A2\n"+
"e14a 5AB7\n"+
"e1a9 5BAC\n"+
"e1e6 B9DC\n"+
"e1e8 C5D7\n"+
"e1ed 5CCD\n"+
"e269 5DC8\n"+
"e27d B3F6\n"+
"e2b7 5EC6\n"+
"e2c4 CFB6\n"+
"e2e2 5EDE\n"+
"e358 5FE1\n"+
"e35a 5FE3\n"+
"e365 5FE2\n"+
"e3c4 5FFD\n"+
"e484 60FE\n"+
"e492 63A5\n"+
"e4b9 70E6\n"+
"e541 BCC9\n"+
"e54d CCF9\n"+
"e579 B3C2\n"+
"e5a2 C7E8\n"+
"e5bb 63DE\n"+
"e5ed 64B4\n"+
"e651 64CC\n"+
"e67c B4D2\n"+
"e686 65D5\n"+
"e6cb C1A8\n"+
"e6e0 66B8\n"+
"e6e7 66E2\n"+
"e78c 67F4\n"+
"e78e C6F6\n"+
"e7a7 70F8\n"+
"e8d5 BFD9\n"+
"e8f2 B7DB\n"+
"e9cb B0B3\n"+
"e9cc 6EED\n"+
"e9f2 B2A9\n"+
"ea70 6FC5\n"+
"ea9f B6C6\n"+
"eaa0 CBEA\n"+
"eaa1 CDDA\n"+
"eaa2 E0F6\n";
    /**
     * Built from the pair list by every constructor. It is consulted only for double-byte
     * characters, after the gaiji table and before sjis2euc.
     */
    private EncodingConversionTable mNoneStandardTable=null;


    /**
     * Constructor.
     *
     */
    public Sjis2Jef() throws NoSuchElementException,IOException{
	super();
        // The pair list is parsed here, so a malformed entry surfaces as the
        // NoSuchElementException or IOException declared by this constructor.
        mNoneStandardTable= new EncodingConversionTable(mSJIStoJEFNoneSTDChars);
    }

    /**
     * Constructor.
     *
     */
    public Sjis2Jef(int debuglevel) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mSJIStoJEFNoneSTDChars);
        // Only the debug level is set here; no gaiji table is loaded.
        setDebug(debuglevel);
    }

    /**
     * Constructor.
     *
     * @param gaijitable
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Sjis2Jef(String gaijitable) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mSJIStoJEFNoneSTDChars);
    	// The gaiji table is parsed from the caller's text in the same way as the built-in pair
    	// list.
    	mGaiji = new EncodingConversionTable(gaijitable);
    }

    /**
     * Constructor.
     *
     * @param gaijitable
     * @param debuglevel
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Sjis2Jef(String gaijitable, int debuglevel) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mSJIStoJEFNoneSTDChars);
        mGaiji = new EncodingConversionTable(gaijitable);
	// The debug level is applied only after both tables are built.
	setDebug(debuglevel);
    }

    /**
     * Constructor.
     *
     * @param gaijitable
     * @param debuglevel
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Sjis2Jef(String gaijitable, int debuglevel,
		    boolean isgaiji,
		    int charsize,
		    boolean dbcsspace,
		    boolean throwsexcept,
		    boolean endsko,
		    boolean nonestdki) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mSJIStoJEFNoneSTDChars);
        mGaiji = new EncodingConversionTable(gaijitable);
	setDebug(debuglevel);

	// These fields hold the defaults used by convert(byte[]); each one matches the same-named
	// parameter of the full convert.
	mIsGaiji = isgaiji;
	mCharSize = charsize;
	mDBCSspace = dbcsspace;
	mThrowsExcept = throwsexcept;
	mEndKO = endsko;
	mNoneStdKI = nonestdki;
    }

    /**
     * Converter main method.
     * @param input
     * @return the converted bytes
     */
    @Override
    public byte[] convert(byte[] input,
                          boolean isgaiji,
			  int charsize,
			  boolean dbcsspace,
                          boolean throwsexcept,
			  boolean endsko,
			  boolean nonestdki) throws EncodingConversionException, IOException{

        // Program control variables
        int		inputSizeInByte;	// Input byte size
        // Holds the table lookups' result, where -1 is taken to mean the code has no entry.
        int		resultByteInt;		// Integer return value from search functions.
        // Any array assigned to this variable is written to the output as a whole.
        byte	resultByteArray[]=new byte[2];	// Byte array return value from search functions.

        // Input byte size
        inputSizeInByte = input.length;

        // Initialization of Output Stream Buffer
        mOutBuf.reset();

        // The buffer is shared by every call on this instance, so the output of the previous call
        // is cleared before anything is written.
        if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgInputString(input,inputSizeInByte,charsize);

        // A charsize of 0 selects mixed input, in which single-byte and double-byte characters are
        // told apart by their lead byte; 1 and 2 force a fixed width, and any other value throws
        // after the buffer has been cleared.
        if (charsize == 0) { // Variable byte
            int	i;	// Array access index for input
            int	stat;	// Current state
            int	t;	// Temp

            // Every conversion starts in single-byte state.
            stat= 0;	// State is ALPHA (single byte state)
            i= 0;
            // Each pass looks at input[i]; the shared i++ at the end of the switch advances by
            // one, so branches that consume a pair add one more, and branches that change state
            // subtract one.
            while (i < inputSizeInByte) {
                switch (stat) {
                case 0: // ALPHA
                    // A lead byte in single-byte state does not convert anything yet. It writes
                    // KI, switches to state 1 and steps back, so the same byte is converted again
                    // in state 1. For example, for input A, L, T, where L and T form a pair, the
                    // output is A's byte, KI, the pair's code and, if endsko is set, KO.
                    if (isSJISDBLB(input[i]&0xFF)	){	// Sj DBL B or Sj DBL K
                        if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgTransit("KI",i);	// Enter KANJI Shift State.

                        // Output Back to KANJI state - insert KI
                        if (nonestdki) {
                            // nonestdki selects the alternative KI byte; this is the only place it
                            // is used.
                            mOutBuf.write(0x38); // Non-standard KI
                        }
                        else {
                            mOutBuf.write(0x28); // Standard KI
                        }
                        // The state only records whether KI has been written without a KO after
                        // it.
                        stat = 1; // Choose KANJI state
                        // Cancels the i++ at the end of the loop so the lead byte is handled again
                        // in KANJI state.
                        i--;	  // Pushback the byte
                        break;
                    }

		    // Convert a byte with the gaiji table.
	            if(isgaiji){
                        // Into Gaiji.
                        resultByteInt = getByteFromTable(input[i], i, mGaiji);
        	        // A gaiji hit replaces the byte-table lookup entirely.
        	        if (resultByteInt!=-1) {
                            mOutBuf.write(resultByteInt);
                            break;
                        }
	            }

		    // If, no gaiji, then default conversion...
                    //if it's a Single Byte convert it to Ebcidic
                    t= mSNGLJisToEbcidic[input[i]&0xFF];
                    // Each input byte is indexed unsigned (0 to 255), which keeps negative Java
                    // bytes inside the table.
                    if (mDebug!=null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i],t,i,false);

                    // Exactly one output byte is written for each single-byte input.
                    mOutBuf.write(t);
                    break;

                // In KANJI state, any byte that is neither ASCII nor half-width katakana is
                // treated as the lead byte of a pair.
                case 1: // KANJI
                    if (!isASCII(input[i]&0xFF) && !isHANKAKU(input[i]&0xFF)) {
                        // A lead byte at the very end has no partner. It either throws or writes
                        // '?' and ends the loop while still in state 1, so endsko then appends KO
                        // after the '?'.
                        if (i==inputSizeInByte-1) {/* DBCS lead byte without a trailing byte */
                            if (throwsexcept) throw new EncodingConversionException("Missing the Tail Byte in the last character: Lead Byte = "+hexPrint(input[i]&0xFF));
			    mOutBuf.write('?');
			    break;

                        }                        
                        else {
                            // Search the gaiji table.
                            if(isgaiji){
                            	// Looks up the pair starting at i, so input[i+1] must exist; the
                            	// check above guarantees this.
                            	resultByteInt = getCharFromTable(input, i, mGaiji);
				if (resultByteInt!=-1){
					// The table's integer code is split into output bytes before writing.
					resultByteArray = splitIntIntoByteArray(resultByteInt);
					mOutBuf.write(resultByteArray);
                                	// Together with the loop's i++, this skips both bytes of the
                                	// pair.
                                	i++;
                                	// When the pair just consumed ends the input, KO is written
                                	// here and the state is reset to 0, so the check after the
                                	// loop does not write a second KO.
                                	if (endsko && i==inputSizeInByte-1) {
                                        	mOutBuf.write(0x29); // KO
                                        	stat = 0;
                                	}
                                	break;
				}
			    }
				/* No Gaiji has been defined: check with the non-standard Table */
				resultByteInt = getCharFromTable(input,i,mNoneStandardTable);
				// Same handling as a gaiji hit, including the KO written at the end of the input.
				if (resultByteInt!=-1){
					resultByteArray = splitIntIntoByteArray(resultByteInt);
					mOutBuf.write(resultByteArray);
                               		i++;
                               		if (endsko && i==inputSizeInByte-1) {
                                      		mOutBuf.write(0x29); // KO
                                      		stat = 0;
                               		}
                               		break;
				}

				/* Not a defined Gaiji: convert through SJIS to EUC */
                            resultByteArray = sjis2euc((byte)(input[i]&0xFF), (byte)(input[i+1]&0xFF), i, throwsexcept);

                            // Pairs found in neither table go through sjis2euc, which receives the
                            // position and the throwsexcept flag so that it can report or replace
                            // an unconvertible pair itself.
                            mOutBuf.write(resultByteArray);

                            // Skips the trail byte. No KO is written here at the end of the input;
                            // the check after the loop covers that case.
                            i++; // Consume a single byte.
                        }
                    }

                    // Leave KANJI state and insert KO
                    else {
                        if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgTransit("KO",i);
                        // 41 is 0x29, the same KO byte used in the endsko branches.
                        mOutBuf.write(41); // KO
                        stat = 0;
                        // Cancels the loop's i++ so this ASCII or half-width byte is converted
                        // next in single-byte state.
                        i--;	  // Pushback
                    }
                    break;
                }
                // This single increment also advances past bytes handled by the break statements
                // above.
                i++;
            }
            // Input that ends while still in KANJI state is closed with KO only when endsko is
            // set; otherwise the output ends in double-byte mode.
            if (endsko && stat==1) {
                mOutBuf.write(41);
            }
        }

        // Conversion for all single bytes.
        else if (charsize == 1) {
            // In fixed single-byte mode no lead-byte check is made and no KI or KO is written, so
            // double-byte input is converted byte by byte.
            for (int i=0; i<inputSizeInByte; i++) {

                // Character to Character conversion
	        if(isgaiji){
                    // Into Gaiji.
                    resultByteInt = getByteFromTable(input[i], i, mGaiji);
        	    if (resultByteInt!=-1) {
                        mOutBuf.write(resultByteInt);
                        continue;
                    }
	        }

                // The same unsigned indexing is used as in mixed mode.
                resultByteInt = mSNGLJisToEbcidic[input[i]&0xFF];
                if (mDebug!=null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i],resultByteInt,i,false);

                mOutBuf.write(resultByteInt);
            }
        }

        // Conversion for all double bytes.
        else if (charsize == 2) {
            // Fixed double-byte mode needs an even length; otherwise it throws before writing any
            // output.
            if (inputSizeInByte%2!=0) {
                throw new EncodingConversionException("Invalid String Length: "+inputSizeInByte);
            }

            // i moves in steps of two, so input[i+1] always exists once the length check has
            // passed.
            for (int i=0; i<inputSizeInByte; i+=2) {

                // Character to Character conversion
                if(isgaiji){
                    // Gaiji entries take priority over the non-standard pairs.
                    resultByteInt = getCharFromTable(input, i, mGaiji);
                    if (resultByteInt!=-1){
			resultByteArray = splitIntIntoByteArray(resultByteInt);
			mOutBuf.write(resultByteArray);
                        continue;
                    }
		}

	        /* Check in the none standard table */
		resultByteInt = getCharFromTable(input,i,mNoneStandardTable);
                // A code found in the non-standard table bypasses sjis2euc for this pair.
                if (resultByteInt!=-1){
			resultByteArray = splitIntIntoByteArray(resultByteInt);
			mOutBuf.write(resultByteArray);
                        continue;
                }

                // No KI or KO framing is added in this mode; every pair becomes the bytes returned
                // by sjis2euc.
                resultByteArray = sjis2euc((byte)(input[i]&0xFF), (byte)(input[i+1]&0xFF), i, throwsexcept);
                // Regular Characters.
                mOutBuf.write(resultByteArray);
            }
        }

        else {
            // The buffer has already been reset by this point, so an invalid size still discards
            // the previous result.
            throw new EncodingConversionException("Invalid Character Size: "+charsize);
        }

        // The result reflects only this call's input, because of the reset at the start.
        return mOutBuf.toByteArray();
    }

    /**
     * Converter main method.
     * @param byteInput
     * @return the converted bytes
     */
    @Override
    public byte[] convert(byte[] byteInput) throws EncodingConversionException, IOException{
        // Delegates with the defaults stored by the fullest constructor, so instances built with
        // the other constructors use whatever values those fields already hold.
        return convert(byteInput, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept, mEndKO, mNoneStdKI);
    }

}
