package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.versioncontrol.FileVCWrapper;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.jrcs.rcs.InvalidVersionNumberException;
import org.apache.commons.jrcs.rcs.Node;
import org.apache.commons.jrcs.rcs.ParseException;
import org.apache.commons.jrcs.rcs.STCArchive;
import org.apache.commons.jrcs.rcs.Version;

/**
 * The FileVCWrapperImpl class implements interface {@link
 * com.cyvonor.repository.versioncontrol.FileVCWrapper}. It provides a
 * way to access the file version control system. Various methods are
 * provided to store/retrieve and access versions of a file that is
 * stored in the version control system.
 *
 * <p>The version controlled files are placed under a directory called
 * <b>versioncontrol</b> under the directory passed to the constructor.</p>
 *
 * @see com.cyvonor.repository.versioncontrol.VCWrapper
 * @see com.cyvonor.repository.versioncontrol.FileVCWrapper
 *
 */
public final class FileVCWrapperImpl implements FileVCWrapper 
{
	static final String RCS_ID = "$Id: FileVCWrapperImpl.java,v 1.9 2005/07/22 17:45:36 devuser1 Exp $";
	/**
	 * Archive files carry this suffix; getFileNames strips it from directory entries and
	 * getTargetFileName appends it when a name lacks it.
	 */
	public static final String SUFFIX = ",v";

    /**
     * The textVCWrapper variable hold the instance of the <code>
     * VCWrapper</code> object which will be used for accessing
     * the text version control system.
     *
     */
	private VCWrapper textVCWrapper = null;
    
    /**
     * The baseDirectory variable hold the absolute path name of the
     * version control repository.
     *
     */
	private String baseDirectory = null;

    /**
     * @param directory The directory under which the version
     * control repository will exist.
     *
     */
	public FileVCWrapperImpl(String directory) 
		throws RepositoryServerException
	{
		String path = null;
		File file	= null;

		/***** Validation *****/
		validateArgument(
			"FileVCWrapperImpl Constructor",
			"baseDirectory",
			directory
		);
		/**** END - Validation *****/

		//Create the version control repository directory
		path = directory + File.separator + "versioncontrol";
		// For example a directory "/repo" gives "/repo" + separator + "versioncontrol", and that
		// path becomes baseDirectory.
		file = new File(path);

		// An existing directory is reused as is. mkdirs also creates missing parents, and a false
		// result from it is reported as FVC011 with the caller's directory, not the derived path.
		if (!file.exists()) {
			if (!file.mkdirs()) {
				RepositoryServerException rse = new RepositoryServerException("Unable to create base directory : " + path);

				rse.setServerError();

				RepositoryServerError se = rse.getServerError();
				se.setErrorCode("FVC011");
				se.addToErrorArguments(directory);

				throw rse;
			}
		}
		baseDirectory = path;
		// The text wrapper shares the same root, so both wrappers resolve relative names against
		// one directory.
		textVCWrapper = new VCWrapperImpl(baseDirectory);
	}

    /**
     * @return This method returns the version control repository directory,
     * which is the <b>versioncontrol</b> directory under the directory
     * passed in the constructor.
     */
	public String getBaseDirectory() 
	{
		return baseDirectory;
	}

	/**
	 * This method is used to get the locker at a particular version
	 * @param stcArchive
	 * @param version 
	 * @return String - locker's name
	 */
	private String getLocker(STCArchive stcArchive, Version version)
	{
		Node node = null;
		String sLocker = null;
		// Assumes the version exists in the archive; a null node here would fail on the next line.
		node = stcArchive.getNode(version);
		sLocker = node.getLocker();
		return sLocker;
	}
	/***************************************************************************************
	 *   Get from Repository
	 ***************************************************************************************/
    /**
	 *	This method is used to get the version information of a 
	 *  file from the text version control wrapper.
	 *
	 *  @param= This is the remote file name with the relative path
	 *  from the version control repository root directory.
	 *  @param= The version number of a remote file
	 *  @exception= RepositoryServerException
	 *  @return= Return the version information of a file
	 *
     */
	private VersionInfo getNewVersionInfo(String sFileNameWithRelativePath, String versionNumber)
		throws RepositoryServerException
	{
		VersionInfo versionInfo = null;
		versionInfo = textVCWrapper.getNewVersionInfo(sFileNameWithRelativePath,versionNumber);
		return versionInfo;
	}


