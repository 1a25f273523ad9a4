package com.cyvonor.repository.file.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to encapsulate some infromation related to a stream.
 * Instances of this class can be used to get information related to a file without 
 * needing to know where the file is.  This particular implementation will retrieve
 * the file and make it available as a local stream before a readable stream is 
 * obtained.
 * 
 */

public class ReadRemoteStreamImpl implements ReadStream {

	static final String RCS_ID = "";

	/**
	 * Standard Ctor.
	 * 
	 */
	public ReadRemoteStreamImpl() {
		super();
	}

	/**
	 * Create a new instance of this class that uses the given FileManager instance.
	 * @param   fm              The FileManager instance to use.
	 */
	public ReadRemoteStreamImpl( FileManager fm )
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
		RepositoryFileInputStream rfis = null;
		File                      tmpFile = null;

		try {
			// A null directory puts the file in the system temporary directory. The name is "tmp",
			// random characters, then "ufm", with no dot before the suffix.
			tmpFile = File.createTempFile( "tmp", "ufm", null );
			// The overwrite variant is needed because createTempFile has already created the file.
			getFileManager().getFileOverwrite( mName,
				                               tmpFile.getAbsolutePath() );
			// Marked temporary, so closing the stream deletes the downloaded copy. If the fetch
			// throws, the empty temporary file is left behind.
			rfis = new RepositoryFileInputStream( tmpFile.getAbsolutePath(), true );
		} catch ( IOException ioe ) {
			throw new RepositoryException( 
				"Unable to get input stream for " + mName + "\n" + 
				ioe.getMessage(), ioe );
		}

		return rfis;
	} // end: method

	private String      mName           = "";
	private long        mSize           = 0;
	private long        mLastModified   = 0;
	private VersionInfo mVersionInfo    = null;
	private FileManager mFileManager    = null;
}
