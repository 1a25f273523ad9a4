/*
 * Stores and fetches files in a directory tree on local disk, rooted at a base directory taken
 * from the path part of a URL. Methods that touch disk with a repository-relative path join it
 * onto baseDir, which always ends with a slash, and pass the result through inBaseDir, which
 * rejects anything that normalizes outside the base. Gets and puts go through copyFile, which
 * writes a temporary file beside the destination and renames it into place, so the destination
 * changes only after the whole copy has succeeded. moveFileOverwrite renames the source instead of
 * copying it, and the listing methods return plain names sorted into directories or regular files
 * by two filters.
 */
package com.cyvonor.repository.file.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The file manager that allows access to a local store (disk).
 */
public class LocalFileManagerImpl implements FileManager {
	/**
	 * The base directory is the URL's path part, so file:/data/repo becomes /data/repo/;
	 * setBaseDir creates it if missing and throws IllegalStateException if it names a regular
	 * file.
	 */
	public LocalFileManagerImpl( URL remoteURL ) throws IllegalStateException {
		// create base directory if does not exists
		// base dir does not exists => create
		// base dir is a file => error at startup
		setBaseDir( remoteURL.getPath() );
	}

	public LocalFileManagerImpl( String remoteURL )
	 throws MalformedURLException, IllegalStateException {
		this( new URL( remoteURL ) );
	}

	/**
	 * Returns names only, not full paths, of the immediate subdirectories of the base directory.
	 */
	public Collection getDirectories() {
		File    file  = new File( baseDir );
		File[]  files = file.listFiles( new MyDirectoryFilter() );
		List    ret   = new ArrayList();

		for ( int ii = 0; ii < files.length; ii++ ) {
			ret.add( files[ii].getName() );
		}

		return ret;
	}

	public Collection getDirectories( String remoteRelativePath ) {
		// The relative path is resolved against baseDir and checked by inBaseDir, which throws
		// IllegalArgumentException if it escapes the base, for example through ../ segments.
		File    file  = inBaseDir( new File( baseDir, remoteRelativePath ) );
		File[]  files = file.listFiles( new MyDirectoryFilter() );
		List    ret   = new ArrayList();

		// listFiles returns null when the path is missing or is not a directory, and the null test
		// turns that case into an empty list.
		for ( int ii = 0; files != null && ii < files.length; ii++ ) {
			ret.add( files[ii].getName() );
		}

		return ret;
	}

	/**
	 * Copies a repository file out to a local path and refuses to replace an existing local file;
	 * versionInfo is never assigned, so a successful call returns null.
	 */
	public VersionInfo getFile( String                 remoteFileWithRelativePath,
	                            String                 localFileWithFullPath )
	 throws RepositoryException {
		VersionInfo   versionInfo = null;

		try {
			// baseDir already ends with a slash, so plain concatenation gives a proper path:
			// /data/repo/ plus a/b.txt becomes /data/repo/a/b.txt.
			copyFile( inBaseDir( baseDir +  remoteFileWithRelativePath ), localFileWithFullPath, false );
		} catch ( IOException ex ) {
			throw new RepositoryException( 
				"Could not do getfile. remote path: " +
			    remoteFileWithRelativePath + " local path: " +
			    localFileWithFullPath + " : " +
			    ex.getMessage(), ex );
		}

		return versionInfo;
	}

	public Collection getFileNames() {
		File    file  = new File( baseDir );
		File[]  files = file.listFiles( new MyFileFilter() );
		List    ret   = new ArrayList();

		for ( int ii = 0; ii < files.length; ii++ ) {
			ret.add( files[ii].getName() );
		}

		return ret;
	}

	/**
	 * Same as the directory listing with a path, but MyFileFilter keeps only regular files.
	 */
	public Collection getFileNames( String remoteRelativePath ) {
		File    file  = inBaseDir( new File( baseDir, remoteRelativePath ) );
		File[]  files = file.listFiles( new MyFileFilter() );
		List    ret   = new ArrayList();

		for ( int ii = 0; files != null && ii < files.length; ii++ ) {
			ret.add( files[ii].getName() );
		}

		return ret;
	}

	/**
	 * Like getFile but with overwrite set, so an existing local file is replaced once the
	 * temporary copy has succeeded.
	 */
	public VersionInfo getFileOverwrite( String remoteFileWithRelativePath,
	                                     String localFileWithFullPath )
	 throws RepositoryException {
		try {
			copyFile( inBaseDir( baseDir +  remoteFileWithRelativePath ), localFileWithFullPath, true );
		} catch ( IOException ex ) {
			throw new RepositoryException( 
				"Could not do getFileOverwrite. remote path: " +
			    remoteFileWithRelativePath + " local path: " +
			    localFileWithFullPath + " : " +
			    ex.getMessage(), ex );
		}

		return null;
	}

