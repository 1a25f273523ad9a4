/*
 * Builds an Ebcdic2Pc over its own fixed double byte and single byte tables and passes every
 * convert call straight to it. Its double byte table name differs from Ebcdicj2Sjis.getTablename,
 * so gaiji results are written as found, without the SJIS check. The first four constructors keep
 * the default options of Ebcdic2Pc: gaiji off and character size 0, which is the mixed SO/SI mode.
 */
package com.cyvonor.util.encodingconverter;

import java.io.IOException;
import java.util.NoSuchElementException;

public class Ebcdick2Euckr implements EncodingConverter {

	// Defaulted Table File Names
	private final String D_TABLE_NAME = "834T951.MAP";
	private final String S_TABLE_NAME = "03410440.RCA";

	// ----------------------------------------------------------------------------
	// Member Variables
	// ----------------------------------------------------------------------------
	private Ebcdic2Pc mEbcdic2Pc = null;

	/**
	 * No gaiji table is loaded here, so a convert call with the gaiji switch on throws
	 * EncodingConversionException.
	 */
	public Ebcdick2Euckr() 
		throws NoSuchElementException, IOException
	{
		mEbcdic2Pc = new Ebcdic2Pc(D_TABLE_NAME, S_TABLE_NAME);
	}

	public Ebcdick2Euckr(int debuglevel) 
		throws NoSuchElementException, IOException
	{
		mEbcdic2Pc = new Ebcdic2Pc(debuglevel, D_TABLE_NAME, S_TABLE_NAME);
	}

	public Ebcdick2Euckr(String gaijitable) 
		throws NoSuchElementException, IOException
	{
		mEbcdic2Pc = new Ebcdic2Pc(gaijitable, D_TABLE_NAME, S_TABLE_NAME);
	}

	public Ebcdick2Euckr(String gaijitable, int debuglevel) 
		throws NoSuchElementException, IOException
	{
		mEbcdic2Pc = new Ebcdic2Pc(gaijitable, debuglevel, D_TABLE_NAME, S_TABLE_NAME);
	}

	/**
	 * These options become the defaults that convert(byte[]) uses, and the gaiji table is loaded
	 * even when isgaiji is false.
	 */
	public Ebcdick2Euckr(String gaijitable, int debuglevel, boolean isgaiji, int charsize, boolean dbcsspace, boolean throwsexcept, 
			boolean endsko, boolean nonestdki)
		throws NoSuchElementException, IOException
	{
		mEbcdic2Pc = new Ebcdic2Pc(gaijitable, debuglevel, isgaiji, charsize, dbcsspace, throwsexcept,
				endsko, nonestdki, D_TABLE_NAME, S_TABLE_NAME);
	}

	public byte[] convert(byte[] input, boolean isgaiji, int charsize, boolean dbcsspace, 
			boolean throwsexcept, boolean endsko, boolean nonestdki)  
		throws EncodingConversionException, IOException
	{
		return mEbcdic2Pc.convert(input, isgaiji, charsize, dbcsspace, throwsexcept,
				endsko, nonestdki);
	}

	public byte[] convert(byte[] input) 
		throws EncodingConversionException, IOException
	{
		return mEbcdic2Pc.convert(input);
	}

}
