/*
 * Exports the repository tree as one or more jar archives for an exportAll command. executeCommand
 * checks the command, limits the target file to the export directory and calls exportRepository.
 * That method holds the controller's global lock while it lists every file under the parent of the
 * server base directory. createZipFile then writes those files, minus the excluded ones. Before
 * each entry, checkOutputStreamSize may close the current archive and open a numbered follow-on
 * archive. The current stream, the list of archive names and the byte and entry counters are
 * instance fields shared by these methods.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.server.CommandProcessor;
import com.cyvonor.repository.utilities.ExImUtil;
import com.cyvonor.repository.utilities.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * ExportCommandProcessorImpl is a implementation of CommandProcessor
 * that handles the export full request.
 *
 */

public class ExportCommandProcessorImpl implements CommandProcessor {
	Logger mLogger =
		com.cyvonor.repository.utilities.Logger.getLogger(
			com.cyvonor.repository.persistence.server.impl.ExportCommandProcessorImpl.class.getName());
	public static final String INSTALLED_API_LIST_FILENAME = "_installed_api_list_";
	private RepositoryControllerServerImpl mRepositoryController = null;
   	/**
   	 * The first element is the bare name of the first archive; later elements are the full paths
   	 * of the follow-on archives. getNextFileName numbers new parts from the size of this list.
   	 */
   	List zipFiles = new ArrayList();
	/**
	 * Both counters are reset only when a new part is started, so they measure the archive
	 * currently open in out.
	 */
	long dataSize = 0l; //Size of data written to the current zip file
	long fileCount = 0;
	/**
	 * Replaced by checkOutputStreamSize on each rollover, so it always refers to the archive being
	 * written.
	 */
	private JarOutputStream out = null;

	public ExportCommandProcessorImpl(){
	}

	public ExportCommandProcessorImpl(RepositoryControllerServerImpl repositoryServer){
		mRepositoryController = repositoryServer;
	}
	/**
	 * executeCommand handles the exportAll command and exports the repository
	 * into the file given in the command arguments.
	 */
   	public RepositoryServerRequestResponse executeCommand(RepositoryServerRequestResponse request)
		throws RepositoryServerException{

	    	String fname = null;
	    	String command = null;
		String fileName=null;

		RepositoryServerRequestResponse returnObject = request;

		Collection commandInfosCollection=null;

		commandInfosCollection=request.getCommandInfos();

		// The collection must hold at least one CommandInfo, or next() throws before the try
		// block.
		CommandInfo commandInfo=(CommandInfo)commandInfosCollection.iterator().next(); // only the first command info is used
		command=commandInfo.getCommand();

		try{
			// Any other command is reported as CMP001 through the catch below.
			if(!command.equals("exportAll")){
				RepositoryServerError err = new RepositoryServerErrorImpl("CMP001");
				throw new RepositoryServerException(err);
			}
			fname = (String)commandInfo.getCommandArgument().get("File");
			// The File argument is taken relative to files/export under the parent of the server
			// base directory.
			fileName = resolveExportFileName(getPathToFileManagerDir(), fname);
			String installedAPIs = (String)commandInfo.getCommandArgument().get("APIs");
			if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
				mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Exporting");
			exportRepository(fileName,installedAPIs,commandInfo.getCommandArgument());


		} catch ( Exception ex ) {
			// Errors that already carry a server error, such as CMP001 or the FEP001 errors built
			// in exportRepository, are passed on unchanged. Any other exception is wrapped as
			// FEP001.
			if ( ex instanceof RepositoryServerException &&
				((RepositoryServerException)ex).getServerError() != null ) {
			  	returnObject.setServerError(((RepositoryServerException)ex).getServerError());
				return returnObject;
			}
			RepositoryServerError errObj = new RepositoryServerErrorImpl(ex);
			errObj.setErrorCode("FEP001");
			errObj.addToErrorArguments(ex.getMessage());
			returnObject.setServerError(errObj);
			return returnObject;
		}

		return request;
	}
	/**
	 * setContextObject is set on Repository Controller.
	 */
	public void setContextObject(Object obj) throws RepositoryServerException {
		if ( !(obj instanceof RepositoryControllerServerImpl) )
			throw new RepositoryServerException();
		mRepositoryController = (RepositoryControllerServerImpl)obj;
	}

