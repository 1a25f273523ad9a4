package com.cyvonor.repository.versioncontrol;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.versioncontrol.impl.NotLatestVersionException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryDuplicateTagException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryVersionLockedException;
import com.cyvonor.repository.versioncontrol.impl.TagNotFoundException;
import com.cyvonor.repository.versioncontrol.impl.VersionNotLockedException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
  * Provide a wrapper for version control tools, such as PVCS or CVS
  */
public interface VCWrapper
{
    /* cvs Identifier */
    static final String RCS_ID =
        "$Id: VCWrapper.java,v 1.23 2005/07/22 17:45:36 builder Exp $";

    /** 
     * In checkout-related methods, if LOCK is true a locked copy is checked out,
     * of false an unlocked copy is checked out.  In most cases you want to lock
     * the file to prevent simultaneous edits by different people.  However,
     * in Read mode you can lock the file without obtaining a copy.
     */
    static final boolean LOCK = true; /* lock the object after a checkout */


    /**
     * Returns a single VersionInfo; getHistoryLogs() returns the whole collection.
     */
    VersionInfo getHistoryLog(VCArgument vcArg) throws RepositoryServerException;
    
    Collection getHistoryLogs(VCArgument vcArg) throws RepositoryServerException;
    
    Map getTags(VCArgument vcArg) throws RepositoryServerException;
    
    VersionInfo add(VCArgument vcArg) throws RepositoryServerException;
    
    /**
     * Throws VersionNotLockedException when the version was not locked, and
     * NotLatestVersionException when it is not the latest. It also fails on a locked repository
     * version or a duplicate tag.
     */
    VersionInfo checkIn (VCArgument vcArg) throws VersionNotLockedException,
	RepositoryVersionLockedException, NotLatestVersionException,
	RepositoryDuplicateTagException, RepositoryServerException;

    VersionInfo checkOutForRead(VCArgument vcArg) throws RepositoryServerException;
    
    /**
     * A write checkout can fail because the version is not the latest or is already locked.
     */
    VersionInfo checkOutForWrite(VCArgument vcArg) throws NotLatestVersionException,
        RepositoryVersionLockedException, RepositoryServerException;
        
    /**
     * Unlike the other operations, this one takes a plain relative path and fails with
     * IOException.
     */
    void delete(String fileNameWithRelativePath) 
        throws IOException;
    
    void remove(VCArgument vcArg) throws RepositoryServerException;
    
    void tag(VCArgument vcArg) throws
        RepositoryDuplicateTagException, RepositoryServerException;
    
    void unlock(VCArgument vcArg) throws RepositoryServerException;
    
    /**
     * Fails with TagNotFoundException when the tag is absent.
     */
    void untag(VCArgument vcArg) throws TagNotFoundException, RepositoryServerException;
    
    VersionInfo getNewVersionInfo(String authorID, String comment) throws RepositoryServerException;
    
    boolean isVersionedFile(String filePathName);

    String getBaseDirectory();
    
    /**
     * The version to branch from is passed separately from vcArg.
     */
    void createBranch(String versionNumber, VCArgument vcArg) 
        throws RepositoryServerException;

    /**
     * Unlike tag(), this returns the VersionInfo that results.
     */
    VersionInfo createTag(VCArgument vcArg) throws 
        RepositoryDuplicateTagException, RepositoryServerException;
	
    void lock (VCArgument vcArg) throws RepositoryServerException;
    
    /**
     * Lists file names under a relative path that match the given pattern.
     */
    Collection getFileNames (String relativePathName, String pattern) throws RepositoryServerException;
}
