package com.cyvonor.repository.versioncontrol;

import java.util.Collection;
import java.util.Map;

/**
 * Parameter object passed to VCWrapper operations in place of separate arguments. It carries the
 * source file, the repository target or targets, the version or tag, the branch, the user and the
 * mode flags.
 */
public interface VCArgument
{
    static final String RCS_ID = 
        "$Id: VCArgument.java,v 1.20 2004/03/26 02:41:18 asmith Exp $";
    
    /**
      * returns comment of the checked-in object
      *
      * @return comment of the checked-in object
      * @see #setComment
      */	
    String getComment();
    
    /**
      * sets comments of the user for the checked-in object
      *
      * @param comment - comment of the checked-in object
      * @see #getComment
      */	
    void setComment(String comment);
    
    /**
     * The input buffer is a mutable StringBuffer held by reference. Anything appended to the same
     * instance is seen by every holder of it.
     */
    void setInputBuffer(StringBuffer inputBuffer);
    StringBuffer getInputBuffer();
    
    /**
     * Extra options are passed as a single string.
     */
    void setOptions(String options);
    String getOptions();
    
    /**
     * The output buffer is also held by reference, so the caller can read text appended to it
     * after the call returns.
     */
    void setOutputBuffer(StringBuffer outputBuffer);
    StringBuffer getOutputBuffer();
    
    /**
      * returns string name of the checked-in object
      *
      * @return string name of the checked-in object
      * @see #setSourceFileNameWithPath
      */	
    String getSourceFileNameWithPath();
    
    /**
      * sets name of the checked-in object
      *
      * @param sourceFileNameWithPath - name of the checked-in object
      * @see #getSourceFileNameWithPath
      */	
    void setSourceFileNameWithPath(String sourceFileNameWithPath);
    
    /**
      * returns a tag to represent the checked-in object
      *
      * @return a tag to represent the checked-in object
      * @see #setTag
      */	
    String getTag();

    /**
      * sets a tag to represent the checked-in object
      *
      * @param tag - a tag to represent the checked-in object
      * @see #getTag
      */	
    void setTag(String tag);
    
    /**
      * returns string name of the checked-in object in repository
      *
      * @return string name of the checked-in object in repository
      * @see #setTargetFileNameWithRelativePath
      */	
    String getTargetFileNameWithRelativePath();
    
    /**
      * sets name of the checked-in object in repository
      *
      * @param targetFileNameWithRelativePath - name of the checked-in object in repository
      * @see #getTargetFileNameWithRelativePath
      */	
    void setTargetFileNameWithRelativePath(String targetFileNameWithRelativePath);
    
    /**
      * returns a collection of checked-in object names in repository
      *
      * @return a collection of checked-in object names in repository
      * @see #setTargetFileNamesWithRelativePath
      */	
    Collection getTargetFileNamesWithRelativePath();
    
    /**
      * set a collection of checked-in object names in repository
      *
      * @param targetFileNamesWithRelativePath - 
      * 	a collection of checked-in object names in repository
      * @see #getTargetFileNamesWithRelativePath
      */	
    void setTargetFileNamesWithRelativePath(Collection targetFileNamesWithRelativePath);
    
    /**
      * sets a user name for the control user
      *
      * @param user a user name for the control user
      * @see #getUser
      */	
    void setUser(String user);
    
    /**
      * gets user name of the control user
      *
      * @return user user name of the control user
      * @see #setUser
      */	
    String getUser();
    
    /**
     * The version number is a string, not a numeric value.
     */
    void setVersionNumber(String versionNumber);
    String getVersionNumber();
    
    /**
      * turns the attributes into a map, for db transportation
      *
      * @return map - map having map keys and attribute values
      */  
    Map toMap();

    /**
     * True when either a version number or a tag is set. Either one can name the version an
     * operation works on.
     */
    boolean isVersionNumberOrTagExists();
    
    /**
     * This flag marks a checkout for writing, which VCWrapper.checkOutForWrite performs.
     */
    boolean isCheckOutForWrite();
    void setCheckOutForWrite(boolean checkOutForWrite);
    
    /**
     * This flag marks the argument as belonging to a check-in.
     */
    boolean isCheckIn();
    void setCheckIn(boolean checkIn);
    
    void setRepositoryObject(boolean repositoryObject);
    boolean isRepositoryObject();

    /**
     * The branch name the operation applies to.
     */
    public void setBranch(String branchName);
    public String getBranch();
    
    boolean isBinaryMode();
    void setBinaryMode(boolean b);
    boolean isLatestVersion();
    void setLatestVersion(boolean b);
    /**
     * Lock-only means locking a file without obtaining a copy, as the LOCK notes on VCWrapper
     * describe.
     */
    boolean isLockOnly();
    void setLockOnly(boolean b);
}