	void exportRepository(String filename, String installedAPIs, Map fOptions) throws RepositoryServerException{
		// The flag is set only after the lock is acquired, so the finally block never releases a
		// lock this call did not take.
		boolean fLocked = false;
		try {
			mRepositoryController.mLockManager.acquireGlobalLock();
			if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
				mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Acquired lock during export");
			fLocked = true;
			String baseDirName = mRepositoryController.mServerBaseDirectoryName;
			File baseDirFile = new File(baseDirName);
			// The export root is one level above the server base directory. For example, a base of
			// /srv/repo/data is exported from /srv/repo.
			baseDirName = baseDirFile.getParentFile().getAbsolutePath();
			String[] allRepositoryFiles = getAllRepositoryFilesToZip(baseDirName);
			if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
				mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Got list of files");
			createZipFile(filename, allRepositoryFiles, installedAPIs,fOptions);
			if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
				mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Exported files");
		} catch ( Exception ex ) {
			RepositoryServerError errObj = new RepositoryServerErrorImpl(ex);
			errObj.setErrorCode("FEP001");
			errObj.addToErrorArguments(ex.getMessage());
			throw new RepositoryServerException(errObj);
		} finally {
			// Errors from the release are ignored, so they cannot hide the result or the exception
			// of the export itself.
			if ( fLocked ) {
				try {
					mRepositoryController.mLockManager.releaseGlobalLock();
				} catch ( Exception ex ) {}
			}
		}
	}

