/*
 * Reads a file like a plain FileInputStream and, when marked temporary, deletes that file on
 * close. ReadRemoteStreamImpl opens one with the flag set on a copy it fetched into a temporary
 * file, while ReadLocalStreamImpl uses the one-argument constructor, so its file is kept.
 */
package com.cyvonor.repository.file.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A FileInputStream that knows whether its file is temporary and
 * deletes a temporary file when closed.
 * 
 */

public class RepositoryFileInputStream extends FileInputStream {
	static final String RCS_ID = "";

	//***************************************************************************
	//
	// Ctors.
	// 
	//***************************************************************************

	////////////////////////////////////////////////////////////////////////////

	RepositoryFileInputStream( String value ) throws FileNotFoundException {
		super( value );
		mName = value;
	} // end: method

	////////////////////////////////////////////////////////////////////////////

	RepositoryFileInputStream( String value, boolean isTemporary )
	 throws FileNotFoundException {
		super( value );
		mName        = value;
		mIsTemporary = isTemporary;
	} // end: method

	//***************************************************************************
	//
	// Public Methods.
	// 
	//***************************************************************************

	////////////////////////////////////////////////////////////////////////////

	public void setTemporary( boolean value ) {
		mIsTemporary = value;
	} // end: method

	////////////////////////////////////////////////////////////////////////////

	public void close() throws IOException {
		// The stream is closed before the delete so the file is no longer held open when it is
		// removed.
		super.close();

		// delete temp files.
		if ( mIsTemporary ) {
			File file = new File( mName );
			file.delete();
		}
	} // end: method

	/**
	 * Defaults to false, so a stream from the one-argument constructor keeps its file unless
	 * setTemporary(true) is called before close.
	 */
	private boolean mIsTemporary = false;
	private String  mName        = "";
}
