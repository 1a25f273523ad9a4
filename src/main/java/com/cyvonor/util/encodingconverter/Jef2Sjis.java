/*
 * Converts JEF bytes to Shift_JIS in one of three modes chosen by charsize: mixed text where shift
 * bytes switch between single and double byte runs, all single bytes, or all byte pairs. Single
 * bytes go through a gaiji lookup when enabled, else a 256-entry table. Pairs go through
 * convertDBCS, which tries the gaiji table, then the non-standard table parsed from the embedded
 * text, then JIS arithmetic via jis2sjis. The seven-argument convert does the work, and the
 * one-argument form replays the options a constructor stored in inherited fields. Output gathers
 * in the inherited buffer, which convert resets before writing.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * This is the main class for JEF to Sjis conversion, the reverse of Sjis2Jef.
 *
 */


public class Jef2Sjis extends BaseConverter implements EncodingConverter
{
    // Singlebyte table
    private final int mSNGLEbcidicToJis[] = {
    0x00,0x01,0x02,0x03,0x3f,0x09,0x3f,0x1c,0x3f,0x3f,0x3f,0x0b,0x0c,0x0d,0x3f,0x3f,
    0x10,0x11,0x12,0x13,0x3f,0x3f,0x08,0x3f,0x18,0x19,0x3f,0x3f,0x1a,0x1d,0x1e,0x1f,
    0x3f,0x3f,0x3f,0x3f,0x3f,0x0a,0x17,0x1b,0x3f,0x3f,0x3f,0x3f,0x3f,0x05,0x06,0x07,
    0x3f,0x3f,0x16,0x3f,0x3f,0x3f,0x3f,0x04,0x3f,0x3f,0x3f,0x3f,0x14,0x15,0x3f,0x3f,
    0x20,0xa1,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xa0,0x2e,0x3c,0x28,0x2b,0x7c,
    0x26,0xaa,0xab,0xac,0xad,0xae,0xaf,0x3f,0xb0,0x3f,0x21,0x5c,0x2a,0x29,0x3b,0xfd,
    0x2d,0x2f,0x61,0x62,0x63,0x64,0x65,0x66,0x67,0x68,0x3f,0x2c,0x25,0x5f,0x3e,0x3f,
    0x5b,0x69,0x6a,0x6b,0x6c,0x6d,0x6e,0x6f,0x70,0x60,0x3a,0x23,0x40,0x27,0x3d,0x22,
    0x5d,0xb1,0xb2,0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0x71,0xbb,0xbc,0xbd,0xbe,
    0xbf,0xc0,0xc1,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0x72,0x3f,0xca,0xcb,0xcc,
    0xff,0x7e,0xcd,0xce,0xcf,0xd0,0xd1,0xd2,0xd3,0xd4,0xd5,0x73,0xd6,0xd7,0xd8,0xd9,
    0x5e,0x80,0xfe,0x74,0x75,0x76,0x77,0x78,0x79,0x7a,0xda,0xdb,0xdc,0xdd,0xde,0xdf,
    0x7b,0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x3f,0x3f,0x3f,0x3f,0x3f,0x3f,
    0x7d,0x4a,0x4b,0x4c,0x4d,0x4e,0x4f,0x50,0x51,0x52,0x3f,0x3f,0x3f,0x3f,0x3f,0x3f,
    0x24,0x3f,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5a,0x3f,0x3f,0x3f,0x3f,0x3f,0x3f,
    0x30,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x39,0x3f,0x3f,0x3f,0x3f,0x3f,0x3f
    };

