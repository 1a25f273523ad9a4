package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.LoggerUtil;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

/**
 *  This class persists the repository objects to the file system.
 */
public class RepositoryPersisterImpl implements RepositoryPersister {
        static final String RCS_ID = 
            "$Id: RepositoryPersisterImpl.java,v 1.40 2005/07/22 17:45:35 rcsuser Exp $";
    private static Logger mLogger = 
        Logger.getLogger(RepositoryControllerServerImpl.class.getName());
        
    private String mBaseDirectoryName = "";
    private String mMsgHeader = "RepositoryPersisterImpl (";
    
    /**
     * Constructor
     *
     * @param baseDirectory The name under which the repository objects will be stored.
     * @exception RepositoryServerException Thrown if the directory can not be created.
     */
    public RepositoryPersisterImpl( String baseDirectory) throws RepositoryServerException {
	long startTime = System.currentTimeMillis();
        File file = null;
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "<init>"); 
        }
        try {
            // The argument is validated before it is stored, so a rejected name leaves the base
            // directory as the empty string and the constructor throws.
            MethodArgument.validateStringArgument( baseDirectory);
            mBaseDirectoryName = baseDirectory;
            file = new File( mBaseDirectoryName);
            // mkdirs failure is not detected here; an uncreatable base directory surfaces later
            // when files under it are resolved or written.
            if ( !file.exists()) {
                file.mkdirs();
            }
        } catch ( Exception e) {
            mLogger.log( Level.SEVERE, "RepositoryPersisterImpl.<init>", e);
            throw new RepositoryServerException(mMsgHeader +
						"Constructor) Unable to create base directory: "
						+ baseDirectory,
						e);
        }
	LoggerUtil.logTime(mLogger,
			   "RepositoryPersisterImpl.<init>",
			   startTime,
			   System.currentTimeMillis());
    }
    
    /**
     * This method parses the header of the file and fills the information into
     * the intrinsic properties of the RequestResponseInfo.
     *
     *
     * @param fileNameWithRelativePath The file of which the intrinsic properties are filled.
     * @param requestResponseInfo The information about the object representend by file. Note
     * that at the request point just the intrinsic properties are filled. The other
     * information should be filled by controller.
     */
    public void addIntrinsicProperties( String fileNameWithRelativePath,
                                        RequestResponseInfo requestResponseInfo) {
        Map map = null;
        boolean parseOK = false;
	long startTime = System.currentTimeMillis();
        RepositoryServerError serverError = null;
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "addIntrinsicProperties");
        }
        
        try {
            map = requestResponseInfo.getInfoAsMap();
            File file = resolveFile( fileNameWithRelativePath);
            // A false result from the parser and a thrown exception both end in RS001; only the
            // thrown case carries exception info.
            parseOK = RepositoryObjectHeaderParser.parseHeader(file, map);
	    if (!parseOK) {
		requestResponseInfo.setServerError();
		serverError = requestResponseInfo.getServerError();
	    }
        } catch (Exception ex) {
	    requestResponseInfo.setServerError();
	    serverError = requestResponseInfo.getServerError();	    
	    serverError.setExceptionInfo(ex);
	} 
	
	// Error arguments are name, OID, class alias here, while create, update and delete use name,
	// class alias, OID; the message for each code must match its order.
	if (serverError != null) {
	    serverError.setErrorCode("RS001");
	    serverError.addToErrorArguments(requestResponseInfo.getName());
	    serverError.addToErrorArguments(requestResponseInfo.getOID());
	    serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
	}
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.addIntrinsicProperties", 
			   startTime, 
			   System.currentTimeMillis());
    }
    
    /**
     * This method creates a repository object under the given virtual directory,
     * creating the file and its parent directories if needed, and writes the
     * object's data to it.
     *
     * @param fileNameWithRelativePath The file will virtually be under this directory.
     * @param requestResponseInfo The information of the object.
     */
    public void create(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        File file = null;
	RepositoryServerError serverError = null;
	long startTime = System.currentTimeMillis();
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "create");
        }

        try {
            file = resolveFile( fileNameWithRelativePath);
            // An existing file is not an error; create then overwrites it exactly as update would.
            if ( ! file.exists()) {
                // getParentFile is null only for a bare name with no parent, which cannot happen
                // after joining with the base directory, but the guard keeps mkdirs from being
                // called on null.
                if ( file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // The return of createNewFile is ignored; a lost race with another creator still
                // ends with the file written below.
                file.createNewFile();
            }
            writeToFile( fileNameWithRelativePath, requestResponseInfo);
        } catch( Exception ex) {
            mLogger.log( Level.SEVERE, "RepositoryPersisterImpl.create(2)", ex);
	    requestResponseInfo.setServerError();
	    serverError = requestResponseInfo.getServerError();
	    serverError.setErrorCode("RS002");
	    serverError.addToErrorArguments(requestResponseInfo.getName());
	    serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
	    serverError.addToErrorArguments(requestResponseInfo.getOID());	    
	    serverError.setExceptionInfo(ex);
        }
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.create", 
			   startTime, 
			   System.currentTimeMillis());
    }
    
    /**
     * Updates the object named fileNameWithRelativePath.
     *
     * @param fileNameWithRelativePath The name of the object.
     * @param requestResponseInfo The object's content.
     */
    public void update(String fileNameWithRelativePath, 
		       RequestResponseInfo requestResponseInfo) {
        RepositoryServerError serverError = null;
	long startTime = System.currentTimeMillis();
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "update");
        }
	
        try {
            writeToFile( fileNameWithRelativePath, requestResponseInfo);
        } catch( Exception ex) {
            // The log tag reads create(2) although this is update; searches for update failures in
            // the log must use that tag.
            mLogger.log( Level.SEVERE, "RepositoryPersisterImpl.create(2)", ex);
	    requestResponseInfo.setServerError();
	    serverError = requestResponseInfo.getServerError();
	    // RS003 marks update failures; a missing parent directory is not created here, unlike
	    // create.
	    serverError.setErrorCode("RS003");
	    serverError.addToErrorArguments(requestResponseInfo.getName());
	    serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
	    serverError.addToErrorArguments(requestResponseInfo.getOID());
	    serverError.setExceptionInfo(ex);
	}
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.update", 
			   startTime, 
			   System.currentTimeMillis());
    }

    /**
     * Writes the data of the request information to the file named
     * fileNameWithRelativePath under the base directory.
     *
     * @param fileNameWithRelativePath The file to which the data will be written.
     * @param requestResponseInfo Contains the data to be written.
     */
    private void writeToFile( String fileNameWithRelativePath,
			      RequestResponseInfo requestResponseInfo) 
	throws Exception {
	File file = null;
	byte[] data = null;

	data = requestResponseInfo.getData();
	file = resolveFile( fileNameWithRelativePath);
	write(file, data);
    }

    /**
     * Deletes the object specified by fileNameWithRelativePath.
     *
     * @param fileNameWithRelativePath The name of the object to be deleted.
     * @param requestResponseInfo Information about the file, used to report
     * an error if the deletion fails.
     */
    public void delete( String fileNameWithRelativePath,
			RequestResponseInfo requestResponseInfo) {
	boolean deleteOK = false;
	RepositoryServerError serverError = null;
	long startTime = System.currentTimeMillis();
	if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "delete");
        }
	
	// resolveFile failures and a false from File.delete both give RS004, so a missing file and a
	// refused deletion are not told apart.
	deleteOK = delete(fileNameWithRelativePath);
	
	if (!deleteOK) {
	    requestResponseInfo.setServerError();
	    serverError = requestResponseInfo.getServerError();	    	    
	    serverError.setErrorCode("RS004");
	    serverError.addToErrorArguments(requestResponseInfo.getName());
	    serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
	    serverError.addToErrorArguments(requestResponseInfo.getOID());	    
	}
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.delete", 
			   startTime, 
			   System.currentTimeMillis());
    }
    
    /**
     * Gets the object from the directory and sets its data on the
     * request information.
     *
     * @param fileNameWithRelativePath The name of the object to be get.
     * @param requestResponseInfo Receives the data of the object, or the
     * error if it could not be read.
     */
    public void get( String fileNameWithRelativePath,
		     RequestResponseInfo requestResponseInfo ) {
        RepositoryServerError serverError = null;
	long startTime = System.currentTimeMillis();
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "get");
        }

        byte[] data = null;
        File file = null;
        try {
            file = resolveFile( fileNameWithRelativePath);
            data = read(file);
        } catch (Exception ex) {
            mLogger.log( Level.SEVERE, "RepositoryPersisterImpl.get", ex);
	    requestResponseInfo.setServerError();
	    serverError = requestResponseInfo.getServerError();	    
	    serverError.setErrorCode("RS005");
	    serverError.addToErrorArguments(requestResponseInfo.getOID());
	    serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
	    serverError.setExceptionInfo(ex);
	}
	// Data is set even after a failure, so a caller sees null data together with the RS005 error.
	requestResponseInfo.setData(data);
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.get", 
			   startTime, 
			   System.currentTimeMillis());
    }

    /**
     * Labeling is not supported by this persister; this method does nothing.
     *
     * @param fileNameWithRelativePath The name of the object to be labeled with label.
     * @param requestResponseInfo It contains the name of the label.
     */
    public void label( String fileNameWithRelativePath,
		       RequestResponseInfo requestResponseInfo)
	throws RepositoryServerException {
    }
    

    /**
     * Version information is not available from this persister.
     *
     * @param fileNameWithRelativePath The name of the object. 
     * @param vcArgument It contains the information of the version control if any. 
     *
     * @return Always null.
     */
    public VersionInfo getVersionInfoFromWorkspace( String fileNameWithRelativePath,
						    VCArgument vcArgument) 
	throws RepositoryServerException {
	return null;
    }

    /**
     * History is not available from this persister.
     *
     * @param fileNameWithRelativePath The name of the object. 
     * @param requestResponseInfo Information about the object.
     *
     * @return Always null.
     */
    public Collection getHistory(String fileNameWithRelativePath, 
				 RequestResponseInfo requestResponseInfo) {
	
	return null;
    }

    /**
     * Since versionning is not supported in this implementation of persister,
     * this method does nothing.
     */
    public void unlock( String fileNameWithRelativePath,
			RequestResponseInfo requestResponseInfo ) {
    }


    /**
     * Checked out objects are not tracked by this persister.
     *
     * @return Always null.
     */ 
    public Collection getAllCheckedOutObjects( String fileNameWithRelativePath,
					       RequestResponseInfo requestResponseInfo)
	throws RepositoryServerException {
	return null;
    }

    
    /**
     * This method return a collection of string representing the content
     * of the given virtual directory.
     * 
     *
     * @return Collection of String. 
     */ 
    public Collection getFileNames( String aRelativeDirectoryName, String aFileEndsWith,
				    RequestResponseInfo requestResponseInfo ) 
	throws RepositoryServerException {
	
        Collection returnFileNames = null;
        File baseDir = null;
        String exceptionString = "RepositoryPersisterImpl (getFileNames) " +
            "Could not get file names.";
        try {
            baseDir = resolveFile( aRelativeDirectoryName);
            // The same message text is passed to FileUtil and used for the wrapping exception, so
            // a failure inside FileUtil may show it twice.
            returnFileNames = FileUtil.getFileNames( baseDir, aFileEndsWith,
						     exceptionString);
        } catch ( Exception e) {
            // Unlike the other public methods, this one throws instead of recording the error on
            // requestResponseInfo, which it never uses.
            RepositoryServerException ex = new
                RepositoryServerException(exceptionString + ":\n " +
					  ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
        return returnFileNames;
    }
    
    
    /**
     * Deletes the file under the base directory; returns whether it succeeded.
     */
    private boolean delete( String fileNameWithRelativePath) {
	File file = null;
	try {
	    file = resolveFile( fileNameWithRelativePath);
	} catch (RepositoryServerException e) {
	    mLogger.log(Level.SEVERE, "RepositoryPersisterImpl.delete(String)", e);
	    return false;
	}
	// File.delete returns false for a non-empty directory or a file that does not exist.
	return file.delete();
    }

    /**
     * Resolves the given relative name against the base directory and
     * makes sure the result lies within the base directory.
     */
    private File resolveFile( String fileNameWithRelativePath)
	throws RepositoryServerException {
	// The relative name is resolved against the base directory but only returned if its canonical
	// form stays inside it. Canonical paths collapse "..", "." and symbolic links, so "a/../../x"
	// resolves outside and is rejected. An absolute name is still joined under the base by this
	// File constructor.
	File file = new File( mBaseDirectoryName, fileNameWithRelativePath);
	try {
	    String base = new File( mBaseDirectoryName).getCanonicalPath();
	    String path = file.getCanonicalPath();
	    // The separator is appended so that a sibling such as "/repo2" does not pass a prefix test
	    // against base "/repo"; the extra check avoids doubling it when the base is a root like
	    // "/".
	    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	    // Equality admits the base directory itself, which getFileNames needs when given an empty
	    // relative directory name.
	    if (path.equals(base) || path.startsWith(prefix)) {
		return file;
	    }
	} catch (IOException e) {
	    throw new RepositoryServerException(mMsgHeader +
						"resolveFile) Unable to resolve: " +
						fileNameWithRelativePath, e);
	}
	// Reached only when canonicalization succeeded but the path escapes the base; every public
	// entry point goes through here before touching the disk.
	throw new RepositoryServerException(mMsgHeader +
					    "resolveFile) Path is outside the base directory: " +
					    fileNameWithRelativePath);
    }

    /**
     * Reads the contents of the given file.
     *
     * @param file The file to read.
     *
     * @return The contents of the file.
     * @exception Exception Thrown if the file does not exist or can not be read.
     */
    private byte[] read( File file) throws Exception {
	long startTime = System.currentTimeMillis();
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "get");
        }

	byte[] data = null;
	// Checking existence first turns a missing object into a named RepositoryServerException
	// rather than a lower-level I/O error.
	if ( file.exists()) {
	    data = FileUtil.readFileIntoByteArray(file);
	} else {
	    RepositoryServerException ex = 
		new RepositoryServerException(mMsgHeader + 
					      "read) Given file: " +
					      file.getName() +
					      " does not exists");
	    mLogger.log(Level.SEVERE, "RepositoryPersisterImpl.read(File)", ex);	    
	    throw ex;
	}
        
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.read(File)", 
			   startTime, 
			   System.currentTimeMillis());
	return data;
    }
    
    /**
     * Writes data to specified file.
     *
     * @param file The target file of the data to be written.
     * @param data The data to be written to the file.
     */
    private void write( File file, byte[] data) throws Exception {
	long startTime = System.currentTimeMillis();
        if ( mLogger.isLoggable( Level.FINER)) {
            mLogger.entering( "RepositoryPersisterImpl", "write(File, byte[])");
        }

	FileDescriptor fd = null;
	OutputStream output = null;
	FileOutputStream fileOutput = null;
	DataOutputStream dataOutput = null;

	// createNewFile is redundant with the FileOutputStream below, which creates the file anyway;
	// either way the parent directory must already exist.
	if ( !file.exists()) {
	    file.createNewFile();
	}

	// FileOutputStream opened this way truncates the existing file, so an update replaces the
	// whole content rather than overwriting a prefix.
	fileOutput = new FileOutputStream(file);
	output = new BufferedOutputStream(fileOutput);
	dataOutput = new DataOutputStream(output);
	// A null data array fails here with a NullPointerException, which create and update report as
	// RS002 and RS003.
	dataOutput.write(data, 0, data.length);
	
	// flush and sync the data 
	dataOutput.flush();
	fd = fileOutput.getFD();
	// sync forces the written bytes to the storage device before returning, so a successful create
	// or update survives a crash; it must come after flush and before close, since the descriptor
	// is invalid once the stream is closed.
	fd.sync();
	// Close is only reached on success; if write, flush or sync throws, the stream is left open
	// and the exception propagates to create or update.
	dataOutput.close();
	    
	LoggerUtil.logTime(mLogger, 
			   "RepositoryPersisterImpl.write(File, byte[])", 
			   startTime, 
			   System.currentTimeMillis());
    }
}
