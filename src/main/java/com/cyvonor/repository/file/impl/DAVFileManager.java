/*
 * Implements FileManager over a WebDAV server through one WebdavResource whose current path is
 * shared by all calls. Remote paths are built by prefixing the URL path kept in root to the
 * caller's path after backslashes become slashes. Listing and exists calls move that resource to
 * the target path and restore the previous path in a finally block, so they change shared state
 * while they run. Downloads go to a sibling ".tmp" file and can be served from, and copied into,
 * an optional local cache directory; uploads write a ".tmp" resource on the server and then move
 * it over the target.
 */
package com.cyvonor.repository.file.impl;

import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavResources;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;

public class DAVFileManager implements FileManager {
	public static final String RCS_ID = 
		"$Id: DAVFileManager.java,v 1.41 2006/01/04 03:43:04 cmbuild Exp $";

	/**
	 * Holds the connection and a current path; getDirectories, getFileNames and exists move that
	 * path and put it back, while the GET, PUT, MKCOL, MOVE and DELETE calls take full paths.
	 * close releases it and sets it to null.
	 */
	WebdavResource dav = null;
	/**
	 * Joined to caller paths by plain concatenation with no separator added: root "/repo" and path
	 * "/a.txt" give "/repo/a.txt", while path "a.txt" would give "/repoa.txt".
	 */
	private String root = null;
    /**
     * Null turns the local cache off; setCacheDirectoryName sets it to the given directory plus an
     * "FM" subdirectory, under which cached files mirror their remote relative paths.
     */
    private String mCacheDirectoryName = null;

	/**
	 * Any failure while opening the WebdavResource is wrapped in RepositoryException with the URL
	 * in its message.
	 */
	public DAVFileManager(URL pURL) throws RepositoryException {
		try {
			root	= pURL.getPath();
			dav = new WebdavResource(pURL.toString());
		} catch (Exception exc) {
			throw new RepositoryException("Could not do initialize WebDAV. url: " + pURL + " : " + exc.getMessage(), exc);
		}

	}
	
	/**
	 * A malformed server string fails in new URL before any WebDAV call, and surfaces as
	 * MalformedURLException rather than RepositoryException.
	 */
	public DAVFileManager(String pServer) throws MalformedURLException, RepositoryException {
		this(new URL(pServer));
	}

	public DAVFileManager(String pServer, boolean pDebug) throws MalformedURLException, RepositoryException {
		this(pServer);
		if (pDebug) {
			// Integer.MAX_VALUE is passed as the library's debug level; setDebug(false) passes 0.
			dav.setDebug(Integer.MAX_VALUE);
		}
	}
	
	public void setDebug(boolean pDebug) {
		dav.setDebug(pDebug ? Integer.MAX_VALUE : 0);
	}
	
	public Collection getDirectories() throws RepositoryException {
		try {
			// Type 1 makes getChildren keep only collections, listing whatever path the shared
			// resource currently points to, which is the constructor URL unless it has been moved
			// from outside.
			return getChildren(dav.getChildResources(), 1);
		} catch (Exception exc) {
			throw new RepositoryException("Could not do getDirectories. " + exc.getMessage(), exc);
		}
	}
	
	public Collection getDirectories(String pPath) throws RepositoryException {
	    // for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
		// A trailing slash is dropped so root + pPath names the collection itself: "/docs/"
		// becomes "/docs".
		if (pPath.endsWith("/")) {
			pPath = pPath.substring(0, pPath.length() - 1);
		}
		// The previous path is saved so the finally block can point the shared resource back at
		// it; without that, later no-argument listings would run against this directory.
		String oldPath =  dav.getPath();
		try {
			dav.setPath(root + pPath);
			return getChildren(dav.getChildResources(), 1);
		} catch (Exception exc) {
			throw new RepositoryException("Could not do getDirectories. path: " + pPath + " : " + exc.getMessage(), exc);
		} finally {
			try {
				dav.setPath(oldPath);
			} catch (Exception exc) {
				// Throwing from finally replaces any result or exception of the try block, so a
				// failed restore hides the original outcome.
				throw new RepositoryException("Could not do getDirectories. path: " + pPath + " : " + exc.getMessage(), exc);
			}
		}
	}

