package com.cyvonor.repository.versioncontrol;

import java.util.Map;

/**
  * Provides an interface to get information about ACL on a branch.
  * ACL on a branch is TBD.
  */
public interface BranchACLInfo
{
    /**
      * returns name of the branch
      *
      * @return name of the branch
      * @see #setBranchName
      */
    String getBranchName();
    
    
    /**
      * sets the name of the branch
      *
      * @param name - name of the branch
      * @see #getBranchName
      */
    void setBranchName(String name);
    
    /**
     * Returns the branch ACL as one encoded string. The implementation stores and returns it
     * exactly as set.
     */
    String getEncodedString();
    
    /**
     * Replaces the encoded ACL string. A null value is left out of toMap().
     */
    void setEncodedString(String aclInfo);

    /**
      * turns the attributes into a map, for db transportation
      *
      * @return map - map having map keys and attribute values
      */  
    Map toMap();
    
}
