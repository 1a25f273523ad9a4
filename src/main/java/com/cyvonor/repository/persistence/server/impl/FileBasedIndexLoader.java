/*
 * Builds the in-memory repository index by walking a base directory tree and registering each XML
 * object file under its OID in a master table. loadRepositoryIndex lists the base directory and
 * hands the entries to visitAndIndex. visitAndIndex recurses into subdirectories, can filter files
 * by a substring of their path below the base directory, reads header fields through
 * getIntrinsicInformation, and passes an IndexedRepositoryInfoImpl to IndexManagerUtil.index. The
 * master table comes from the constructor and is filled in place, so callers see the results
 * through their own reference.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;
import com.cyvonor.repository.persistence.server.RepositoryIndexLoader;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.IndexManagerUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileBasedIndexLoader implements RepositoryIndexLoader {
	static final String RCS_ID = "$Id: FileBasedIndexLoader.java,v 1.8 2003/06/19 01:21:56 rtsang Exp $";
	static final String OID_KEY_DELIM = "/";

	static final String FILE_SUFFIX = ".xml";

	String mBaseDirectory = null;
	RepositoryPersister mPersister = null;
	Map mMasterTable = null;

	/**
	 * Stores its arguments without checking them; a null base directory is only rejected when
	 * loading starts.
	 */
	FileBasedIndexLoader(String baseDirectory, RepositoryPersister rpersistor, Map masterTable)
		throws RepositoryServerException {

		mBaseDirectory = baseDirectory;
		mPersister = rpersistor;
		mMasterTable = masterTable;

	}

	public void loadRepositoryIndex() throws RepositoryServerException {
		// With no pattern, every .xml file under the base directory is indexed.
		loadRepositoryIndex(null, false);
	}

	public void loadRepositoryIndex(String ooidOidPattern, boolean versionable)
		throws RepositoryServerException {

		if (mBaseDirectory == null) {
			throw new RepositoryServerException("Index base dir cannot be null");
		}

		File baseDir = new File(mBaseDirectory);
		// listFiles returns null when the path is not a directory or cannot be read.
		File fileList[] = baseDir.listFiles();

		// Nothing to index, return
		if (fileList == null) {
			return;
		}

		visitAndIndex(fileList, mMasterTable, ooidOidPattern);

	}

	/**
	 * Always throws, so callers must index through loadRepositoryIndex.
	 */
	public void loadIndexInfo(String fileName, StringBuffer data) throws RepositoryServerException {

		throw new RepositoryServerException("FileBasedIndexLoader does not support operation");

	}

	/**
	 * The walk is depth-first: a subdirectory is fully indexed when it is reached in the listing,
	 * before the siblings that follow it.
	 */
	protected void visitAndIndex(File[] fileList, Map pMasterTable, String ooidOidPattern) {

		// Break recursion
		if ((fileList == null) || (fileList.length == 0))
			return;

		String relPath = null;
		for (int i = 0; i < fileList.length; i++) {

			if (fileList[i].isDirectory()) { // If dir, recurse
				visitAndIndex(fileList[i].listFiles(), pMasterTable, ooidOidPattern);
			}

			else if (fileList[i].getName().endsWith(FILE_SUFFIX)) {

				// If we have a name pattern, check if we must index
				if (ooidOidPattern != null) {
					// Example: base "/repo" and file "/repo/a/b.xml" give "/a/b.xml", and the
					// pattern "a/" matches at position 1; being a plain substring test, it would
					// also match "/xa/b.xml".
					relPath = getRelativePath(fileList[i]);
					if (relPath.indexOf(ooidOidPattern) < 0) {
						continue;
					}
				}

				// Go index and get the name, OID, description, ACL, owner and alias
				Map map = getIntrinsicInformation(fileList[i]);

				String name = (String) map.get("Name");
				String oid = (String) map.get("OID");
				String desc = (String) map.get("Description");
				String aclInfo = (String) map.get("aclInfo");
				String ownerId = (String) map.get("OwnerOID");
				String alias = (String) map.get("Alias");

				// Files whose header yields no OID are skipped, including those whose parsing
				// failed; for indexed files the data and version info stay null and the alias
				// becomes the class-name alias.
				if (oid != null) {
					// Now add an indexed repository info and update index
					IndexedRepositoryInfo repositoryInfo =
						new IndexedRepositoryInfoImpl(
							name,
							desc,
							ownerId,
							aclInfo,
							null,
							null,
							alias);

					IndexManagerUtil.index(oid, repositoryInfo, pMasterTable);

				}

			}

		}

	}

	/**
	 * Parse errors are printed and swallowed, and the map is returned as it stands, so it may be
	 * empty.
	 */
	protected Map getIntrinsicInformation(File file) {

		// Get the intrinsic information
		Map map = new HashMap();
		try {
			RepositoryObjectHeaderParser.parseHeader(file, map);

		}
		catch (Exception ex) {
			ex.printStackTrace();

		}

		return map;

	}

	private String getRelativePath(File file) {

		String fileAbsPath = file.getAbsolutePath();
		// Drops as many leading characters as the base directory string has, so the result is the
		// path below the base only when the absolute path begins with that exact string.
		String fileRelPath = fileAbsPath.substring(mBaseDirectory.length());
		return fileRelPath;

	}

}