    /**
     * Each data line pairs a four-hex-digit JEF code with the four-hex-digit SJIS code that
     * Sjis2Jef's non-standard table gives it.
     */
    private String mJEFtoSJISNoneSTDChars=
    "# JEF -> SJIS\n"+
"4040 8140\n"+
"43CB 8ba0\n"+
"43CC 8bcd\n"+
"43CD 8c91\n"+
"43CE 96d7\n"+
"43DA 9365\n"+
"43DB 995c\n"+
"43E9 8f55\n"+
"43EE 996a\n"+
"43F0 996c\n"+
"44A5 8de1\n"+
"44A6 929c\n"+
"44D0 948d\n"+
"45D5 8ba8\n"+
"45E4 8958\n"+
"45EC 94be\n"+
"47B8 8a85\n"+
"47B9 88a0\n"+
"47BA 8952\n"+
"47BB 895c\n"+
"47BC 8a9a\n"+
"47C8 8bc4\n"+
"47C9 92cb\n"+
"47CA 9355\n"+
"47CB 9367\n"+
"48C7 9384\n"+
"48C8 9ac2\n"+
"49EC 8c99\n"+
"49ED 9551\n"+
"49EE 95d8\n"+
"49EF 9b5c\n"+
"4AC8 9b83\n"+
"4AE4 8bfb\n"+
"4AE5 8ec6\n"+
"4AE6 936a\n"+
"4AE7 9ba0\n"+
"4BF4 8d4a\n"+
"4BF5 9246\n"+
"4CD1 8fb1\n"+
"4CD2 955f\n"+
"4CD3 95f7\n"+
"4DC1 8b4a\n"+
"4DC2 8c64\n"+
"4EEA 89f8\n"+
"4EEB 96fa\n"+
"4EEC 9ca2\n"+
"4EF9 94e0\n"+
"4FA1 8c9d\n"+
"4FA2 8c9e\n"+
"4FBB 89fb\n"+
"50B1 9db7\n"+
"50B7 90a0\n"+
"50B8 90ef\n"+
"50B9 917e\n"+
"50BA 91b5\n"+
"50BB 92cd\n"+
"50BC 92bb\n"+
"50FC 8d56\n"+
"51FD 8a41\n"+
"51FE 8f8c\n"+
"52CD 9e4d\n"+
"52E2 91da\n"+
"52E3 90f0\n"+
"52E4 8fbd\n"+
"52E5 9249\n"+
"53BE 8df2\n"+
"54C4 968a\n"+
"54C5 8954\n"+
"54C6 8b94\n"+
"54C7 8bf9\n"+
"54C8 8de5\n"+
"54C9 8edb\n"+
"55AE 9641\n"+
"55AF 8f8d\n"+
"57A6 8ac0\n"+
"57C6 8d61\n"+
"57C7 91f3\n"+
"57C8 88fa\n"+
"57C9 88ec\n"+
"58AA 8edc\n"+
"58AB 90f7\n"+
"58AC 90f8\n"+
"58AD 97f9\n"+
"58AF 8dd1\n"+
"58BF 9476\n"+
"58C5 89e5\n"+
"58F9 9751\n"+
"59A1 91f4\n"+
"59A2 e0f4\n"+
"59A3 8e58\n"+
"5AAB e0dd\n"+
"5AB6 8d99\n"+
"5AB7 e14a\n"+
"5AF4 96fc\n"+
"5AF5 9189\n"+
"5BAC e1a9\n"+
"5BE3 95cb\n"+
"5BEC 8be9\n"+
"5CCD e1ed\n"+
"5CCF 8b5f\n"+
"5CD0 8c56\n"+
"5CEC 9398\n"+
"5CED 9448\n"+
"5DC6 9489\n"+
"5DC7 9542\n"+
"5DC8 e269\n"+
"5DD7 90fa\n"+
"5DEA 8b88\n"+
"5DEB 90fb\n"+
"5EC2 925c\n"+
"5EC3 94a2\n"+
"5EC4 95d1\n"+
"5EC5 97fa\n"+
"5EC6 e2b7\n"+
"5EDD 96e0\n"+
"5EDE e2e2\n"+
"5FDF 8c71\n"+
"5FE0 8f4a\n"+
"5FE1 e358\n"+
"5FE2 e365\n"+
"5FE3 e35a\n"+
"5FFD e3c4\n"+
"5FFE 9089\n"+
"60B2 8acb\n"+
"60B3 8ae3\n"+
"60FE e484\n"+
"61B3 88b0\n"+
"61B4 88ef\n"+
"61B5 8a8b\n"+
"61B6 8e46\n"+
"61B7 8f92\n"+
"61B8 8f93\n"+
"61B9 8fd3\n"+
"61EA 8c74\n"+
"62FC 9370\n"+
"62FD 95c1\n"+
"62FE 95cc\n"+
"63A1 969a\n"+
"63A2 9789\n"+
"63A3 9840\n"+
"63A4 9648\n"+
"63A5 e492\n"+
"63B3 90e4\n"+
"63B4 91fb\n"+
"63B5 9858\n"+
"63DE e5bb\n"+
"63EE 8a8c\n"+
"63EF 89a6\n"+
"64B4 e5ed\n"+
"64CC e651\n"+
"64D5 8cbf\n"+
"64D6 9146\n"+
"64D7 93e4\n"+
"65D4 9554\n"+
"65D5 e686\n"+
"66B2 9371\n"+
"66B8 e6e0\n"+
"66E2 e6e7\n"+
"66EA 8beb\n"+
"67F4 e78c\n"+
"67F5 90c0\n"+
"68D2 8c84\n"+
"68D9 93df\n"+
"68DE 9341\n"+
"69A1 8fdd\n"+
"69A2 94ae\n"+
"69A9 8e4b\n"+
"69AA 92c8\n"+
"69AB 96f8\n"+
"6BFE 9773\n"+
"6CCA 8a93\n"+
"6CCB 8c43\n"+
"6CCC 8fe2\n"+
"6CFB 9570\n"+
"6CFC 935e\n"+
"6CFD 966a\n"+
"6DC8 88b9\n"+
"6DC9 8961\n"+
"6DCA 8bc0\n"+
"6DCB 8e60\n"+
"6DCC 9049\n"+
"6DCD 96dd\n"+
"6DF8 91cb\n"+
"6EC7 88f1\n"+
"6EC8 8e49\n"+
"6EC9 924c\n"+
"6EEC 9690\n"+
"6EED e9cc\n"+
"6EF6 93bc\n"+
"6FB0 89a8\n"+
"6FB1 8d94\n"+
"6FB5 8cb2\n"+
"6FC3 8d8d\n"+
"6FC4 96cb\n"+
"6FC5 ea70\n"+
"6FD3 9ed1\n"+
"6FD8 91e1\n"+
"70B6 8bf2\n"+
"70B7 8fa3\n"+
"70B8 9158\n"+
"70B9 91ed\n"+
"70BA 9458\n"+
"70BB 9a4f\n"+
"70BC 9a59\n"+
"70BD 9a7d\n"+
"70BE 9346\n"+
"70BF 94d2\n"+
"70C0 9d80\n"+
"70C1 9d8c\n"+
"70C3 924d\n"+
"70C4 92c6\n"+
"70C5 93e8\n"+
"70C6 94f3\n"+
"70C7 9541\n"+
"70C8 9850\n"+
"70C9 9e64\n"+
"70CA 9e69\n"+
"70CB 9e8b\n"+
"70CC 9e94\n"+
"70D4 8b82\n"+
"70D5 9295\n"+
"70D6 934d\n"+
"70D7 93c0\n"+
"70D8 93d2\n"+
"70D9 93e5\n"+
"70DA 94ac\n"+
"70DB 956d\n"+
"70DC 97f8\n"+
"70DD 9fce\n"+
"70E0 898b\n"+
"70E4 9449\n"+
"70E6 e4b9\n"+
"70EB 9779\n"+
"70EC 8ed5\n"+
"70ED 97c9\n"+
"70EE 8949\n"+
"70EF 89de\n"+
"70F0 9080\n"+
"70F1 916b\n"+
"70F2 9487\n"+
"70F3 954e\n"+
"70F4 9698\n"+
"70F5 93d9\n"+
"70F6 9248\n"+
"70F7 91bb\n"+
"70F8 e7a7\n"+
"70FC 93f4\n"+
"76A7 81ca\n"+
"76A8 81e6\n"+
"76A9 81e0\n"+
"76AA 81df\n"+
"76D1 81f0\n"+
"76D3 81f1\n"+
"7CC0 84b8\n"+
"7CC1 84a1\n"+
"7CC2 84a2\n"+
"7CC3 84a3\n"+
"7CC4 84a4\n"+
"7CC5 84a6\n"+
"7CC6 84a8\n"+
"7CC7 84a5\n"+
"7CC8 84a7\n"+
"7CC9 84a9\n"+
"7CCA 84b5\n"+
"7CCB 84b6\n"+
"7CCC 84b7\n"+
"7CCD 84be\n"+
"7CCE 84b9\n"+
"7CD1 849f\n"+
"7CD2 84a0\n"+
"7CE6 84ac\n"+
"7CE7 84ad\n"+
"7CE8 84ae\n"+
"7CE9 84af\n"+
"7CF1 84b1\n"+
"7CF2 84b3\n"+
"7CF3 84b0\n"+
"7CF4 84b2\n"+
"7CF5 84b4\n"+
"7CF6 84aa\n"+
"7CF7 84ab\n"+
"7FA1 84bd\n"+
"7FA2 84ba\n"+
"7FA3 84bb\n"+
"7FA4 84bc\n"+
"7FD0 81b8\n"+
"7FD1 81b9\n"+
"7FD2 81ba\n"+
"7FD3 81bb\n"+
"7FD4 81bc\n"+
"7FD5 81bd\n"+
"7FD6 81be\n"+
"7FD7 81bf\n"+
"7FD8 81c8\n"+
"7FD9 81c9\n"+
"7FDA 81cb\n"+
"7FDB 81cc\n"+
"7FDC 81cd\n"+
"7FDD 81ce\n"+
"7FDE 81da\n"+
"7FDF 81db\n"+
"7FE0 81dc\n"+
"7FE1 81dd\n"+
"7FE2 81de\n"+
"7FE3 81e1\n"+
"7FE4 81e2\n"+
"7FE5 81e3\n"+
"7FE6 81e4\n"+
"7FE7 81e5\n"+
"7FE8 81e7\n"+
"7FE9 81e8\n"+
"7FEA 81f2\n"+
"7FEB 81f3\n"+
"7FEC 81f4\n"+
"7FED 81f5\n"+
"7FEE 81f6\n"+
"7FEF 81f7\n"+
"7FF0 81fc\n"+
"B0B3 e9cb\n"+
"B2A9 e9f2\n"+
"B3C2 e579\n"+
"B3C9 9d98\n"+
"B3F6 e27d\n"+
"B4C3 9ff3\n"+
"B4D2 e67c\n"+
"B6C6 ea9f\n"+
"B7DB e8f2\n"+
"B9DC e1e6\n"+
"BCC9 e541\n"+
"BFD9 e8d5\n"+
"C1A8 e6cb\n"+
"C4DB 9ae2\n"+
"C5D7 e1e8\n"+
"C5EE 9e8d\n"+
"C5F3 9fb7\n"+
"C6F6 e78e\n"+
"C7E8 e5a2\n"+
"C9B0 9e77\n"+
"CBEA eaa0\n"+
"CBF9 98d4\n"+
"CCF9 e54d\n"+
"CDDA eaa1\n"+
"CFB6 e2c4\n"+
"D0D6 9699\n"+
"D4E4 92d9\n"+
"D9F8 8a68\n"+
"DBD8 954f\n"+
"DBED 938e\n"+
"DEB9 9393\n"+
"DEF5 8ac1\n"+
"E0F6 eaa2\n"+
"E2E8 8d7b\n"+
"E2EA 9376\n"+
"E3DE 8a96\n"+
"E4C6 9855\n"+
"E9A2 8ec7\n"+
"E9AE 96f7\n"+
"E9DA 8a61\n"+
"EAA4 9488\n"+
"EBDD 8ad0\n"+
"ECCD 9147\n"+
"F0D7 9078\n"+
"F0F4 8c7a\n"+
"F2CD 88b1\n"+
"F2F4 89a7\n";
    /**
     * Set by every constructor before anything else uses it; convertDBCS consults it after the
     * gaiji table and before the JIS arithmetic.
     */
    private EncodingConversionTable mNoneStandardTable=null;


