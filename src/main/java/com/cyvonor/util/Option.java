package com.cyvonor.util;

////////////////////////////////////////////////////////////////////////

/**
 * Command-line options in the manner of getopt(3). spec lists the option letters; a letter
 * followed by ':' takes an argument, either attached ("-r5") or as the next word ("-r 5").
 * Letters without an argument may be grouped ("-tT"). Options end at the first word that does
 * not start with '-', at a lone "-", or after "--". A letter missing from spec is returned as it
 * is, without an argument, and the caller decides whether it is known.
 */
public class Option
{

private final String[] mArgs;
private final String mSpec;
private int mInd = 0;
private int mPos = 0;
private String mArg = null;

public Option
	(
	String[] args,
	String spec
	)
{
	mArgs = args;
	mSpec = spec;
}

///////////////////////////////////////////////////////////////////////
// method getOpt
///////////////////////////////////////////////////////////////////////

/**
 * @return the next option letter, or -1 when the options are done
 * @throws IllegalArgumentException if an option that takes an argument has none
 */
public int getOpt()
{
	// Cleared on every call, so getOptArg never returns an argument left over from an earlier
	// option.
	mArg = null;

	// mPos 0 means a new word starts here. Otherwise the letters of a grouped word such as "-tT"
	// continue.
	if ( mPos == 0 )
		{
		if ( mInd >= mArgs.length )
			return -1;

		String word = mArgs[mInd];
		if ( word.equals ( "--" ) )
			{
			mInd++;
			return -1;
			}

		// A lone "-" or a non-option word is not consumed, so getOptInd points at it. A "--" above
		// is consumed.
		if ( word.length() < 2 || word.charAt ( 0 ) != '-' )
			return -1;

		mPos = 1;
		}

	String word = mArgs[mInd];
	char c = word.charAt ( mPos++ );
	int at = mSpec.indexOf ( c );
	// ':' itself never takes an argument, even though it appears in spec.
	boolean takesArg = c != ':' && at >= 0 && at + 1 < mSpec.length() && mSpec.charAt ( at + 1 ) == ':';

	if ( takesArg )
		{
		if ( mPos < word.length() )
			mArg = word.substring ( mPos );
		else if ( mInd + 1 < mArgs.length )
			mArg = mArgs[++mInd];
		else
			throw new IllegalArgumentException ( "option '-" + c + "' requires an argument" );

		// An argument always ends the word. When it came from the next word, mInd already points
		// there and the increment below moves past it. For example, "-r 5" leaves mInd at 2.
		mPos = word.length();
		}

	if ( mPos >= word.length() )
		{
		mInd++;
		mPos = 0;
		}

	return c;
}

///////////////////////////////////////////////////////////////////////
// method getOptArg
///////////////////////////////////////////////////////////////////////

/**
 * @return the argument of the option getOpt last returned, or null
 */
public String getOptArg()
{
	return mArg;
}

///////////////////////////////////////////////////////////////////////
// method getOptInd
///////////////////////////////////////////////////////////////////////

/**
 * @return the index in args of the first word not yet read as an option
 */
public int getOptInd()
{
	return mInd;
}

}