	/**
	 * Creates the file.
	 */
	void createZipFile(String filename, String[] filesToZip, String installedAPIs,Map fOptions) throws RepositoryServerException {
		byte[] buf = new byte[1024];
		File f = null;
		// An existing archive with the same name is deleted first, so every export starts a fresh
		// file.
		File zipFile = new File(filename);
		if ( zipFile.exists() )
			zipFile.delete();
		try {
			int l = filesToZip.length;
			out = new JarOutputStream(new BufferedOutputStream(
							new FileOutputStream(filename)),createManifestForFullExport(installedAPIs));
			// Recorded before any entry is written, so that a rollover can build the next name
			// from this one.
			zipFiles.add(zipFile.getName());
			for ( int i = 0; i < l ; i++ ) {
				if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
					mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Adding entry to zip " + filesToZip[i]);
				f = new File(filesToZip[i]);
				JarEntry jarEntry = null;
				// Excluded paths are skipped before the size check, so they never count toward the
				// split limits.
				if( checkExcluded(filesToZip[i],fOptions) ){
					if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
						mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Ignoring File "+ filesToZip[i]);
					continue;
				}

				// Runs before each entry, including directories. Follow-on parts are created in
				// the same directory as the first archive.
				checkOutputStreamSize(zipFile.getParentFile().getAbsolutePath(), f.length());
				// Directories become empty entries whose names end in /. They add to fileCount but
				// not to dataSize.
				if ( f.isDirectory() ) {
					jarEntry = new JarEntry(getRelativePath(filesToZip[i])+"/");
					out.putNextEntry(jarEntry);
					out.closeEntry();
					fileCount += 1;
					continue;
				} else {
					jarEntry = new JarEntry(getRelativePath(filesToZip[i]));
					out.putNextEntry(jarEntry);
				}
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(filesToZip[i]));
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				// The file's length on disk is added, not the number of bytes actually copied.
				dataSize += f.length();
				fileCount += 1;
				out.closeEntry();
				in.close();
			}
		} catch ( IOException ex ) {
			mLogger.log(com.cyvonor.repository.utilities.Level.SEVERE, "Error creating zip file", ex);
			RepositoryServerError errorObject = new RepositoryServerErrorImpl(ex);
	 		errorObject.setErrorCode("FEP001");
			errorObject.addToErrorArguments(ex.getMessage());
			throw new RepositoryServerException(errorObject);
		} finally {
			// Closes whichever part is current, which after a rollover is the last follow-on
			// archive.
			if ( out != null )
				try {
					out.close();
				} catch ( IOException ex ) {
						mLogger.log(com.cyvonor.repository.utilities.Level.SEVERE, "Error closing zip file stream", ex);
					}
		}
	}

	/**
	 * Adds each path before it descends into it, so a directory comes before its contents. For a
	 * path that cannot be listed, listFiles returns null and the loop is skipped.
	 */
	void visitAllFiles(String directory, ArrayList finalFilesList) {
		File baseDirFile = new File(directory);
		File[] filesList = baseDirFile.listFiles();
		for ( int i = 0; filesList != null && i < filesList.length ; i++ ) {
			finalFilesList.add(filesList[i].getAbsolutePath());
			if ( filesList[i].isDirectory() ) {
				visitAllFiles(filesList[i].getAbsolutePath(), finalFilesList);
			}
		}
	}

	String[] getAllRepositoryFilesToZip(String baseDir) {
		ArrayList finalFilesList = new ArrayList();
		visitAllFiles(baseDir, finalFilesList);
		if ( finalFilesList.size() > 0 ) {
			String[] finalArray = new String[finalFilesList.size()];
			finalFilesList.toArray(finalArray);
			return finalArray;
		}
		// An empty tree is an error. exportRepository catches it and turns it into FEP001.
		throw new IllegalStateException("No files found to export");
	}

	/**
	returns in file/xyz.xml format
	*/
	String getRelativePath(String fileName) {

		// Computes the same export root as exportRepository, with every separator changed to / so
		// it can be matched as text.
		String baseDir = new String(mRepositoryController.mServerBaseDirectoryName);
		File baseDirFile = new File(baseDir);
		baseDir = baseDirFile.getParentFile().getAbsolutePath();
		baseDir = baseDir.replace('\\', '/');
		baseDir = removeDoubleForwards(baseDir);
		fileName = fileName.replace('\\', '/');
		fileName = removeDoubleForwards(fileName);
		// Uses the last occurrence of the root and drops the slash after it. For example, with
		// root /srv/repo, /srv/repo/files/x.xml gives files/x.xml. If the root is not found, the
		// normalised full path is returned.
		int index = fileName.lastIndexOf(baseDir);
		if ( index == -1 )
			return fileName;
		else
			return fileName.substring(index + baseDir.length()+1);
	}

	/**
	 * Collapses each run of slashes to one. For example, a///b: a slash is removed at index 1,
	 * giving a//b; the search restarts at index 1, another slash is removed, giving a/b; no more
	 * double slashes are found.
	 */
	String removeDoubleForwards(String baseDir) {
		StringBuffer baseDirectory = new StringBuffer(baseDir);
		int prevIndex = -1;
		int index = 0;
		while ( index != -1 ) {
			index = baseDir.indexOf("//", prevIndex);
			prevIndex = index;
			if ( index != -1 ) {
				baseDirectory.deleteCharAt(index);
				baseDir = baseDirectory.toString();
			}
		}
		return baseDirectory.toString();
	}

	String getPathToFileManagerDir() {
		String baseDirName = mRepositoryController.mServerBaseDirectoryName;
		File f = new File(baseDirName);
		// Gives <export root>/files/export. mkdir creates only this last directory level.
		String pathToFiles = f.getParentFile().getAbsolutePath()+File.separator+"files"+File.separator+"export";
		File exportDir = new File(pathToFiles);
		if (!exportDir.exists()) {
			exportDir.mkdir();
		}
		return pathToFiles;
	}

	private String resolveExportFileName(String exportDir, String name) throws IOException {
		String fullName = exportDir + File.separator + name;
		String dirPath = new File(exportDir).getCanonicalPath();
		String targetPath = new File(fullName).getCanonicalPath();
		// Both paths are made canonical first, so a name such as ../x.zip, which resolves outside
		// the directory, is rejected. A name that resolves to the directory itself also fails the
		// check, because the separator is required after it.
		if (!targetPath.startsWith(dirPath + File.separator))
			throw new IOException("Export file is not inside the export directory: " + name);
		return fullName;
	}

	boolean checkExcluded(String fileName, Map fOptions) {
		boolean lExclude = false;
		boolean excludeBaseRepObjEnabled = false; //to be true when we are not including base rep obj.
		String relfileName = getRelativePath(fileName);

		//Options may exclude any files in the files dir from the export-
		if (fOptions != null ) {
			// With files=n, any relative path that contains files/ is excluded, whatever the other
			// rules say.
			String v = (String)fOptions.get("files");
			if (v != null && v.equals("n")) {
				if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
						mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Option value files=n");
				if (relfileName.indexOf("files/") != -1){
					if ( mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
						mLogger.log(com.cyvonor.repository.utilities.Level.FINER, "Excluding file"+ relfileName);
					return true;
				}
			}
		}

		// These matches test substrings anywhere in the relative path, not only its prefix.
		if ( relfileName.indexOf("files/export") != -1 ||
			relfileName.indexOf("files/import") != -1 ||
			relfileName.indexOf("util/") != -1 ||
			relfileName.indexOf("SBYN00.properties") != -1
			)
			lExclude = true;
		if (excludeBaseRepObjEnabled ) {
			File f = new File(fileName);
			if ( !f.isDirectory() && fileName.endsWith("xml") ) {
				Map m = getIntrinsicInformation(f);
				if ( m!= null ) {
					String oidAlias = (String)m.get("Alias");
					if ( oidAlias != null ){
						if ( oidAlias.equals("com.cyvonor.repository.impl.RepositoryImpl") )
							lExclude = true;
					}
				}
			}
		}
		return lExclude;
	}

	/**
	 * Builds the manifest as text and parses it with Manifest. Versionable is taken from the
	 * controller's version-control flag, and ExportDate is the current time.
	 */
	Manifest createManifestForFullExport(String installedAPIs) throws IOException {
		Manifest retObj = null;
		InputStream maniContStream = null;
		if ( installedAPIs == null )
			installedAPIs = "none";
		StringBuffer simulatedManifestBuf = new StringBuffer();
		simulatedManifestBuf.append("Manifest-Version: 1.0\n");
		//Write SeeBeyondRepositoryServer entry into Manifest (SeeBeyondRepositoryServer: 6.0.0)
		simulatedManifestBuf.append("SeeBeyondRepositoryServer: 6.0.0\n");
		simulatedManifestBuf.append("FileType: Full Export\n");
		simulatedManifestBuf.append("ExportDate: "+new Date().toString()+"\n");
		if ( mRepositoryController.mRepositoryVersionControlEnabled )
			simulatedManifestBuf.append("Versionable: Yes\n");
		else
			simulatedManifestBuf.append("Versionable: No\n");
		// The manifest text is encoded as UTF-8 before it is parsed.
		maniContStream = new ByteArrayInputStream(simulatedManifestBuf.toString().getBytes("UTF-8"));
		retObj = new Manifest(maniContStream);
		return retObj;
	}

	/**
	 * If parsing fails, the failure is logged and the map is returned with whatever was filled in
	 * before the error, possibly nothing.
	 */
	protected Map getIntrinsicInformation(File f) {
		Map m = new HashMap();
		try {
			RepositoryObjectHeaderParser.parseHeader(f, m);
		} catch ( Exception ex ) {
			if (mLogger.isLoggable(com.cyvonor.repository.utilities.Level.FINER) )
				mLogger.log(com.cyvonor.repository.utilities.Level.WARNING, "Failed during fetch of Intrinsic Information", ex);
		}
		return m;
	}

   	String getNextFileName(String exportFileName, int aCount) {
		String newExportFileName = exportFileName;
		if (exportFileName!=null && exportFileName.length()>0) {
			// Inserts _count before the first dot. For example, export.zip with count 2 gives
			// export_2.zip, and my.export.zip gives my_2.export.zip. A name with no dot is
			// returned unchanged.
			int pointPos = exportFileName.indexOf(".");
			if (pointPos>-1) {
				newExportFileName = exportFileName.substring(0,pointPos);
				newExportFileName = newExportFileName + "_" + aCount;
				newExportFileName = newExportFileName + exportFileName.substring(pointPos,exportFileName.length());
			}
		}
		return newExportFileName;
	}

   	/**
   	 * Follow-on archives are opened without a manifest and without buffering. The full path is
   	 * added to zipFiles, which raises the count for the next part.
   	 */
   	JarOutputStream createJarFile(String fileToWrite) throws IOException{
	JarOutputStream jos = null;
	File exportFile = null;
   	try{
			exportFile = new File(fileToWrite);
			if(exportFile.exists()){exportFile.delete();}
			zipFiles.add(fileToWrite);
	        	jos = new JarOutputStream(new FileOutputStream(exportFile));
		} catch (IOException e) {
			throw e;
        	}
	return jos;
	}
	
	void checkOutputStreamSize(String path,long newFileSize) throws IOException {
		try {
			// Starts a new part when the next file would take the current part past
			// DATA_SIZE_LIMIT minus 300, or after more than 65000 entries.
			if ((dataSize + newFileSize) > (ExImUtil.DATA_SIZE_LIMIT - 300) ||
				fileCount > 65000 ){
				// The first rollover has one name in zipFiles, so it uses count 2: export.zip is
				// followed by export_2.zip, then export_3.zip.
				String newFileName = getNextFileName((String)zipFiles.get(0),zipFiles.size()+1);
				// A marker entry whose comment holds the next part's name links each archive to
				// the one that follows it.
				JarEntry jarEntry = new JarEntry(ExImUtil.NEXT_ZIP_FILE);
  				jarEntry.setSize(10);
  				jarEntry.setComment(newFileName);
				//Put Name Of the next zip file as part of the current zip File.
				out.putNextEntry(jarEntry);
  				out.closeEntry();
				if ( out != null ){
					out.flush();
					out.close();
				}
				// The new part gets empty counters, and createZipFile continues writing into it
				// through out.
				out=createJarFile(path+File.separator+newFileName);
				dataSize = 0;
  				fileCount = 0;
			}
		}catch(IOException e){
			if ( out != null ){
				out.flush();
				out.close();
			}
			throw e;
		}
	}
}