	public static String getSuffix() {
		return SUFFIX;
	}
	
	boolean isVersionedFile(String sTargetFileNameWithRelativePath) {
		return textVCWrapper.isVersionedFile(sTargetFileNameWithRelativePath); 
	}
	
	// Delete utility method. not part of the interface
	void delete(String filename) throws RepositoryServerException, IOException {
		validateArgument("delete", "filename", filename);
		validatePath("delete", "filename", filename);
		File dest = new File(baseDirectory, filename);
		File parent = new File(dest.getParent());
		File[] files = parent.listFiles();
		for (int i=0; i<files.length; i++) {
			String name = files[i].getName();
			String base = dest.getName();
			if (name.equals(base) || name.equals(base + SUFFIX) || name.equals(base + SUFFIX + STCArchive.BACK_UP_EXT)
				|| (name.startsWith(base + ".") && name.substring(base.length() + 1).matches("[0-9]+(\\.[0-9]+)*"))) { 
				files[i].delete();
			}
		}
	}

	
	 /**
	  * This method is used internally by various public methods.
	  * This method will be used to return the pertinent information 
	  * of a version of a given file.
	  *
	  * @param= The archive of a file in question
	  * @param= The version number of a file
	  * @exception= RepositoryServerException
	  * @return= VersionInfoImpl - This object will contain the information
	  * about the version number of a given file. It will contain author name,
	  * date, remarks.
	  *
	  */

	 private VersionInfo getNewVersionInfo(STCArchive stcArchive, String versionNumber)
		 throws RepositoryServerException
	 {
		 VersionInfoImpl versionInfoImpl = null;
		 Version version = null;
		 Node node = null;
	 
		 versionInfoImpl = new VersionInfoImpl();
	 
		 // A null or empty versionNumber selects the head revision.
		 version = getVersion(stcArchive, versionNumber);
		 if (version == null)
		 {
			 RepositoryServerException rse = new RepositoryServerException("Version not found : " + versionNumber);
	 
			 rse.setServerError();
	 
			 RepositoryServerError se = rse.getServerError();
			 se.setErrorCode("FVC012");
			 se.addToErrorArguments(versionNumber);
	 
			 throw rse;
		 }
	 
		 node = stcArchive.getNode(version);
	 
		 versionInfoImpl.setAuthor(node.getAuthor());
		 // Branch is fixed to "1" because revisions are only added on the trunk.
		 versionInfoImpl.setBranch("1");		//Always branch from the primary branch
		 versionInfoImpl.setComment(node.getLog());
		 versionInfoImpl.setDate(node.getDate());
		 versionInfoImpl.setLock(node.getLocker());
		 versionInfoImpl.setTags(getVersionTags(stcArchive, versionNumber));
		 versionInfoImpl.setVersionNumber(version.toString());

		 // Versions are compared by their string form, so the latest flag is set only when the
		 // requested version is the current head.
		 if (version.toString().equals(stcArchive.getRevisionVersion().toString()))
			{
				versionInfoImpl.setLatestVersion(true);
			}
			
			return (VersionInfo) versionInfoImpl;
		}
	
	/***************************************************************************************
	 * Put to Repository - Check in Part 1
	 ***************************************************************************************/
	
	 /**
	  * This method is used to get a file's location that has to be
	  * copied to so that putting a file into the version control
	  * repository is successful.
	  *
	  * @param= The name of a file in question
	  * @param= The user name
	  * @exception= RepositoryServerException
	  * @return= String - Return the file path 
	  *
	  */

