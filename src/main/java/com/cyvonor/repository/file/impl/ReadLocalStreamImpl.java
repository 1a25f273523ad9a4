package com.cyvonor.repository.file.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A class to encapsulate some infromation related to a stream.
 * Instances of this class can be used to get information related to a file without 
 * needing to know where the file is.  
 * 
 */

public class ReadLocalStreamImpl implements ReadStream {

	static final String RCS_ID = "";

	/**
	 * Standard Ctor.
	 * 
	 */
	public ReadLocalStreamImpl() {
		super();
	}

	/**
	 * Create a new instance of this class that uses the given FileManager instance.
	 * @param   fm              The FileManager instance to use.
	 */
	public ReadLocalStreamImpl( FileManager fm )
	 throws FileNotFoundException {
		super();
		mFileManager = fm;
	}
	//***************************************************************************
	//
	// Public Methods.
	// 
	//***************************************************************************

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Set the name of this object.
	 */
	public void setName( String value ) {
		mName = value;
	} // end: method

	////////////////////////////////////////////////////////////////////////////

	public void setFileSize( long value ) {
		mSize = value;
	} // end: method

	////////////////////////////////////////////////////////////////////////////


	/**
	 * Set the last modified date (as the number of miliseconds from January 1, 1970)
	 */
	public void setLastModified( long value ) {
		mLastModified = value;
	} // end: method

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the name of this file.
	 */
	public String getName() {
		return mName;
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the last modified date (as the number of miliseconds from January 1, 1970)
	 */
	public long getLastModified() {
		return mLastModified;
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the size of the file that this stream represents.
	 */
	public long getFileSize() {
		return mSize;
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the version information for this file.
	 * @return	a reference to the VersionInfo object that describes this file,
	 * 			or null if none has been set.
	 * @see		com.cyvonor.repository.versioncontrol.VersionInfo
	 * 
	 */
	public VersionInfo getVersionInfo() {
		return mVersionInfo;
	}

	////////////////////////////////////////////////////////////////////////////

	public void setVersionInfo( VersionInfo value ) {
		mVersionInfo = value;
	}

	////////////////////////////////////////////////////////////////////////////

	FileManager getFileManager() {
		return mFileManager;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtain an {@link InputStream} that can be read for the content of the file
	 * this class represents.
	 */
	public InputStream getInputStream()
	 throws RepositoryException {
		InputStream            rfis = null;

		try {
			// The buffer passes close on to the RepositoryFileInputStream.
			rfis = new BufferedInputStream(
				new RepositoryFileInputStream( mName ) );
		} catch ( FileNotFoundException fnfe ) {
			throw new RepositoryException( 
				"Unable to get input stream for " + mName + "\n" + 
				fnfe.getMessage(), fnfe );
		}

		return rfis;
	} // end: method

	private String      mName           = "";
	private long        mSize           = 0;
	private long        mLastModified   = 0;
	private VersionInfo mVersionInfo    = null;
	private FileManager mFileManager    = null;
}
