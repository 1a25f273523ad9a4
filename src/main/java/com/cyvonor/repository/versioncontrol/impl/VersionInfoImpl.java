package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class implements the VersionInfo interface.
 *
 */
public final class VersionInfoImpl implements VersionInfo {

    static final String RCS_ID = "$Id: VersionInfoImpl.java,v 1.21 2004/04/26 21:50:06 jdoe Exp $";

    private Collection tags;

    private Date date;

    private String author;

    private String branch;

    private String comment;

    private String lock;

    private String versionNumber;   
    
    private boolean isLatestVersion = false;
    
    private boolean isObjectNotExistOnBranch = false;
    
    private boolean isCheckedOutForRead = false;
    
    private boolean isInWorkspace = false;
    
    private String  mostCurrentVersion = null;
    
    private Date checkedOutDate = null;
    
    
    /**
     * Expects the keys written by copyToMap. Flags are parsed with Boolean.valueOf, so a missing
     * key or any text other than "true" in any case gives false. A null map throws
     * NullPointerException.
     */
    public VersionInfoImpl(Map map) {
      setAuthor( (String)map.get("VCAuthor") );  
      setBranch( (String)map.get("VCBranch") );
      setComment( (String)map.get("VCComment") );
      setDate( (Date)map.get("VCDate") );
      setLock( (String)map.get("VCLock") );
      setTags( (Collection)map.get("VCTags") );
      setVersionNumber( (String)map.get("VCVersionNumber") ); 
      setLatestVersion( Boolean.valueOf( (String) map.get("isLatestVersion") ) );
      setObjectNotExistOnBranch( Boolean.valueOf( (String) map.get("isObjectNotExistOnBranch") ) );
      setInWorkspace( Boolean.valueOf( (String) map.get("isInWorkspace") ) );
      setCheckedOutForRead( Boolean.valueOf( (String) map.get("isCheckedOutForRead") ) );
      setMostCurrentVersion( (String) map.get("latestVersion") );
      setCheckedOutDate((Date) map.get("checkedOutDate") );
      
    }
    
    protected VersionInfoImpl() {
      
    }
    
    /**
     * Create a VersionInfo instance.
     *
     * @param author the String
     * @param branch the String
     * @param comment the String
     * @param date the Date
     * @param lock the String
     * @param tags the Collection of String
     * @param versionNumber the String
     */
    protected VersionInfoImpl(String author, String branch,
                        String comment, Date date, String lock, Collection tags,
                        String versionNumber) {
        // Fields are stored as given, without the setters; the tags collection is shared with the
        // caller, not copied.
        this.author        = author;
        this.branch        = branch;
        this.comment       = comment;
        this.date          = date;
        this.lock          = lock;
        this.tags          = tags;
        this.versionNumber = versionNumber;
    }

    /**
     * set the author user specified, internal use only.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Return the author.
     *
     * @return the String
     */
    public String getAuthor() {
        return author;
    }

    /**
     * set the branch user specified, internal use only.
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Return the branch.
     *
     * @return the String
     */
    public String getBranch() {
        return branch;
    }

    /**
     * set the comment user specified, internal use only.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Return the comment.
     *
     * @return the String
     */
    public String getComment() {
        return comment;
    }

    /**
     * set the date user specified, internal use only.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Return the date.
     *
     * @return the Date
     */
    public Date getDate() {
        return date;
    }

    /**
     * set the lock user specified, internal use only.
     */
    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * return the lock.
     *
     * @return the String
     */
    public String getLock() {
        return lock;
    }

    /**
     * set the tags user specified, internal use only.
     */
    public void setTags(Collection tags) {
        this.tags = tags;
    }

    /**
     * Return the tags.
     *
     * @return the Collection of String
     */
    public Collection getTags() {
        return tags;
    }

    /**
     * set the versionNumber user specified, internal use only.
     */
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Return the versionNumber.
     *
     * @return the String
     */
    public String getVersionNumber() {
        return versionNumber;
    }
    
    /**
     * Convert the VersionInfo object to Map
     * @return Map 
     */
    public Map toMap() {
      // Hashtable is safe here because copyToMap never puts a null value.
      Map map = new Hashtable();
      copyToMap(map);
      return map;
    }
    
    
    /**
     * Return a log message from VersionInfo.
     *
     * @return the String
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Version Number: ");
        buf.append(getVersionNumber());
        buf.append("     Author: ");
        buf.append(getAuthor());
        buf.append("     Date: ");
        buf.append(getDate());
        buf.append("     Comment: ");
        buf.append(getComment());

        return buf.toString();
    }    
    
    
    public void setLatestVersion(boolean value) {
      isLatestVersion = value;
    }
    public boolean isLatestVersion() {
      return isLatestVersion;
    }

    /**
     * Writes only non-null fields and only flags that are true, so a false flag is simply absent.
     * The reading constructor then treats it as false, so a round trip keeps its meaning. Since
     * every flag put here is true, the ternaries always give "true".
     */
    public void copyToMap(Map map) {
            if (getAuthor() != null) {
                map.put("VCAuthor", getAuthor());
            }

            if (getBranch() != null) {
                map.put("VCBranch", getBranch());
            }

            if (getComment() != null) {
                map.put("VCComment", getComment());
            }

            if (getDate() != null) {
                map.put("VCDate", getDate());
            }

            if (getLock() != null) {
                map.put("VCLock", getLock());
            }

            if (getTags() != null) {
                map.put("VCTags", getTags());
            }

            if (getVersionNumber() != null) {
                map.put("VCVersionNumber", getVersionNumber());
            }
            
            if ( isLatestVersion ) { 
              map.put("isLatestVersion", isLatestVersion()?Boolean.TRUE.toString():Boolean.FALSE.toString());
            }
            
            if ( isObjectNotExistOnBranch ) {
              map.put("isObjectNotExistOnBranch", isObjectNotExistOnBranch()?Boolean.TRUE.toString():Boolean.FALSE.toString());
            }
            
            if ( isInWorkspace ) {
              map.put("isInWorkspace", isInWorkspace()?Boolean.TRUE.toString():Boolean.FALSE.toString());
            }
         
            if (isCheckedOutForRead) {
              map.put("isCheckedOutForRead", isCheckedOutForRead()?Boolean.TRUE.toString():Boolean.FALSE.toString());
            }
            
            if (getMostCurrentVersion() != null) {
              map.put("latestVersion", getMostCurrentVersion());
            }
            
            if ( getCheckedOutDate() != null ) {
              map.put("checkedOutDate", getCheckedOutDate());
            }
           
    }

  public void setObjectNotExistOnBranch(boolean value) {
    isObjectNotExistOnBranch = value;
  }

  public boolean isObjectNotExistOnBranch() {
    return isObjectNotExistOnBranch;
  }

  public void setCheckedOutForRead(boolean value) {
     isCheckedOutForRead = value;
  }
  
  public void setInWorkspace(boolean value) {
    isInWorkspace = value;  
  }
  
  public boolean isInWorkspace() {
    return isInWorkspace;
  }
  
  public boolean isCheckedOutForRead() {
    return isCheckedOutForRead;
  }

  public void setMostCurrentVersion(String versionNumber) {
    mostCurrentVersion = versionNumber;
  }
  public String getMostCurrentVersion() {
    return mostCurrentVersion;
  }
  
  public java.util.Date getCheckedOutDate() {
    return checkedOutDate;
  }
  
  public void setCheckedOutDate(java.util.Date date) {
    checkedOutDate = date;
  }

}
