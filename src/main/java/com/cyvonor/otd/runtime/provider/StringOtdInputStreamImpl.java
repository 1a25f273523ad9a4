/*
 * Reads an in-memory byte array, byte by byte, as an OtdInputStream.
 */
package com.cyvonor.otd.runtime.provider;

import com.cyvonor.otd.runtime.OtdInputStream;

////////////////////////////////////////////////////////////////////////

/**
 * An OtdInputStream over a byte array held in memory.
 */
public class StringOtdInputStreamImpl
	implements OtdInputStream
{

private final byte[] mData;
private int mPos = 0;

public StringOtdInputStreamImpl
	(
	byte[] data
	)
{
	mData = data;
}

public int read()
{
	// The mask makes byte 0xFF read as 255, so -1 means only the end of the data.
	return ( mPos < mData.length ) ? ( mData[mPos++] & 0xFF ) : -1;
}

}