	public void createDirectory( String remoteRelativePath ) throws RepositoryException {
		File dir = inBaseDir( new File( baseDir, remoteRelativePath ) );

		// mkdirs returns false when the directory already exists as well as on failure, so both
		// cases throw.
		if ( !dir.mkdirs() )
			throw new RepositoryException( 
				"Could not to create directory: " + remoteRelativePath );
	}

	public void deleteDirectory( String remoteRelativePath ) throws RepositoryException {
		// File.delete removes only a file or an empty directory, so a directory must be emptied
		// before this call.
		inBaseDir( new File( baseDir, remoteRelativePath ) ).delete();
	}

	/**
	 * Remove a remote file.
	 */
	public void deleteFile( String remoteFileWithRelativePath )
	 throws RepositoryException {
		// delete fails on a missing file or a non-empty directory, and either case throws; an
		// empty directory is removed like a file.
		if ( !( inBaseDir( new File( baseDir, remoteFileWithRelativePath ) ).delete() ) )
			throw new RepositoryException( 
				"Could not to deleteFile: " + remoteFileWithRelativePath );
	}

	public boolean exists( String remoteFileWithRelativePath )
	 throws RepositoryException {
		return inBaseDir( new File( baseDir, remoteFileWithRelativePath ) ).exists();
	}

	public VersionInfo putFile( String localFileWithFullPath,
	                            String remoteFileWithRelativePath )
	 throws RepositoryException {
		VersionInfo versionInfo = null;

		// Checked before copying so the message names both paths; copyFile would also refuse an
		// existing destination with overWrite false.
		if ( new File( inBaseDir( baseDir + remoteFileWithRelativePath ) ).exists() )
			throw new RepositoryException(
				"Remote file already exists in repository. local path : " + localFileWithFullPath + 
				" remote path : " + remoteFileWithRelativePath );

		try {
			copyFile( localFileWithFullPath, inBaseDir( baseDir + remoteFileWithRelativePath ), false );
		} catch ( IOException ex ) {
			throw new RepositoryException( 
				"Could not do putFile. local path: " + 
			    localFileWithFullPath + " remote path : " + 
			    remoteFileWithRelativePath + " : " + 
			    ex.getMessage(), ex );
		}

		return versionInfo;
	}

	public VersionInfo putFileOverwrite( String localFileWithFullPath,
	                                     String remoteFileWithRelativePath )
	 throws RepositoryException {
		VersionInfo versionInfo = null;

		try {
			copyFile( localFileWithFullPath, inBaseDir( baseDir + remoteFileWithRelativePath ), true );
		} catch ( IOException ex ) {
			throw new RepositoryException( 
				"Could not do putFileOverwrite. local path: " +
			    localFileWithFullPath +
			    " remote path : " +
			    remoteFileWithRelativePath +
			    " : " + ex.getMessage(), ex );
		}

		return versionInfo;
	}

	public Collection getHistory( String remoteFileWithRelativePath ) {
		Collection  retCollection = null;

		return retCollection;
	}

