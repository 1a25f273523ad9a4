package com.cyvonor.weblogic.builder.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * This is a utility class, which create temporary directories/files safely.
 * It is compatibal with "Core Java Utilities".
 *
 */

public class TempFileHandler {
	public static final String PREFIX_PADDING = "zzz";
	
	public static final String DIR_SUFFIX = ".dir";
	public static final String SESSION_SUFFIX = ".session";
	/**
	 * Read once at class load; later changes to java.io.tmpdir are not seen.
	 */
	public static final String JAVA_IO_TMPDIR = System.getProperty("java.io.tmpdir");
	public static final String VERSION = "v0.0";
	public static final String TEMP_DIR_STARTS_WITH = "TEMP_FILE_HANDLER_"+VERSION+"_";
	
	/**
	 *    This is a temp file creator, which is compatible with "Core Java Utilities".
	 * It creates the file in a session directory so as to do safely temp file cleanup.
	 *
	 * @param prefix: same prefix parameter in java.io.File.createTempFile()
	 * @param suffix: same suffix parameter in java.io.File.createTempFile()
	 *
	 * @return the temp file
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		// Every call first purges stale session directories, then creates a new session directory
		// for this one file.
		File tempFile = null;
		
		// get all directories which match such as "TEMP_FILE_HANDLER_"
		cleanUpTempDirs(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory() && 
					pathname.getName().startsWith(TEMP_DIR_STARTS_WITH)) {
					return true;
				}
				
				return false;
			}
		});
		
		try {
			// create temp directory
			// 	first, create a temp file to reference directory name later on
			//	second, delete that temp file to make sure directory can be created
			//		without any interference 
			//	third, use that temp file name as a directory name to create directory
			File SystemTmpDir = new File(JAVA_IO_TMPDIR);
			File sessionTempDir = File.createTempFile(TEMP_DIR_STARTS_WITH, DIR_SUFFIX, SystemTmpDir);
			sessionTempDir.delete();
			
			if (!sessionTempDir.mkdirs()) {
				throw new IOException("Problem creating temporary directory:"+sessionTempDir.getAbsolutePath());
			}

			//  create a temp file with ".session" extention in java tmp dir
			String sessionFileName = sessionTempDir.getName() + SESSION_SUFFIX;
			// The marker sits beside the directory: TEMP_FILE_HANDLER_v0.0_42.dir gets
			// TEMP_FILE_HANDLER_v0.0_42.dir.session. While the marker exists cleanUpTempDirs
			// leaves the directory alone; it is deleted at JVM exit, so a later run purges the
			// directory.
			File sessionFile = new File(JAVA_IO_TMPDIR, sessionFileName);
			sessionFile.createNewFile();
						
			// this tempfile is delete on exit later on!!!
			sessionFile.deleteOnExit();

			// As documented, creating temp file need at least 3 chars 
			if (prefix == null) {
				// Example: "ab" becomes "abzzz", null becomes "zzz", and "Ejb" is kept as it is.
				prefix = PREFIX_PADDING;
			}
			else if (prefix.length() < 3) {
				prefix = prefix + PREFIX_PADDING;
			}
			
			// now actually creating temp file in temp dir.
			tempFile = File.createTempFile(prefix, suffix, sessionTempDir);
		} catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		
		return tempFile;
	} // end of createTempFile

	
	/**
	 * This method is intended to clean up the java temp directory
	 * which is used by "Core Java Utilities". It cleans up all temp
	 * directories which match java tmp dir name pattern.
	 *
	 * @param dirFilter a filter which is used to filter directories
	 *
	 */
	public static void cleanUpTempDirs(FileFilter dirFilter) {
		File SystemTmpDir = new File(JAVA_IO_TMPDIR);

		// filterd temp directories
		File[] tmpDirs = SystemTmpDir.listFiles(dirFilter);

		// iterate all temp directories and checking session file
		// if there session file, do not clean up, othwise ...
		for (int j=0; j<tmpDirs.length; j++) {
			File tmpDir = tmpDirs[j];
			// Looks for the marker in the same parent directory that createTempFile puts it in; a
			// directory without one belongs to an ended session and is emptied.
			File sessionFileDir = tmpDir.getParentFile();
			String sesionFileName = tmpDir.getName() + SESSION_SUFFIX;
			File sessionFile = new File(sessionFileDir, sesionFileName);
			if (!sessionFile.exists()) {
				cleanUpTempFiles(tmpDir);
			}

		} // end of for

	}
	

	/**
	 * This methos is used by cleanUpTempDirs() to clean up temp files
	 * if session file does not exist.
	 */
	private static void cleanUpTempFiles(File tempDir) {
		File[] tempfiles = tempDir.listFiles();

		// Here, use recursive technique!
		for (int j=0; j<tempfiles.length; j++) {
			// Files are deleted and subdirectories are emptied depth first.
			if (tempfiles[j].isFile()) {
				tempfiles[j].delete();
			}
			else {
				cleanUpTempFiles(tempfiles[j]);
			}
		}

		// Listed again because deletions can fail; the directory is removed only if it is now
		// empty.
		tempfiles = tempDir.listFiles();
		if (tempfiles.length <= 0) {
			tempDir.delete();
		}
	}


}