	/**
	 * Downloads into a local temp file first, like getFileOverwrite does,
	 * and renames the temp file to the final file name when everything is done.
	 *
	 */
	public VersionInfo getFile(String pPath, String pLocalFile) throws RepositoryException {
	    boolean isCachedFileExists = false;
        String tempFileName = null;
		VersionInfo retValue = null;
	    File tempFile = null;
	    
		// for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
        
        /*
         * Need to creat the parent directory of the file
         * as FileOutputStream does not create it
         */
        File localFile = new File(pLocalFile);
		try {
	        tempFile = new File(pLocalFile + ".tmp");

	        // getParent is null for a bare file name; the temp file then lands in the working
	        // directory and no directory check is made.
	        if ((tempFile.getParent() != null))
	        {
		        if (!tempFile.getParentFile().exists()) {
		            if (!new File(tempFile.getParent()).mkdirs()) {
		                throw new RepositoryException("Could not do getFile. remote path: " + pPath + " local path: " + pLocalFile + " : " + "Could not create parent directory: " + tempFile.getParent());	                
		            }
		        } else {
		        	// A stale ".tmp" from an earlier run is removed only when the parent already
		        	// existed; a freshly created parent cannot hold one.
		        	if (tempFile.exists()) tempFile.delete();
		        }
	        }
            // The lookup uses the normalized remote path as a relative path under the cache
            // directory.
            isCachedFileExists = isExistsInCache(pPath);
            tempFileName = tempFile.getAbsolutePath();
	        if (isCachedFileExists) {
	            copyFromCacheToLocalTempFile(pPath, tempFileName);
	        }
	        // The server is asked only when the cache missed or the cache copy failed, since
	        // copyFromCacheToLocalTempFile deletes the temp file on error; a successful GET writes
	        // straight into the temp file and is then copied into the cache.
	        if (!isCachedFileExists || !tempFile.exists()) {
		        if (!dav.getMethod(root + pPath, tempFile)) {
                    throw new RepositoryException("Could not do getFile. remote path: " + pPath + " local path: " + pLocalFile + " : " + dav.getStatusMessage());
		        } else {
		            copyFromLocalTempFileToCache(tempFileName, pPath);
		        }
	        }
            // After a successful rename the finally block's delete finds nothing; otherwise it
            // removes the leftover temp file.
            tempFile.renameTo(localFile);
		} catch (RepositoryException exc) {
			// RepositoryException is rethrown as is so its message is not wrapped twice; any other
			// exception gets both paths added.
			throw exc;
		} catch (Exception exc) {
			throw new RepositoryException("Could not do getFile. remote path: " + pPath + " local path: " + pLocalFile + " : " + exc.getMessage(), exc);
		} finally {
		    // make sure temp file always be removed in the finally clause
		    try { tempFile.delete();  } catch (Exception ignore) {}
        }
                
		return retValue;
	}
	
	public Collection getFileNames() throws RepositoryException {
		try {
			// Type 0 makes getChildren keep only non-collection resources.
			return getChildren(dav.getChildResources(), 0);
		} catch (Exception exc) {
			throw new RepositoryException("Could not do getFileNames. " + exc.getMessage(), exc);			
		}
	}

	public Collection getFileNames(String pPath) throws RepositoryException {
	    // for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
		// Saved for the same reason as in getDirectories; here a trailing slash in pPath is kept.
		String oldPath =  dav.getPath();
		try {
			dav.setPath(root + pPath);
			return getChildren(dav.getChildResources(), 0);
		} catch (Exception exc) {
			throw new RepositoryException("Could not do getFileNames. " + exc.getMessage(), exc);			
		} finally {
			try {
				dav.setPath(oldPath);
			} catch (Exception exc) {
				throw new RepositoryException("Could not do getFileNames. " + exc.getMessage(), exc);			
			}
		}
	}