	/**
	 * Copies through a temporary file created in the destination directory, then deletes any old
	 * destination and renames the temporary file onto it. Because the temporary file sits in the
	 * same directory, the rename stays on one filesystem, and a failed copy leaves the destination
	 * untouched.
	 */
	protected void copyFile( String from, String to, boolean overWrite )
	 throws IOException, RepositoryException {
		String      path      = ".";
		File		tmpFile   = null;
		File        toFile    = null;
		FileChannel in        = null;
		FileChannel out       = null;
		File        dir       = null;
		long		sizeLimit = 4096L;
		long		totalSize = 0L;
		long		currentPosition = 0L;

		toFile = new File( to );

		if ( toFile.exists() && !overWrite )
			throw new RepositoryException( "File already exist: " + toFile.getAbsolutePath() );

		// The parent directory is the text before the last forward or back slash; with no slash
		// the current directory is used.
		int slashPos = Math.max( to.lastIndexOf( "/" ), to.lastIndexOf( "\\" ) );

		if ( slashPos >= 0 )
			path = to.substring( 0, slashPos );

		dir = new File( path );

		if ( !dir.exists() || !dir.isDirectory() )
			dir.mkdirs();

		if ( !dir.exists() )
			throw new RepositoryException( "Can't create directory named: " + path );

		// copy into a temporary file in the destination directory, then rename it
		tmpFile = File.createTempFile( "forCopy", ".tmp", dir );

        long remain      = 0L;
        long offset      = 0L;
        // Chunk size for the z/OS branch, where the channel is forced to disk after each full
        // chunk.
        long chunk       = 1000000L;	
        
		try {
			in  = new FileInputStream( from ).getChannel();
			out = new FileOutputStream( tmpFile ).getChannel();

            // on z/OS, copy in chunks and force each chunk to disk
            if (System.getProperty("os.name").equals("z/OS")){
                // Example: 2,500,000 bytes give two forced chunks of 1,000,000, then the last
                // 500,000 bytes go through the call after the loop.
                remain = in.size();
                while ( remain > chunk ) {
                    in.transferTo( offset, chunk, out );
                    remain -= chunk;
                    offset += chunk;
                    out.force( true );
                }
                in.transferTo( offset, remain, out );
                
			} else {
                // perform a direct channel-to-channel transfer 
                // in blocks of 4096 bytes with progressive writing
                
				totalSize = in.size();
			    // Up to 4096 bytes go in one call. Otherwise 4096-byte blocks are copied while at
			    // least 4096 remain, then one tail: 10,000 bytes give blocks at 0 and 4096 and a
			    // 1808-byte tail at 8192; exactly 8192 gives two blocks and no tail.
			    if ( totalSize > sizeLimit ) {			    	
			    	do{
			    		in.transferTo( currentPosition, sizeLimit, out );
			    		totalSize-=sizeLimit;
			    		currentPosition+=sizeLimit; 
			    	}while(totalSize>=sizeLimit);
			    	if (totalSize > 0){
			    		in.transferTo( currentPosition, totalSize, out );
			    	}
			    	
			    }else{
			    	in.transferTo( 0L, in.size(), out );
			    }
            }      
            
		} catch ( Exception e ) {
			// Any failure is reported as RepositoryException after closing both channels and
			// removing the temporary file, so no partial copy is left.
			try {
				if ( in != null )
					in.close();
			} catch ( Exception ex ) {}
			try {
				if ( out != null )
					out.close();
			} catch ( Exception ex ) {}
			tmpFile.delete();
			throw new RepositoryException( 
				"Copy file failed. " + 
			    " from : " + from + 
			    " to : " + to + 
			    " : copy failed. : " + e.getMessage(), e );
		} finally {
			// Runs on every path; closing an already closed FileChannel has no effect, so the
			// repeat close after an error is harmless.
			try {
				if ( in != null )
					in.close();
			} catch ( Exception ex ) {}
			try {
				if ( out != null )
					out.close();
			} catch ( Exception ex ) {}
		}

		// remove an existing destination before renaming
		if ( toFile.exists() ) {
			toFile.delete();
			// The second exists test detects a delete that did not take effect, before the rename
			// is tried.
			if ( toFile.exists() )
				throw new RepositoryException( 
				"Copy file failed. " + 
			    " from : " + from + 
			    " to : " + to + 
			    " : Cannot delete destination file: " + toFile.getAbsolutePath() );
		}

		try {

			// renameTo reports failure only through its boolean, so it becomes an IOException to
			// share the catch path that removes the temporary file.
			if ( !tmpFile.renameTo( toFile ) )
				throw new IOException(
					"Cannot rename file: " + tmpFile.getAbsolutePath() +
				    " to " + toFile.getAbsolutePath() );
		} catch ( Exception e ) {
			try {
				tmpFile.delete();
			} catch ( Exception ex ) {}
			throw new RepositoryException( 
				"Copy file failed. " + 
			    " from : " + from +
			    " to : " + to + 
			    " : rename failed. : " + 
			    e.getMessage(), e );
		} finally {
			tmpFile.delete();
		}
	}

	/**
	 * The field keeps a trailing slash for later string concatenation; the File check uses the
	 * parameter, which names the same directory.
	 */
	private void setBaseDir( String baseDir ) {
		this.baseDir = baseDir;
		if ( !this.baseDir.endsWith( "/" ) )
			this.baseDir += "/";

		File file = new File( baseDir );

		// base dir does not exists, create
		if ( file.exists() ) {
			// base dir is file, throw exception at startup 
			if ( file.isFile() )
				throw new IllegalStateException( "Base directory is a file." );

		} else {
			if ( !file.mkdirs() )
				throw new IllegalStateException( "Could not to create base directory." );
		}
	}

