package com.cyvonor.repository.versioncontrol;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/** Versioning information for a versioned file.
 *
 */
public interface VersionInfo
{
    /* rcs keyword container field */
    static final String RCS_ID = "$Id: VersionInfo.java,v 1.19 2005/12/14 00:19:28 builder Exp $";
    
    /* names of keys in HashMap */
    static final String AUTHOR      = "VCAuthor";
    /**
     * These key names are stored in maps sent to the database. Changing a value stops existing
     * maps from being read under the new key.
     */
    static final String BRANCH      = "VCBranch";
    static final String COMMENT     = "VCComment";
    static final String DATE        = "VCDate";
    static final String LOCK        = "VCLock";
    static final String TAGS        = "VCTags";
    static final String VERSION_NUMBER = "VCVersionNumber";
    static final String OPTIONS        = "VCOptions";

    /*
     * for Workspace Information
     * This information cannot come from the version control wrapper
     */
    static final String ISLATESTVERSION = "isLatestVersion";
    /**
     * The keys below describe the user's workspace.
     */
    static final String ISOBJECTNOTEXISTONBRANCH = "isObjectNotExistOnBranch";
    static final String ISINWORKSPACE = "isInWorkspace";
    static final String ISCHECKEDOUTFORREAD = "isCheckedOutForRead";
    /**
     * This is the key for the newest version number, "latestVersion". Do not confuse it with
     * ISLATESTVERSION, "isLatestVersion", which is the boolean flag.
     */
    static final String MOSTCURRENTVERSION = "latestVersion";
    static final String CHECKED_OUT_DATE = "checkedOutDate";

    /* Getters */

    /**
     * Returns the name of the version author.
     * @return the name of the version's author.
     */
    String getAuthor();


    /**
     * Returns the branch name.
     * @return the branch name.
     */
    String getBranch();


    /**
     * Returns the version check-in comment.
     * @return the comment associated with the version.
     */
    String getComment();


    /**
     * Returns the version check-in date.
     * @return the date when the version was created.
     */
    Date getDate();


    /**
     * Returns the version lock information.
     * @return the version lock information.
     */
    String getLock();


    /**
     * Returns the version tags.
     * @return the tags associated with the version.
     */
    Collection getTags();


    /**
     * Returns the version number.
     * @return the version number.
     */
    String getVersionNumber();


    /**
     * Turns the attributes into a map, for DB transportation.
     * @return a map containing the contents of this object
     */  
    Map toMap();

    /**
     * Copies the attributes into the given map.
     * @param info map to add this objects attributes to
     */
    void copyToMap(Map info);  
    
    /* 'workspace' information */
    boolean isLatestVersion();
    /**
     * Workspace state is set here rather than read from the wrapper.
     */
    void setLatestVersion(boolean latest);
    
    boolean isObjectNotExistOnBranch();
    
    boolean isInWorkspace();
    
    boolean isCheckedOutForRead();
    

    /**
     * Returns the version number of the newest version, in contrast to the isLatestVersion() flag.
     */
    String getMostCurrentVersion();
    void setMostCurrentVersion(String version);

    /**
     * The date the object was checked out, kept under the CHECKED_OUT_DATE key.
     */
    Date getCheckedOutDate();

    void setCheckedOutForRead(boolean flag);
    void setInWorkspace(boolean flag);

}