	public String getPutLocation(String remoteFileNameWithRelativePath,String user)
		throws RepositoryServerException 
	{
		String retLocation = null;
		String lastLocker=null;
		String sTargetFilePath = null;
		STCArchive stcArchive = null;
		Node node = null;
	
	
		Version version = null;
		File file = null;
		/***** Validation *****/
		validateArgument(
			"getPutLocation",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		validateArgument(
			"getPutLocation",
			"user",
			user
		);
		validatePath(
			"getPutLocation",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		/***** END - Validation *****/
	
		//Get the archive file path
		sTargetFilePath = getTargetFileName(remoteFileNameWithRelativePath);
	
	
	//lock the file
		try
		{
			file = new File(sTargetFilePath);
			if (file.exists())
			{
				stcArchive = new STCArchive(sTargetFilePath);
	
				// Only archives tagged STCBINARY are handled here; any other archive is refused as
				// FVC002.
				if (!IsFileBinary(stcArchive))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC002");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}				
				version = stcArchive.getRevisionVersion();
				lastLocker=getLocker(stcArchive,version);					
							
				// An empty locker counts as unlocked, and only a different, non-empty locker
				// blocks the call.
				if ((lastLocker != null) && (lastLocker.length() > 0) && (lastLocker.compareTo(user) != 0))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC004");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
					se.addToErrorArguments(version.toString());
					se.addToErrorArguments(lastLocker);
	
					throw rse;
				}
				//if not editable, setup the archive with new lock
				if ((lastLocker == null) || (!lastLocker.equals(user)))
				{
					stcArchive.addLock(user, version);
					node = stcArchive.getNode(version);
					node.setLocker(user);
				}
				//save the archive with the lock, as appropriate.
				stcArchive.save(sTargetFilePath);
				//compute the expected next revision number.
				version = version.next();
	
			}
			else	//no archive yet, first revision of the file
			{
				version=new Version("1.1");
			}
	
		}
		catch (ParseException pe)
		{
			RepositoryServerException ex = new RepositoryServerException(ExceptionUtil.getAllAsString(pe));
			ex.setServerError();
			ex.getServerError().setExceptionInfo(pe);
			ex.getServerError().setErrorCode("FVC001");
			ex.getServerError().addToErrorArguments(remoteFileNameWithRelativePath);
			throw ex;
		}
		catch (IOException ioe)
		{
			RepositoryServerException ex = new RepositoryServerException(ExceptionUtil.getAllAsString(ioe));
			ex.setServerError();
			ex.getServerError().setExceptionInfo(ioe);
			ex.getServerError().setErrorCode("FVC001");
			ex.getServerError().addToErrorArguments(remoteFileNameWithRelativePath);
			throw ex;
		}
		//return the filename to which we expect to save.
		retLocation = "versioncontrol" + File.separator  + remoteFileNameWithRelativePath + "." + version.toString();
		return retLocation;
	} 
	/**
	 * Returns the relative path of the head revision's data file, which is the text stored in the
	 * archive. It fails when there is no archive, when the archive is not binary, when the head is
	 * locked by another user, or when the data file is missing.
	 */
	public String getLocation(String remoteFileNameWithRelativePath,String user)
		throws RepositoryVersionLockedException, RepositoryServerException 
	{
		String retLocation = null;
		String lastLocker=null;
		String sTargetFilePath = null;
		STCArchive stcArchive = null;
	
		Version version = null;
		Object[] text	=new Object[] { "" };
		File file = null;
		String fullPath = null;
	
		/***** Validation *****/
		validateArgument(
			"getLocation",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		validateArgument(
			"getLocation",
			"user",
			user
		);
		validatePath(
			"getLocation",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		/***** END - Validation *****/
	
		//Get the archive file path
		sTargetFilePath = getTargetFileName(remoteFileNameWithRelativePath);
	
		try
		{
			file = new File(sTargetFilePath);
			if (file.exists())
			{
				stcArchive = new STCArchive(sTargetFilePath);
	
				if (!IsFileBinary(stcArchive))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC007");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}				
				version = stcArchive.getRevisionVersion();
				lastLocker=getLocker(stcArchive,version);					
							
				if ((lastLocker != null) && (lastLocker.length() > 0) && (lastLocker.compareTo(user) != 0))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC010");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
					se.addToErrorArguments(version.toString());
					se.addToErrorArguments(lastLocker);
	
					throw rse;
				}
				// For binary archives, the revision text is a single element holding the data file
				// name relative to baseDirectory.
				text = stcArchive.getRevision(version);
				retLocation = "versioncontrol" + File.separator  + (String)text[0];
				fullPath = getBaseDirectory() + File.separator  + (String)text[0];
				file	 = new File(fullPath);
	
				if (!file.exists())
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC008");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}
	
			}
			else	//no archive exists for this file
			{
				RepositoryServerException rse = new RepositoryServerException();
				rse.setServerError();
	
				RepositoryServerError se = rse.getServerError();
				se.setErrorCode("FVC006");
				se.addToErrorArguments(remoteFileNameWithRelativePath);
	
				throw rse;
			}
		}
		catch(Exception ex)
		{
			if (ex instanceof RepositoryServerException)
			{
				throw ((RepositoryServerException)ex);
			}
			else
			{
				RepositoryServerException rse = new RepositoryServerException(ExceptionUtil.getAllAsString(ex));
										  rse.setServerError();
										  rse.getServerError().setExceptionInfo(ex);
										  rse.getServerError().setErrorCode("FVC009");
	
				throw rse;
			}
		}
	
	
		return retLocation;
	}
	  
	 /**
	  *	This method is used to check in a file into the version control 
	  *  repository. The revision data must already exist at the location
	  *  of the next version. If no archive exists yet, a new archive
	  *  is created with version 1.1.
	  * 
	  *  @param= This is the remote file name with the relative path
	  *  from the version control repository root directory.
	  *  @param= The user name
	  *  @exception= RepositoryVersionLockedException
	  *  @exception= RepositoryServerException
	  *  @return= Return the the version information of a check in file
	  *
	  */
	
	public VersionInfo checkInFile(String remoteFileNameWithRelativePath,String user)
		throws RepositoryVersionLockedException, RepositoryServerException
	{
		VersionInfo versionInfo = null;
		String fullPath = null;
		String lastLocker=null;
		String sTargetFilePath = null;
		STCArchive stcArchive = null;
		Node node = null;
	
		Version version = null;
		Object[] text	=new Object[] { "" };
		File file = null;
	
		/***** Validation *****/
		validateArgument(
			"checkInFile",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		validateArgument(
			"checkInFile",
			"user",
			user
		);
		validatePath(
			"checkInFile",
			"remoteFileNameWithRelativePath",
			remoteFileNameWithRelativePath
		);
		/***** END - Validation *****/
	
		//Get the archive file path
		sTargetFilePath = getTargetFileName(remoteFileNameWithRelativePath);
	
		try
		{
			file = new File(sTargetFilePath);
	
			if (file.exists())
			{
				stcArchive = new STCArchive(sTargetFilePath);
	
				if (!IsFileBinary(stcArchive))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC002");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}
	
				version = stcArchive.getRevisionVersion();
				lastLocker=getLocker(stcArchive,version);
	
				if ((lastLocker != null) && (lastLocker.length() > 0) && (lastLocker.compareTo(user) != 0))
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC004");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
					se.addToErrorArguments(version.toString());
					se.addToErrorArguments(lastLocker);
	
					throw rse;
				}
	
				// Clears the lock in memory only; it reaches disk solely through the save below,
				// so a failed check for the data file leaves the lock on disk.
				if ((lastLocker == null) || (lastLocker.equals(user)))
				{
					node = stcArchive.getNode(version);
					node.setLocker("");
				}
	
				// The revision text is a file name, not file content. Head 1.3 of "a/b.txt" gives
				// "a/b.txt.1.4", which getPutLocation told the caller to fill.
				text[0] = remoteFileNameWithRelativePath + "." + version.next().toString();
	
				fullPath = getBaseDirectory() + File.separator  + text[0].toString();
				file	 = new File(fullPath);
	
				if (!file.exists())
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC003");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}
				// After addRevision the head moves to the new revision, so the node re-read below
				// is the new one.
				stcArchive.addRevision(text, "");
				version = stcArchive.getRevisionVersion();
	
				node = stcArchive.getNode(version);
	
				if (node == null)
				{
					RepositoryServerException rse = new RepositoryServerException();
									  rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
										  se.setErrorCode("FVC005");
										  se.addToErrorArguments(remoteFileNameWithRelativePath);
										  se.addToErrorArguments(version.toString());
	
					throw rse;
				}
	
				node.setAuthor(user);
		   }
		   else
		   {
			   version = new Version("1.1");
	
			   /**  the revision data must already exist at the location
					of the first version */
			   fullPath = getBaseDirectory() + File.separator  + remoteFileNameWithRelativePath + "." + version.toString();
				   text[0]	= remoteFileNameWithRelativePath + "." + version.toString();
	
	
			   file = new File(fullPath);
	
	
				if (!file.exists())
				{
					RepositoryServerException rse = new RepositoryServerException();
					rse.setServerError();
	
					RepositoryServerError se = rse.getServerError();
					se.setErrorCode("FVC003");
					se.addToErrorArguments(remoteFileNameWithRelativePath);
	
					throw rse;
				}
	
				//create the archive using the data we copied there.
				stcArchive = new STCArchive(text,"");
	
				node = stcArchive.getNode(version);
	
				if (node != null)
				{
					node.setAuthor(user);
					stcArchive.setFileName(sTargetFilePath);
					// The STCBINARY tag is what later calls use to recognise the archive; fOnlyTag
					// true defers writing to the save that follows.
					tag(stcArchive,"STCBINARY", version, true);
				}
	
		   }
		   stcArchive.save(sTargetFilePath);
		   // A null version number reports the newly saved head.
		   versionInfo = getNewVersionInfo(stcArchive, null);
	
		}
		catch(Exception ex)
		{
			if (ex instanceof RepositoryServerException) {
				throw ((RepositoryServerException)ex);
			} else {
				RepositoryServerException rse = new RepositoryServerException(ExceptionUtil.getAllAsString(ex));
				rse.setServerError();
				rse.getServerError().setExceptionInfo(ex);
				rse.getServerError().setErrorCode("FVC001");
				rse.getServerError().addToErrorArguments(remoteFileNameWithRelativePath);
				throw rse;
			}
	
		}
		return versionInfo;
	}

    /**
	 * This method is used to get the latest version
	 * information of a file.
	 *
	 * @param= This is the remote file name with the relative path
	 *		   from the version control repository root directory.
	 * @exception= RepositoryServerException
	 * @return= Return the version information of a file
	 *
	 */

	public VersionInfo getVersion(String remoteFileNameWithRelativePath)
		throws RepositoryServerException
	{
		VersionInfo versionInfo = null;

		versionInfo = getNewVersionInfo(remoteFileNameWithRelativePath,null);

		return versionInfo;
	}

	/**
	 * This method is used to get the history logs of a file.
	 *
	 * @param= This is the remote file name with the relative path from
	 *			 the version control repository root directory.
	 * @exception= RepositoryServerException
	 * @return= Return the history information of a file
	 *
	 */

	public Collection getHistory(String remoteFileNameWithRelativePath)
		throws RepositoryServerException
	{
		Collection coll = null;
		VCArgument vcArguments = new VCArgumentImpl();
		vcArguments.setTargetFileNameWithRelativePath(remoteFileNameWithRelativePath);
		try {
			coll = textVCWrapper.getHistoryLogs(vcArguments);
		} catch (RepositoryServerException rse) {
			rse.getServerError().setErrorCode("FVC017");
			rse.getServerError().addToErrorArguments(remoteFileNameWithRelativePath);
			throw rse;
		}
		return coll;
	}
	/**
	 *This method is used get all the file names under the remote file directory
	 *(only the files).
	 *
	 *@param= This is the remote file directory with the relative path from
	 *		  the version control repository root directory.
	 *@exception= RepositoryServerException
	 *@return= Return the names of the version controlled files in the directory
	 */

	public Collection getFileNames(String remoteFilePath) throws
		RepositoryServerException
	{
		Collection coll = new Vector();
		try {
			// An empty path lists the repository root without path validation. A null path throws
			// NullPointerException, which is reported as FVC016.
			if (remoteFilePath.length() > 0) {
				validatePath("getFileNames", "remoteFilePath", remoteFilePath);
				coll = getFileNamesOfVCFiles(this.getBaseDirectory() + File.separator + remoteFilePath);
			} else {
				coll = getFileNamesOfVCFiles(this.getBaseDirectory());
			}
		} catch (Exception e) {
				RepositoryServerException rse = new RepositoryServerException();
				rse.setServerError();
				rse.getServerError().setExceptionInfo(e);
				rse.getServerError().setErrorCode("FVC016");
				rse.getServerError().addToErrorArguments(this.getBaseDirectory()
											  + File.separator + remoteFilePath);
				throw rse;
		}

		return coll;
	}

	public Collection getFileNames() throws
		RepositoryServerException
	{
		Collection coll = new Vector();
		try {
			coll = this.getFileNamesOfVCFiles(this.getBaseDirectory());
		} catch (Exception e) {
			RepositoryServerException rse = new RepositoryServerException(ExceptionUtil.getAllAsString(e));
			rse.setServerError();
			rse.getServerError().setExceptionInfo(e);
			rse.getServerError().setErrorCode("FVC016");
			rse.getServerError().addToErrorArguments(this.getBaseDirectory());
			throw rse;
		}
		return coll;
	}


	private Collection getFileNamesOfVCFiles(String remoteFilePath) {
		Collection coll = new Vector();
		File file = new File(remoteFilePath);
		// listFiles returns null when the path is missing or not a directory; the resulting
		// exception reaches callers as FVC016.
		File[] files = file.listFiles(new MyFileFilter());
		for (int ii = 0; ii < files.length; ii ++) {
			if (files[ii].getName().endsWith(SUFFIX)) {
				// For example "doc.txt,v" yields "doc.txt". Because endsWith already matched,
				// indexOf gives the first ",v", which cuts names that contain ",v" earlier.
				int index = files[ii].getName().indexOf(SUFFIX);
				String fileName = files[ii].getName().substring(0, index);
				coll.add(fileName);
			} 	
		}
		return coll;
	}

    /**
     * This method is used to get the target file name with the actual
     * path in the version control repository. The file name is also
     * added with the correct suffix for version control files.
     *
     * @param sFileName The name of a file/version file to be computed
     * in the version control repository.
     * @return This method returns the absolute file name with the
     * path and suffix from the source file name.
     */
	private String getTargetFileName(String sFileName)
	{
		String sRepositoryFileName = new StringBuffer().append(getBaseDirectory()).append(File.separator).append(sFileName).toString();
		// Callers may pass a name that already ends in ",v"; the suffix is then not doubled.
		if (!sRepositoryFileName.endsWith(SUFFIX)) {
			sRepositoryFileName = new StringBuffer().append(sRepositoryFileName).append(getSuffix()).toString();
		}
		return sRepositoryFileName;
	}

	 /**
	  * This method is used to get a Version object using the version number
	  * provided.
	  *
	  * @param stcArchive The currently loaded version of the STCArchive instance.
	  * @param sVersionNumber The version number the Version object has to be built for.
	  * @return This method returns the Version object for a given version number.
	  *
	  */
	private Version getVersion(STCArchive stcArchive, String sVersionNumber) throws
	InvalidVersionNumberException
	{
		Version version = null;

		if ((null != sVersionNumber) && (sVersionNumber.length() != 0)) {
			version = stcArchive.getRevisionVersion(sVersionNumber);
		}
		else {
			version = stcArchive.getRevisionVersion();
		}

		return version;
	}

	 /**
	  * This method is used internally within this class to provide the
	  * getVersionTags functionality. This method returns a collection of
	  * of <code>String</code> objects.
	  *
	  * @param stcArchive The currently loaded version of the STCArchive instance.
	  * @param versionNumber The version number for which the tags are needed.
	  * A version number or a <code>null</code> object is supported for this method.
	  * @return This method returns a <code>Vector</code> object containing <code>String</code> objects.
	  * The current implementation of this method does not return a <code>null</code> object.
	  *
	  * @exception IllegalArgumentException If stcArchive is <code>null</code>.
	  */
	private Collection getVersionTags(STCArchive stcArchive, String versionNumber) throws RepositoryServerException
	{
		List ret = null;
		Map symbols = null;
		Collection keyset = null;
		Version ver = null;
		Version current = null;
		Iterator itr = null;
		String key = null;

		if (stcArchive == null) {
			throw new IllegalArgumentException();
		}

		if (versionNumber == null) {
			ver = stcArchive.getRevisionVersion();
		}
		else {
			ver = getVersion(stcArchive, versionNumber);
		}

		if (ver == null) {
			RepositoryServerException rse = new RepositoryServerException();

			rse.setServerError();

			RepositoryServerError se = rse.getServerError();
			se.setErrorCode("FVC012");
			se.addToErrorArguments(versionNumber);

			throw rse;
		}

		// Tags whose version equals ver are collected; STCBINARY is left out because it only marks
		// the archive type.
		symbols = stcArchive.getTags();
		keyset = symbols.keySet();

		// The null check comes after keySet has already been called, so it never takes effect.
		if (symbols != null) {

			ret = new Vector();
			for (itr = keyset.iterator(); itr.hasNext();) {
				key = (String) itr.next();
				current = (Version) symbols.get(key);

				if (!key.equals("STCBINARY")) {
					if (current.compareVersions(ver) == 0) {
						ret.add(key);
					}
				}
			}
		}

		return ret;
	}
	/**
		*	This method is used internally for checking is the file is 
		*  Binary or not.
		*
	**/
	private boolean IsFileBinary(STCArchive archive)
	{
		Map symbols = null;
		boolean isBinaryFile = false;
		if (archive != null)
		{
			symbols = archive.getTags();
			if (symbols.containsKey("STCBINARY")) {
				isBinaryFile = true;
			}
		}
		return isBinaryFile;
	}


	private void tag(STCArchive stcArchive,String sTag, Version version, boolean fOnlyTag) throws RepositoryServerException, IOException
	{
		Map tags = null;
		Version symbolVersion  = null;
    	String sFileWithPath = null;
		boolean bHasTag = false;

		tags = stcArchive.getTags();
    	sFileWithPath = stcArchive.getFileName();

		// A tag that already exists at the same version is a no-op; one at a different version
		// fails as FVC014.
		if (tags.containsKey(sTag)) {
			bHasTag = true;
			symbolVersion = (Version) tags.get(sTag);

			if (!version.equals(symbolVersion)) {
				RepositoryServerException rse = new RepositoryServerException();
										  rse.setServerError();

				RepositoryServerError se = rse.getServerError();
									  se.setErrorCode("FVC014");
									  se.addToErrorArguments(sTag);
									  se.addToErrorArguments(version.toString());

				throw rse;
			}
		}

		//Tag it if it is needed
		//Do not overwrite tag with the same name and version
		if (!bHasTag) {
			stcArchive.addSymbol(sTag, version);
			// With fOnlyTag false, the archive is saved to the file name it was loaded from or set
			// with setFileName.
			if (!fOnlyTag) {
				stcArchive.save(sFileWithPath);
			}
		}
	}

    /**
	*	This method is used internally for validation of method attributes
	*/
	private void validateArgument(String sMethodName, String sIdentifierName, String sString)
		throws RepositoryServerException
	{
		if (sString == null) {
			RepositoryServerException rse = new RepositoryServerException();
			rse.setServerError();

			RepositoryServerError se = rse.getServerError();
			se.setErrorCode("FVC013");
			se.addToErrorArguments(sMethodName);
			se.addToErrorArguments(sIdentifierName);

			throw rse;
		}
	}
	/**
	*	This method is used internally to check that a relative path
	*	stays within the version control repository directory
	*/
	private void validatePath(String sMethodName, String sIdentifierName, String sPath)
		throws RepositoryServerException
	{
		// Both paths are made canonical, so ".." and links are resolved before the prefix check.
		// Appending the separator stops "/base2" from matching "/base".
		boolean bInside = false;
		try {
			String sBase = new File(baseDirectory).getCanonicalPath();
			String sTarget = new File(baseDirectory, sPath).getCanonicalPath();
			bInside = sTarget.equals(sBase) || sTarget.startsWith(sBase + File.separator);
		} catch (IOException ioe) {
			bInside = false;
		}
		if (!bInside) {
			RepositoryServerException rse = new RepositoryServerException();
			rse.setServerError();

			RepositoryServerError se = rse.getServerError();
			se.setErrorCode("FVC013");
			se.addToErrorArguments(sMethodName);
			se.addToErrorArguments(sIdentifierName);

			throw rse;
		}
	}
	/**
	 * Accepts regular files only, so subdirectories are never listed as versioned names.
	 */
	public static class MyFileFilter implements FileFilter {
		public boolean accept(File file) {
			return file.isFile();
		}
	}
}