	public static final String RCS_ID = "$Id: LocalFileManagerImpl.java,v 1.40 2006/07/28 02:04:47 devuser Exp $";

	public static class MyDirectoryFilter implements FileFilter {
		public boolean accept( File file ) {
			return file.isDirectory();
		}
	}

	public static class MyFileFilter implements FileFilter {
		public boolean accept( File file ) {
			return file.isFile();
		}
	}

	private String baseDir = null;

	/**
	 * Both paths are made absolute and URI-normalized, removing . and .. segments; the target must
	 * start with the base plus a slash or equal the base. Example: /data/repo/../etc/x normalizes
	 * to /data/etc/x and is rejected for base /data/repo/. The original path is returned
	 * unchanged.
	 */
	private String inBaseDir( String path ) {
		String base   = new File( baseDir ).getAbsoluteFile().toURI().normalize().getPath();
		String target = new File( path ).getAbsoluteFile().toURI().normalize().getPath();

		if ( !base.endsWith( "/" ) )
			base += "/";
		// The second test accepts the base itself when its URI lacks a trailing slash, which toURI
		// adds only for existing directories.
		if ( !target.startsWith( base ) && !base.equals( target + "/" ) )
			throw new IllegalArgumentException( "Path is outside the base directory: " + path );
		return path;
	}

	private File inBaseDir( File file ) {
		inBaseDir( file.getPath() );
		return file;
	}

	public ReadStream getReadStream( String remoteFileWithRelativePath )
	 throws RepositoryException {
		ReadStream rs = null;

		return rs;
	}

	public ReadStream[] listFiles( String remoteFileWithRelativePath )
	 throws RepositoryException {
		ReadStream[] rss = null;

		return rss;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public boolean isUsingLocalFileManager() {
		return true;
	}

	public void refreshAll() {
		// nothing to refresh using a Local FileManager
	}

	/**
	 * Moves the local file into the repository, replacing an existing one; only the destination
	 * goes through inBaseDir, the source is used as given.
	 */
	public VersionInfo moveFileOverwrite( String localFileWithFullPath,
	                                      String remoteFileWithRelativePath )
	 throws RepositoryException {
		VersionInfo versionInfo = null;

		try {
			moveFile( localFileWithFullPath, inBaseDir( baseDir + remoteFileWithRelativePath ), true );
		} catch ( IOException ex ) {
			throw new RepositoryException( 
				"Could not do moveFileOverwrite. local path: " +
			    localFileWithFullPath +
			    " remote path : " +
			    remoteFileWithRelativePath +
			    " : " + ex.getMessage(), ex );
		}

		return versionInfo;
	}

	/**
	 * No temporary file here: an existing destination is deleted first and the source is renamed
	 * onto it, so the source is gone after success.
	 */
	protected void moveFile( String from, String to, boolean overWrite )
	 throws IOException, RepositoryException {
		String path     = ".";
		File   fromFile = null;
		File   toFile   = null;
		File   dir      = null;

		fromFile = new File( from );

		if ( !fromFile.exists() )
			throw new RepositoryException( "Source file does not exist: " +
			                               fromFile.getAbsolutePath() );

		toFile = new File( to );

		if ( toFile.exists() && !overWrite )
			throw new RepositoryException( "Destination file already exist: " +
			                               toFile.getAbsolutePath() );

		int slashPos = Math.max( to.lastIndexOf( "/" ), to.lastIndexOf( "\\" ) );

		if ( slashPos >= 0 )
			path = to.substring( 0, slashPos );

		dir = new File( path );

		if ( !dir.exists() || !dir.isDirectory() )
			dir.mkdirs();

		if ( !dir.exists() )
			throw new RepositoryException( "Can't create directory named: " + path );

		if ( toFile.exists() ) {
			toFile.delete();

			if ( toFile.exists() )
				throw new RepositoryException( "Move file failed. " + " from : " +
				                               from + " to : " + to +
				                               " : Cannot delete destination file: " +
				                               toFile.getAbsolutePath() );
		}

		try {
			// File.renameTo can fail for platform reasons such as crossing filesystems; that
			// surfaces as RepositoryException wrapping the IOException.
			if ( !fromFile.renameTo( toFile ) )
				throw new IOException(
					"Cannot rename file: " + fromFile.getAbsolutePath() + " to " +
				    toFile.getAbsolutePath() );
		} catch ( Exception e ) {
			throw new RepositoryException( "Move file failed. " + " from : " + from +
			                               " to : " + to + " : rename failed. : " +
			                               e.getMessage(), e );
		}
	}
}