	/**
	 * Downloads into a local temp file first and replaces the local file
	 * with it when everything is done.
     */
	public VersionInfo getFileOverwrite(String pPath, String pLocalFile) throws RepositoryException {
	    boolean isCachedFileExists = false;
        String tempFileName = null;
	    File tempFile = null;
	    File localFile = null;
	    
	    // for compatible with windows file path, change back slash to slash
	    pPath = pPath.replace('\\', '/');
	    
	    try {
	        tempFile = new File(pLocalFile + ".tmp");
	        if (null != tempFile.getParent()) {
	            File parentDirFile = new File(tempFile.getParent());
	            // mkdirs returns false when the directory already exists, so success is judged by
	            // the exists() test that follows rather than by its return value.
	            parentDirFile.mkdirs();
	            // make sure that the parent is created
	            if (!parentDirFile.exists()) throw new RepositoryException("Couldn't do getFileOverwrite. remote path: " + pPath + " local path: " + pLocalFile + " : " + "Could not do create parent directory. : " + parentDirFile.getAbsolutePath());
	        }

	        isCachedFileExists = isExistsInCache(pPath);
	        tempFileName = tempFile.getAbsolutePath();
	        if (isCachedFileExists) {
	            copyFromCacheToLocalTempFile(pPath, tempFileName);
	        }
	        // Same cache-or-server choice as getFile: a failed cache copy leaves no temp file,
	        // which sends the request to the server.
	        if (!isCachedFileExists || !tempFile.exists()) {
		        if (!dav.getMethod(root + pPath, tempFile)) {
                    throw new RepositoryException("Could not do getFileOverwrite. remote path: " + pPath + " local path: " + pLocalFile + " : webdav get failed. : " + dav.getStatusMessage());
		        } else {
		            copyFromLocalTempFileToCache(tempFileName, pPath);
		        }
	        }

	        // clean up local version if successful downloaded the remote file
	        localFile = new File(pLocalFile);
	        // The local file is removed before the rename, and the second exists() test turns a
	        // failed delete into an error, since renaming onto an existing file can fail on some
	        // platforms.
	        if (localFile.exists()) localFile.delete();
            if (localFile.exists()) {
                throw new RepositoryException("Could not do getFileoverwrite. remote path: " + pPath + " local path: " + pLocalFile + " : delete local file failed. file: " + localFile.getAbsolutePath());
            }
            if (!tempFile.renameTo(new File(pLocalFile))) {
                // a failed rename is treated as an error
                throw new IOException("Cannot rename file: " + tempFile.getAbsolutePath() + " to " + pLocalFile);
            }
	    } catch (RepositoryException exc) {
	        throw exc;
	    } catch (Exception exc) {
	        // Other exceptions, including the IOException from a failed rename, are wrapped with
	        // both paths; the finally block then deletes the temp file.
	        throw new RepositoryException("Could not do getFileOverwrite. remote path: " + pPath + " local path: " + pLocalFile + " : " + exc.getMessage(), exc);
		} finally {
		    // make sure temp file always be removed in the finally clause
		    try { tempFile.delete();  } catch (Exception ignore) {}
        }
	    return null;
	}

	public void createDirectory(String pPath) throws RepositoryException {
	    // for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
		try {
	        // Creates each missing ancestor collection in turn. For "a/b/c" it issues MKCOL for "a/",
	        // then "a/b/", then "a/b/c", skipping those that already exist.
	        int loop = pPath.indexOf("/");
		    // loop < length-1 stops before a trailing slash: "/a/b" probes "/", then "/a/", then
		    // the final call handles "/a/b"; "a/b/" probes "a/" and then hands "a/b/" to the final
		    // call.
		    while (loop > -1 && loop < pPath.length()-1) {
		        if (!exists(pPath.substring(0, loop+1)) && !dav.mkcolMethod(root + pPath.substring(0, loop+1))) {
                    throw new RepositoryException("Couldn't create directory: " + pPath + " : intermediate webdav.mkcolMethod failed. : " + dav.getStatusMessage());
		        }
		        // Searching from loop+1 moves to the next separator; two slashes in a row give a
		        // prefix that is probed like any other.
		        loop = pPath.indexOf("/", loop+1);
		    }
		    // A failed MKCOL on any level aborts the call. Collections that already exist are not
		    // requested again.
		    if (!exists(pPath) && !dav.mkcolMethod(root + pPath)) {
                throw new RepositoryException("Couldn't create directory: " + pPath + " : final webdav.mkcolMethod failed. : " + dav.getStatusMessage());
            }
		} catch (RepositoryException exc) {
		    throw exc;
        } catch (Exception exc) {
			
            throw new RepositoryException("Couldn't create directory: " + pPath + " : " + exc.getMessage(), exc);

		}
	}

