/*
 * Holds a branch's name, creating user ID and creation time as strings, and converts them to and
 * from a Hashtable keyed by BranchName, CreationUserID and CreationTime. The map constructor reads
 * the same keys that toMap writes, so a map from toMap rebuilds the same field values. toString is
 * for display only and uses labels that differ from the map keys.
 */
package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.versioncontrol.BranchInfo;

import java.util.Hashtable;
import java.util.Map;

public final class BranchInfoImpl implements BranchInfo 
{
    static final String RCS_ID =
        "$Id: BranchInfoImpl.java,v 1.2 2004/03/10 22:55:13 jdoe Exp $";
    
    private static final String BRANCH_NAME = "BranchName";
    private static final String CREATION_USER_ID = "CreationUserID";
    private static final String CREATION_TIME = "CreationTime";
    
    private String branchName = null;
    private String creationUserID = null;
    private String creationTime = null;
    
    public BranchInfoImpl()
    {
        super();
    }
    
    /**
     * Goes through the setters rather than assigning the fields directly. A null map leaves every
     * field null, a missing key leaves that field null, and a value that is not a String fails the
     * cast.
     */
    public BranchInfoImpl(Map map)
    {
        if (map != null)
        {
            setBranchName((String)map.get(BRANCH_NAME));			
            setCreationTime((String) map.get(CREATION_TIME));
            setCreationUserID((String) map.get(CREATION_USER_ID));
        }
    }
    
    /**
     * Only non-null fields are added, because Hashtable throws NullPointerException on a null
     * value; a key left out reads back as null in the map constructor.
     */
    public Map toMap() 
    {
        Map map = new Hashtable();
        
        if (branchName != null)
            map.put(BRANCH_NAME, branchName);
        
        if (creationTime != null)
            map.put(CREATION_TIME, creationTime);
        
        if (creationUserID != null)
            map.put(CREATION_USER_ID, creationUserID);
        
        return map;
    }
    
    public String getBranchName() 
    {
        return branchName;
    }
    
    public String getCreationTime() 
    {
        return creationTime;
    }
    
    public String getCreationUserID() 
    {
        return creationUserID;
    }
    
    public void setBranchName(String value) 
    {
        branchName = value;
    }
    
    public void setCreationTime(String value) 
    {
        creationTime = value;
    }
    
    public void setCreationUserID(String value) 
    {
        creationUserID = value;
    }
    
    /**
     * Null fields print as null, for example a branch with no creation time ends with
     * CreationTime: null.
     */
    public String toString()
    {
        return (new StringBuffer().append("BranchName: ").
            append(branchName).
            append("\t CreatedByUser: ").
            append(creationUserID).
            append("\tCreationTime: ").
            append(creationTime).toString());
    }
    
}
