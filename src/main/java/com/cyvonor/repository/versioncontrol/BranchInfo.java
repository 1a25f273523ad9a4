package com.cyvonor.repository.versioncontrol;

import java.util.Map;

/**
  * Provides an interface to get information about the branch.
  */
public interface BranchInfo
{
    /**
     * This is a version control keyword string. As an interface field it is implicitly public
     * static final, so every implementation inherits it. Creation time and user are held as plain
     * strings, so toMap() can pass them to the database unchanged, without any date conversion.
     */
    static final String RCS_ID =
        "$Id: BranchInfo.java,v 1.2 2004/03/10 22:55:12 jdoe Exp $";
    
    /**
      * gets name of the branch
      *
      * @return name of the branch.
      * @see #setBranchName
      */
    String getBranchName();
    
    
    /**
      * sets name of the branch
      *
      * @param value - name of the branch
      * @see #getBranchName
      */
    void setBranchName(String value);
    
    /**
      * gets user id of the creation user
      *
      * @return user id of the creation user
      * @see #setCreationUserID
      */
    String getCreationUserID();
    
    
    /**
      * sets user id of the creation user
      *
      * @param value - user id of the creation user (string)
      * @see #getCreationUserID
      */
    void setCreationUserID(String value);
    
    
    /**
      * gets time of the creation of the branch
      *
      * @return time of the creation of the branch
      * @see #setCreationTime
      */
    String getCreationTime();		
    
    /**
      * sets time of the creation of the branch
      *
      * @param value - creation time of the branch (string)
      * @see #getCreationTime
      */	
    void setCreationTime(String value);
    
    /**
      * turns the attributes into a map, for db transportation
      *
      * @return map - map having map keys and attribute values
      */  
    Map toMap();
    
}