	public void deleteDirectory(String pPath) throws RepositoryException {
	    // for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
		try {
			// A WebDAV DELETE on a collection removes its members as well, so no recursive walk is
			// made here.
			if (!dav.deleteMethod(root + pPath)) {
                throw new RepositoryException("Could not do delete directory. path: " + pPath + " : " + dav.getStatusMessage());
			}
        } catch (RepositoryException exc) {
		    throw exc;
            
		} catch (Exception exc) {
			throw new RepositoryException("Could not do delete directory. path: " + pPath + " : " + exc.getMessage(), exc);
		}
	}

	/**
	 * Because failures never leave this method, putFileOverwrite can call it when the remote
	 * target may not exist yet.
	 */
	public void deleteFile(String pPath) throws RepositoryException {
	    // for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
		try {
            if (!dav.deleteMethod(root + pPath)) {
                throw new RepositoryException("Could not do delete file: " + pPath + " : webdav delete failed. : " + dav.getStatusMessage());
            }
        } catch (RepositoryException exc) {
		    // failures are not passed on to the caller
            
		} catch (Exception exc) {
		    // failures are not passed on to the caller
        }

	}

	public boolean exists(String pPath) throws RepositoryException {
	    String fullPath = this.root + FileUtil.convertToUnixSlah(pPath);
		boolean retValue = false;
	            String oldPath = dav.getPath();
		try {
			dav.setPath(fullPath);
			// Each createDirectory level calls this method, so every probe moves the shared path
			// and restores it.
			retValue = dav.exists();
		} catch (Exception ignore) {
			// setPath throws for a missing resource: false is returned
			retValue = false;
		} finally {
			try {
				dav.setPath(oldPath);
			} catch (Exception ignore) {
				// the old path is there; a failure shows on the next call
			}
		}
		return retValue;
	}

    public VersionInfo putFile(String pLocalFile, String pPath) throws RepositoryException {
        VersionInfo versionInfo = null;
		// for compatible with windows file path, change back slah to slash
	    pPath = pPath.replace('\\', '/');
        // Delegates to putFileOverwrite, so an existing remote file is replaced; the slash
        // conversion above is repeated there and changes nothing further.
        versionInfo = putFileOverwrite(pLocalFile, pPath);
        return versionInfo;
    }
	
