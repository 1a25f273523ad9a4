/*
 * Holds a branch name and an encoded ACL string and converts them to and from a map keyed by
 * BranchName and EncodedString, so the output of toMap can be passed back to the map constructor.
 */
package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.versioncontrol.BranchACLInfo;

import java.util.Hashtable;
import java.util.Map;

public class BranchACLInfoImpl implements BranchACLInfo
{
    private static final String BRANCH_NAME = "BranchName";
    private static final String ENCODED_STRING = "EncodedString";
    private String branchName;
    private String encodedString;
    
    public BranchACLInfoImpl()
    {
    }
    
    /**
     * Reads the same keys that toMap writes. A null map leaves both fields null, a missing key
     * leaves that field null, and a value that is not a String fails the cast.
     */
    public BranchACLInfoImpl(Map map)
    {
        if (map != null)
        {
            this.branchName = (String)map.get(BRANCH_NAME);
            this.encodedString = (String)map.get(ENCODED_STRING);
        }
    }
    
    public String getBranchName()
    {
        return this.branchName;
    }
    
    
    public void setBranchName(String name)
    {
        this.branchName = name;
    }
    
    
    public String getEncodedString()
    {
        return this.encodedString;
    }
    
    public void setEncodedString(String aclInfo)
    {
        this.encodedString = aclInfo;
    }
    
    /**
     * Hashtable throws NullPointerException on a null value, so each field is put only when it is
     * set; an object with no fields set yields an empty map.
     */
    public Map toMap()
    {
        Map result = new Hashtable();
        
        if (this.branchName != null)
            result.put(BRANCH_NAME, this.branchName);
        if (this.encodedString != null)
            result.put(ENCODED_STRING, this.encodedString);            
        return result;
    }
    
    /**
     * Null fields print as the word null, for example BranchName:main, a tab, then
     * EncodedString:null.
     */
    public String toString()
    {
        return new StringBuffer().append(BRANCH_NAME + ":" + this.branchName +
            "\t" + ENCODED_STRING + ":" + this.encodedString).toString();
    }
}