    /**
     * Constructor.
     *
     */
    public Jef2Sjis() throws NoSuchElementException,IOException{
	// Every constructor parses the embedded text into a new table right after super(), so each
	// instance holds its own parsed copy.
	super();
        mNoneStandardTable= new EncodingConversionTable(mJEFtoSJISNoneSTDChars);
    }

    /**
     * Constructor.
     *
     */
    public Jef2Sjis(int debuglevel) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mJEFtoSJISNoneSTDChars);
        setDebug(debuglevel);
    }

    /**
     * Constructor.
     *
     * @param gaijitable the gaiji table, or the name of the file holding it
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Jef2Sjis(String gaijitable) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mJEFtoSJISNoneSTDChars);
    	// Loads the gaiji overrides, which convert consults only when its isgaiji argument is
    	// true; constructors without a gaijitable leave mGaiji as the superclass set it.
    	mGaiji = new EncodingConversionTable(gaijitable);
    }

    /**
     * Constructor.
     *
     * @param gaijitable the gaiji table, or the name of the file holding it
     * @param debuglevel
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Jef2Sjis(String gaijitable, int debuglevel) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mJEFtoSJISNoneSTDChars);
        mGaiji = new EncodingConversionTable(gaijitable);
	setDebug(debuglevel);
    }

    /**
     * Constructor.
     *
     * @param gaijitable the gaiji table, or the name of the file holding it
     * @param debuglevel
     * @exception NoSuchElementException
     * @exception IOException
     */
    public Jef2Sjis(String gaijitable, int debuglevel,
		    boolean isgaiji,
		    int charsize,
		    boolean dbcsspace,
		    boolean throwsexcept,
		    boolean endsko,
		    boolean nonestdki) throws NoSuchElementException,IOException{
	super();
        mNoneStandardTable= new EncodingConversionTable(mJEFtoSJISNoneSTDChars);
        mGaiji = new EncodingConversionTable(gaijitable);
	setDebug(debuglevel);

	// These six fields are what the one-argument convert passes on, so only this constructor lets
	// a caller change them from the superclass values.
	mIsGaiji = isgaiji;
	mCharSize = charsize;
	mDBCSspace = dbcsspace;
	mThrowsExcept = throwsexcept;
	mEndKO = endsko;
	mNoneStdKI = nonestdki;
    }

    /**
     * Converter main method. In mixed mode KI (0x28, or 0x38 when nonestdki) starts a double byte
     * run and KO (0x29) ends it; neither is written. A double byte character is taken from the
     * gaiji table, then the non-standard table, else its bytes less bit 7 are JIS. A DBCS space
     * (0x4040 or 0x2020) becomes the space that dbcsspace chooses. endsko is not used.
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

        // A null input fails here with NullPointerException before the buffer is touched.
        int	inputSizeInByte = input.length;
        int	resultByteInt;

        // mOutBuf is an instance field reused across calls, so it is emptied first, and one
        // instance must not run two conversions at once.
        mOutBuf.reset();

        if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgInputString(input,inputSizeInByte,charsize);

        // Mixed mode: shift bytes are consumed, not copied, and stat records whether the following
        // bytes are single bytes (0) or lead and trail pairs (1); every call starts in single byte
        // state, whatever the previous call ended in.
        if (charsize == 0) { // Variable byte
            int	ki = nonestdki ? JEF_KI2 : JEF_KI1;
            int	stat = 0;	// State is ALPHA (single byte state)
            // For example KI, 0xB0, 0xA1, KO, 0xC1: KI sets stat to 1 and writes nothing, index 1
            // is not the last byte so convertDBCS handles 0xB0 0xA1 and i skips index 2, KO
            // returns stat to 0, and 0xC1 goes through the single byte table.
            for (int i=0; i<inputSizeInByte; i++) {
                // The KI and KO tests come before the state test, so a byte with either value
                // switches state even where a lead byte is expected; trail bytes are skipped by
                // the i++ below and never reach these tests.
                if ((input[i]&0xFF) == ki) {
                    if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgTransit("KI",i);
                    stat = 1;
                }
                else if ((input[i]&0xFF) == JEF_KO) {
                    if (mDebug!=null && mDebug.isDebugLevel1())	mDebug.dbgTransit("KO",i);
                    stat = 0;
                }
                else if (stat == 0) {
	            // A single-byte gaiji entry overrides the table; -1 from getByteFromTable means no
	            // entry, so the table lookup runs instead.
	            if(isgaiji){
                        resultByteInt = getByteFromTable(input[i], i, mGaiji);
        	        if (resultByteInt!=-1) {
                            mOutBuf.write(resultByteInt);
                            continue;
                        }
	            }
                    // Masking with 0xFF turns the signed byte into an index from 0 to 255, and the
                    // table has 256 entries, so every byte gets a mapping and none is rejected.
                    resultByteInt = mSNGLEbcidicToJis[input[i]&0xFF];
                    if (mDebug!=null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i],resultByteInt,i,false);
                    mOutBuf.write(resultByteInt);
                }
                else if (i==inputSizeInByte-1) {/* DBCS lead byte without a trailing byte */
                    // Reached only in double byte state: a final lead byte has no partner, so it
                    // raises the error or becomes a single '?' rather than reading past the array.
                    if (throwsexcept) throw new EncodingConversionException("Missing the Tail Byte in the last character: Lead Byte = "+hexPrint(input[i]&0xFF));
                    mOutBuf.write('?');
                }
                else {
                    // convertDBCS reads input[i] and input[i+1]; the last-byte test above keeps
                    // i+1 in range, and the i++ stops the trail byte being read again as a lead or
                    // shift byte.
                    mOutBuf.write(convertDBCS(input, i, isgaiji, dbcsspace, throwsexcept));
                    i++; // Consume the trail byte.
                }
            }
        }

        // Conversion for all single bytes.
        else if (charsize == 1) {
            // All-single mode has no shift handling: every byte, including KI and KO values, goes
            // through the gaiji lookup and the single byte table.
            for (int i=0; i<inputSizeInByte; i++) {
	        if(isgaiji){
                    resultByteInt = getByteFromTable(input[i], i, mGaiji);
        	    if (resultByteInt!=-1) {
                        mOutBuf.write(resultByteInt);
                        continue;
                    }
	        }
                resultByteInt = mSNGLEbcidicToJis[input[i]&0xFF];
                if (mDebug!=null && mDebug.isDebugLevel2()) mDebug.dbgChar(input[i],resultByteInt,i,false);
                mOutBuf.write(resultByteInt);
            }
        }

        // Conversion for all double bytes.
        else if (charsize == 2) {
            // An odd length is refused before any output, because the last byte would have no
            // trail byte for convertDBCS.
            if (inputSizeInByte%2!=0) {
                throw new EncodingConversionException("Invalid String Length: "+inputSizeInByte);
            }
            // Every two bytes form one character and no shift bytes are recognised, so a KI or KO
            // value is converted as part of a pair.
            for (int i=0; i<inputSizeInByte; i+=2) {
                mOutBuf.write(convertDBCS(input, i, isgaiji, dbcsspace, throwsexcept));
            }
        }

        else {
            // Only sizes 0, 1 and 2 are accepted; the buffer was reset above, so nothing partial
            // is returned.
            throw new EncodingConversionException("Invalid Character Size: "+charsize);
        }

        return mOutBuf.toByteArray();
    }

    /**
     * Converts the double byte character at position i.
     */
    private byte[] convertDBCS(byte[] input, int i, boolean isgaiji, boolean dbcsspace,
			       boolean throwsexcept) throws EncodingConversionException{
        // Masking gives unsigned values so the space tests and the 7-bit masking below work on 0
        // to 255.
        int	lead = input[i]&0xFF;
        int	tail = input[i+1]&0xFF;
        // Both 0x4040 and 0x2020 count as a double byte space and bypass every table, including
        // the gaiji one; makeDBCSSpace picks the output space from the dbcsspace flag.
        if ((lead==0x40 && tail==0x40) || (lead==0x20 && tail==0x20)) {
            byte[] space = makeDBCSSpace(dbcsspace);
            if (mDebug!=null && mDebug.isDebugLevel1()) mDebug.dbgChar(input[i],input[i+1],space[0],space[1],i,false);
            return space;
        }
        int	resultCharInt;
        // A gaiji entry wins over everything but the space test, and its result still passes
        // through sjisCharValidation along with throwsexcept.
        if (isgaiji) {
            resultCharInt = getCharFromTable(input, i, mGaiji);
            if (resultCharInt!=-1) return sjisCharValidation(splitIntIntoByteArray(resultCharInt), i, throwsexcept);
        }
        /* Check in the none standard table */
        resultCharInt = getCharFromTable(input, i, mNoneStandardTable);
        // A non-standard table hit is returned as is, without sjisCharValidation; otherwise bit 7
        // of each byte is cleared to give the JIS pair, e.g. 0xB0 0xA1 becomes 0x30 0x21, which
        // jis2sjis turns into Shift_JIS before validation.
        if (resultCharInt!=-1) return splitIntIntoByteArray(resultCharInt);

        /* Regular Characters: JEF through EUC to SJIS */
        return sjisCharValidation(jis2sjis((byte)(lead&0x7F), (byte)(tail&0x7F), i), i, throwsexcept);
    }

    /**
     * Converter main method.
     * @param byteInput
     * @return the converted bytes
     */
    @Override
    public byte[] convert(byte[] byteInput) throws EncodingConversionException, IOException{
        // Replays the options stored in the fields, so callers of this form get whatever the
        // chosen constructor left there.
        return convert(byteInput, mIsGaiji, mCharSize, mDBCSspace, mThrowsExcept, mEndKO, mNoneStdKI);
    }

}