	public VersionInfo putFileOverwrite(String pLocalFile, String pPath) throws RepositoryException {
	    boolean isCachedFileExists = false;
	    VersionInfo versionInfo = null;
        
	    // for compatible with windows file path,  change back slah to slash
	    pPath = pPath.replace('\\', '/');
	    
		try {
	        if (-1 < pPath.indexOf("/")) {
	            // Parent collections come first: for "a/b/f.txt" createDirectory("a/b") makes "a/"
	            // and "a/b" as needed, while a path with no slash goes straight into the root
	            // collection.
	            createDirectory(pPath.substring(0,pPath.lastIndexOf("/")));
	        }
			File file = new File(pLocalFile);
			// Uploading to a sibling ".tmp" resource means the target is touched only after the
			// whole file has reached the server.
			if (!dav.putMethod(root + pPath + ".tmp", file)) {
			    throw new RepositoryException("Could not do putFile. remote path: " + pPath + " local path: " + pLocalFile + " : webdav put failed. : " + dav.getStatusMessage());
			}
			
            // Removing the old target first lets the move act as a plain rename to the final name;
            // the surrounding catch only prints, as deleteFile does not throw.
            try { deleteFile(pPath); } catch (Exception ignore) { ignore.printStackTrace();}
            
            // If the move fails, the ".tmp" resource stays on the server and a RepositoryException
            // is thrown.
            if (!dav.moveMethod(root + pPath + ".tmp", root + pPath))  {
				throw new RepositoryException("Could not do putFile. remote path: " + pPath + " local path: " + pLocalFile + " : webdav move failed. : " + dav.getStatusMessage());
			}
            
            // The cache is refreshed only for paths already cached, copying the local source over
            // the cached copy so later downloads read the new content.
            isCachedFileExists = isExistsInCache(pPath);
            if (isCachedFileExists) {
                copyFromLocalTempFileToCache(pLocalFile, pPath);
            }
            
		} catch (RepositoryException exc) {
            throw exc;
		} catch (Exception exc) {
			throw new RepositoryException("Could not do putFile. remote path: " + pPath + " local path: " + pLocalFile + " : " + exc.getMessage(), exc);
		}
        return versionInfo;   
	}

	public Collection getHistory(String pPath) {
		Collection retCollection = null;
		// TODO Add implementation 
		return retCollection;
	}
	
	/**
	 * A second close finds dav null and does nothing.
	 */
	public void close() throws Exception {
		if (dav != null) {
			dav.close();
		}
		dav = null;
	}
	
