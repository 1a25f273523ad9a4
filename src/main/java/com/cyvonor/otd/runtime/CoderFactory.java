package com.cyvonor.otd.runtime;

import java.nio.charset.Charset;

////////////////////////////////////////////////////////////////////////

public class CoderFactory
{

///////////////////////////////////////////////////////////////////////
// method getCoder
///////////////////////////////////////////////////////////////////////

/**
 * Returns a coder for a Java charset name or alias ("UTF-8", "Shift_JIS"...). A name that is not
 * one is tried again without its '-' and '_', so "latin-1" gives ISO-8859-1 (alias "latin1").
 */
public static StringCoder getCoder
	(
	String name
	)
{
	if ( name == null )
		throw new IllegalArgumentException ( "no coder name" );

	// The second try drops '-' and '_'; for example "UTF_8" is retried as "UTF8".
	String[] tries = { name, name.replace ( "-", "" ).replace ( "_", "" ) };
	for ( int i = 0; i < tries.length; i++ )
		{
		// A name that is not a legal charset name makes isSupported throw
		// IllegalCharsetNameException, an IllegalArgumentException, before the second try.
		if ( Charset.isSupported ( tries[i] ) )
			return new CharsetCoder ( Charset.forName ( tries[i] ) );
		}

	throw new IllegalArgumentException ( "unknown coder '" + name + "'" );
}

//  A coder over a JDK charset; unmappable input becomes the charset's replacement.
private static class CharsetCoder
	implements StringCoder
{
	/**
	 * The coder holds no state but the charset, so one instance can be used by several threads.
	 */
	private final Charset mCharset;

	CharsetCoder ( Charset charset )
	{
		mCharset = charset;
	}

	public byte[] encode ( String text )
	{
		return text.getBytes ( mCharset );
	}

	public String decode ( byte[] data )
	{
		return new String ( data, mCharset );
	}
}

}