	/**
	 * pType 0 skips collections and pType 1 skips non-collections; any other value keeps both.
	 * Each name is the last path segment, so "/repo/docs/a.txt" yields "a.txt"; a path ending in
	 * "/" would yield an empty string.
	 */
	private Collection getChildren(WebdavResources pResources, int pType) throws Exception {
		WebdavResource[] list = pResources.listResources();
		Collection ret = new ArrayList();
		for (int ii = 0; ii < list.length; ii++) {
			boolean dir = list[ii].isCollection();
			if (((pType == 0) && (dir)) || ((pType == 1) && (!dir))) {
				continue;
			}
			String name = list[ii].getPath();
			name = name.substring(name.lastIndexOf("/") + 1);
			ret.add(name);
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.file.FileManager#getReadStream(java.lang.String)
	 */
	public ReadStream getReadStream(String pPath) throws RepositoryException {
		ReadStream rs = null;
		// TODO Add functionality here.
		return rs;
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.file.FileManager#listFiles(java.lang.String)
	 */
	public ReadStream[] listFiles(String pPath) throws RepositoryException {
		ReadStream[] rss = null;
		// TODO Add functionality here.
		return rss;
	}

    /**
     * Returns the URL path prefix used for remote paths, not a local directory.
     */
    public String getBaseDir() {
        return root;
    }
    
    /**
     * Exposes the shared resource; moving its path from outside changes what the no-argument
     * listing methods return.
     */
    public WebdavResource getDav() {
        return dav;
    }

    public void setCacheDirectoryName(String pCacheDirectoryName) {
        // Each call replaces the cache root: "/tmp/c" becomes "/tmp/c/FM" on a system whose
        // separator is "/".
        mCacheDirectoryName = pCacheDirectoryName + File.separator + "FM";
    }

    public void refreshAll() {
        // The cache root is passed to FileUtil.deleteDir and any exception is ignored;
        // mCacheDirectoryName stays set, so later downloads fill the cache again.
        if (mCacheDirectoryName != null) {
            try {
                File cachDir = new File(mCacheDirectoryName);
                FileUtil.deleteDir(cachDir);
            } catch (Exception ignore) {}
        }
    }
    
    private boolean isExistsInCache(String pPath) {
        boolean isCachedFileExists = false;
        File cachedFile = null;
        if (mCacheDirectoryName != null) {
            // A remote path starting with "/" gives a doubled separator here, which java.io.File
            // normalizes away.
            cachedFile = new File(mCacheDirectoryName + File.separator + pPath);
            isCachedFileExists = cachedFile.exists();
        }
        return isCachedFileExists;
    }    

    // pPath represents the sub-directory path of the cache root dir
    private void copyFromCacheToLocalTempFile(String pPath, String pTempFileName) throws IOException {
        String cacheFullFileName = null;
        File cacheFile = null;
        if (mCacheDirectoryName != null) {
            try {
                // The two-argument File constructor places the remote path under the cache root;
                // on failure the temp file is deleted so the caller's tempFile.exists() test sends
                // the request to the server.
                cacheFile = new File(mCacheDirectoryName, pPath);
                cacheFullFileName = cacheFile.getAbsolutePath();
                copyFile(cacheFullFileName, pTempFileName);
            } catch (Exception ignore) {
                // the cached file may not exist; ignore the exception and delete the temp file
                File temp = new File(pTempFileName);
                if (temp.exists()) temp.delete();
            }
        }
    }
    
    private void copyFromLocalTempFileToCache (String pTempFileName, String pPath) throws IOException {
        String cacheFullFileName = null;
        File cacheFile = null;
        if (mCacheDirectoryName != null) {
            cacheFile = new File(mCacheDirectoryName, pPath);
            cacheFullFileName = cacheFile.getAbsolutePath();
            
            try {
                // copyFile creates the parent directory when needed
                copyFile(pTempFileName, cacheFullFileName);
            } catch (Exception ignore) {
                // Deleting the partial copy keeps isExistsInCache from later reporting a truncated
                // file as cached.
                cacheFile.delete();
            }
        }
    }
    
	/**
	 * Copies with FileChannel.transferTo in 4096-byte slices: a 10000-byte file goes as 4096 bytes
	 * at 0, 4096 at 4096 and the remaining 1808 at 8192; a file of 4096 bytes or less goes in one
	 * call.
	 */
	private void copyFile(String from, String to) throws IOException, RepositoryException {
        File toFile = null;
	    byte[] buf = new byte[4096];
        File toDir = null;
        String toDirName = null;
	    FileChannel in = null;
		FileChannel out = null;
        File dir = null;
        
        long sizeLimit = 4096, totalSize = 0, currentPosition = 0;
	    
	    toFile = new File(to);
        toDirName = toFile.getParent();
        
        toDir = new File(toDirName);

        // The destination's parent is created when missing; mkdirs's result is ignored and the
        // exists() test below decides success.
        if (!toDir.exists() || !toDir.isDirectory()) {
            toDir.mkdirs();
        }
        
        if (!toDir.exists()) {
            throw new RepositoryException("Can't create directory named: " + toDirName);
        }
        
        try {
            // Create channel on the source
            in = new FileInputStream(from).getChannel();
            // Create channel on the destination
            out = new FileOutputStream(toFile).getChannel();
            totalSize = in.size();
            
            if (totalSize > sizeLimit) {
                do {
                    in.transferTo(currentPosition, sizeLimit, out);
                    totalSize -= sizeLimit;
                    currentPosition += sizeLimit;
                } while (totalSize >= sizeLimit);
                
                if (totalSize > 0) {
                    in.transferTo(currentPosition, totalSize, out);
                }
            } else {
                in.transferTo(0, in.size(), out);
            }
        } catch (Exception e) {
            // exception may be thrown when closing
            try {
                // The channels are closed here and again in finally; closing a FileChannel a
                // second time has no effect.
                if (in != null) in.close();
            } catch (Exception ignore) {}
            try {
                if (out != null) out.close();
            } catch (Exception ignore) {}
                
            throw new RepositoryException("Copy file failed.  from : " + from + " to : " + to + " : copy failed. : " + e.getMessage(),e);
		} finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignore) {}
            try {
                if (out != null) out.close();
            } catch (Exception ignore) {}
		}
	}

	public VersionInfo moveFileOverwrite(String pSource, String pTarget) throws RepositoryException {
		// Uploads the local source to the remote target through putFileOverwrite; the local source
		// file is left in place.
		return putFileOverwrite(pSource, pTarget);
	}
}
