package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.versioncontrol.VCArgument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the VCArgument interface.
 *
 */
public final class VCArgumentImpl implements VCArgument {

    static final String RCS_ID = "$Id: VCArgumentImpl.java,v 1.24 2004/04/26 21:50:06 jdoe Exp $";

    private String comment = null;

    private String options = null;

    private String tag = null;

    private String versionNumber = null;

    private ArrayList targetFileNamesWithRelativePath = null;

    private String sourceFileNameWithPath = null;

    private String targetFileNameWithRelativePath = null;

    private String user = null;

    private StringBuffer inputBuffer = null;

    private StringBuffer outputBuffer = null;

    private Boolean checkOutForWrite = null;

    private Boolean checkIn = null;
    
    private static final String CHECK_OUT_FOR_WRITE_KEY = "CheckOutForWrite";
    private static final String CHECK_IN = "CheckIn";    
    private static final String BRANCH = "Branch";
    private static final String ISLATEST = "isLatest";
    
    private String branch = null;
    private boolean repositoryObject = false;    
    private boolean binaryMode = false;
    private Boolean isLatest = null;
    private boolean lockOnly = false;
    
    public VCArgumentImpl() {
    
    }
    
    /**
     * Reads only the keys that toMap writes, so toMap output fed back here restores comment,
     * version, tag, options, both flags, branch and latest. A null argMap leaves everything but
     * the user unset; a value of the wrong type under a known key throws ClassCastException.
     */
    public VCArgumentImpl(String user, Map argMap) {
      setUser(user);  
      if ( argMap != null ) {
        setComment( (String)argMap.get("VCComment") );
        setVersionNumber( (String)argMap.get("VCVersionNumber") );
        setTag( (String)argMap.get("VCTags") );
        setOptions( (String)argMap.get("VCOptions") );
    
        // The flags are stored as given, without going through the setters, so an absent key keeps
        // the flag null rather than false.
        checkOutForWrite = (Boolean) argMap.get(VCArgumentImpl.CHECK_OUT_FOR_WRITE_KEY);
        checkIn = (Boolean) argMap.get(VCArgumentImpl.CHECK_IN);          
        setBranch( (String)argMap.get(VCArgumentImpl.BRANCH) );
        isLatest = (Boolean)argMap.get(VCArgumentImpl.ISLATEST);
      }
    }
    
    /**
     * Null fields are left out because Hashtable rejects null values. File names, buffers, user
     * and the binary, repository and lock-only flags are not carried over.
     */
    public Map toMap() {
      Map map = new Hashtable();
      if ( comment != null )
        map.put("VCComment", comment);
      if ( versionNumber != null)
        map.put("VCVersionNumber", versionNumber);
      if ( tag != null )
        map.put("VCTags", tag);
      if ( options != null )
        map.put("VCOptions", options);
      if ( checkOutForWrite != null )
        map.put(VCArgumentImpl.CHECK_OUT_FOR_WRITE_KEY, checkOutForWrite );
      if ( checkIn != null )
        map.put(VCArgumentImpl.CHECK_IN, checkIn );
      if ( branch != null )
        map.put(VCArgumentImpl.BRANCH, branch );
      if ( isLatest != null )
        map.put(VCArgumentImpl.ISLATEST, isLatest );  
      
      return map;
    }

    /**
     * set the comment user specified, internal use only.
     */
    public void setComment(String value) {
        comment = value;
    }
    
    /**
     * Get the comment user specified, internal use only.
     */
    public String getComment() {
        return comment;
    }

    /**
     * set the inputBuffer user specified, internal use only.
     */
    public void setInputBuffer(StringBuffer value) {
        inputBuffer = value;
    }

    /**
     * get the inputBuffer user specified, internal use only.
     */
    public StringBuffer getInputBuffer() {
        return inputBuffer;
    }

    /**
     * set the options user specified, internal use only.
     */
    public void setOptions(String value) {
        options = value;
    }

    /**
     * Get the options user specified, internal use only.
     */
    public String getOptions() {
        return options;
    }

    /**
     * set the outputBuffer user specified, internal use only.
     */
    public void setOutputBuffer(StringBuffer value) {
        outputBuffer = value;
    }

    /**
     * Get the outputBuffer user specified, internal use only.
     */
    public StringBuffer getOutputBuffer() {
        return outputBuffer;
    }

    /**
     * set the sourceFileNameWithPath user specified, internal use only.
     */
    public void setSourceFileNameWithPath(String value) {
        sourceFileNameWithPath = value;
    }

    /**
     * Get sourceFileNameWithPath user specified, internal use only.
     */
    public String getSourceFileNameWithPath() {
        return sourceFileNameWithPath;
    }

    /**
     * set the tag user specified, internal use only.
     */
    public void setTag(String value) {
        tag = value;
    }

    /**
     * Get the tag user specified, internal use only.
     */
    public String getTag() {
        return tag;
    }

    /**
     * set the targetFileNameWithRelativePath user specified, internal use only.
     */
    public void setTargetFileNameWithRelativePath(String value) {
        targetFileNameWithRelativePath = value;
    }

    /**
     * Get targetFileNameWithRelativePath user specified, internal use only.
     */
    public String getTargetFileNameWithRelativePath() {
        return targetFileNameWithRelativePath;
    }

    /**
     * set the targetFileNamesWithRelativePath user specified, internal use only.
     */
    public void setTargetFileNamesWithRelativePath(Collection value) {
        // Copies the given collection, so later changes to the caller's collection do not show
        // here; a null argument throws NullPointerException.
        targetFileNamesWithRelativePath = new ArrayList(value);
    }

    /**
     * Get targetFileNamesWithRelativePath user specified, internal use only.
     */
    public Collection getTargetFileNamesWithRelativePath() {
        return targetFileNamesWithRelativePath;
    }

    /**
     * set the user user specified, internal use only.
     */
    public void setUser(String value) {
        user = value;
    }

    /**
     * Get user user specified, internal use only.
     */
    public String getUser() {
        return user;
    }

    /**
     * set the versionNumber user specified, internal use only.
     */
    public void setVersionNumber(String value) {
        versionNumber = value;
    }

    /**
     * Get versionNumber user specified, internal use only.
     */
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * return true if user specified versionNumber or tag.
     */
    public boolean isVersionNumberOrTagExists() {
        // True when either one is set; an empty string counts as set.
        return ((getVersionNumber() != null) || (getTag() != null)) ? true : false;
    }

    /**
     * return true if user specifies CheckOutForWrite="TRUE", otherwise false.
     * @return boolean
     */
    public boolean isCheckOutForWrite() {
        // An unset flag reads as false.
        return (checkOutForWrite == null) ? false : checkOutForWrite.booleanValue();
    }

    /**
     * Set the CheckOutForWrite flag, internal use only.
     * @param value boolean, if true will check out the file in rw mode.
     */
    public void setCheckOutForWrite(boolean value) {
        if (value)
            checkOutForWrite = Boolean.TRUE;

        else
            checkOutForWrite = Boolean.FALSE;
    }

    /**
     * return true if user specifies CheckIn="TRUE", otherwise false.
     * @return boolean
     */
    public boolean isCheckIn() {
        return (checkIn == null) ? false : checkIn.booleanValue();
    }

    /**
     * Set the CheckIn flag, internal use only.
     * @param value boolean, if true will check in the file.
     */
    public void setCheckIn(boolean value) {
        if (value)
            checkIn = Boolean.TRUE;

        else
            checkIn = Boolean.FALSE;
    }

    /**
     * Return a log message from VCArgument.
     *
     * @return the String
     */
    public String toString() {
        // Builds a multi-line log text: a header, a rule of hyphens, then one "key : value" line
        // per field with values lined up in one column. Rows follow HashMap order, not insertion
        // order.
        String sVCArgs = "VCArguments Passed:\n";
        String sUser = getUser();
        String sSource = getSourceFileNameWithPath();
        String sTarget = getTargetFileNameWithRelativePath();
        String sTag = getTag();
        String sOptions = getOptions();
        String sVersion = getVersionNumber();
        String sComment = getComment();
        // binaryMode is a primitive, so it is logged as text and never skipped.
        String sBinaryMode = binaryMode ? Boolean.TRUE.toString() :
            Boolean.FALSE.toString();
        HashMap map = new HashMap();
        map.put("user", sUser);
        map.put("sourceFileNameWithPath", sSource);
        map.put("targetFileNameWithRelativePath",
                sTarget);
        map.put("tag", sTag);
        map.put("options", sOptions);
        map.put("versionNumber", sVersion);
        map.put("inputBuffer", inputBuffer);
        map.put("outputBuffer", outputBuffer);
        map.put("targetFileNamesWithRelativePath",
                targetFileNamesWithRelativePath);
        map.put("comment", sComment);
        map.put("binaryMode", sBinaryMode);

        int nLength = 0;
        int nKeyLength = 0;
        Collection col = map.keySet();
        Iterator iter = col.iterator();
        String key = null;

        // Finds the longest key so every value can start in the same column; here it is
        // "targetFileNamesWithRelativePath", 31 characters.
        while (iter.hasNext()) {
            key = (String) iter.next();
            nKeyLength = key.length();

            if (nKeyLength > nLength) {
                nLength = nKeyLength;
            }

        }

        // for format
        String sHyphen = "--";

        // The rule is two hyphens plus one per character of the longest key, 33 for a 31-character
        // longest key.
        for (int i = 0; i < nLength; i++) {
            sHyphen = new StringBuffer().append(sHyphen).append('-').toString();
        }

        sVCArgs = new StringBuffer().append(sVCArgs).append(sHyphen).
                append("\n").toString();
        col = map.keySet();
        iter = col.iterator();

        Object object = null;

        while (iter.hasNext()) {
            key = (String) iter.next();
            nKeyLength = key.length();

            // nLength already holds the maximum from the first pass, so this never changes it.
            if (nKeyLength > nLength) {
                nLength = nKeyLength;
            }
            // Null values still print their key and padding, but get no value and no newline, so
            // the next key runs on in the same line.
            object = map.get(key);

            // make the columns aligned
            sVCArgs = new StringBuffer().append(sVCArgs).append(key).append(" : ").
                    append(getPadString(nLength - key.length() + 1)).toString();

            if (object != null) {

                // Strings and other objects print on the same line; collections start on the next
                // line with each element indented by two spaces.
                if (object instanceof String) {
                    sVCArgs = new StringBuffer().append(sVCArgs).append(
                            (String) object).toString();
                    sVCArgs = new StringBuffer().append(sVCArgs).append("\n").
                            toString();
                }

                else if (object instanceof java.util.Collection) {
                    sVCArgs = new StringBuffer().append(sVCArgs).append("\n").
                            toString();

                    Collection aList = (Collection) object;
                    Iterator aIterator = aList.iterator();

                    while (aIterator.hasNext()) {
                        object = aIterator.next();
                        sVCArgs = new StringBuffer().append(sVCArgs).append(
                                "  ").append(object.toString()).append("\n").
                                toString();
                    }
                }

                else if (object != null) {
                    sVCArgs = new StringBuffer().append(sVCArgs).append(
                            object.toString()).append("\n").
                            toString();
                }

            }

        }

        return sVCArgs;
    }

    /**
     * make the columns aligned To get a string of spaces
     */
    private String getPadString(int number) {
        StringBuffer ret = null;
        String sPadStr = null;
        int i;

        if (number > 0) {
            ret = new StringBuffer(number);

            for (i = 0; i < number; ++i) {
                ret.append(" ");
            }

        }

        if (ret != null) {
            sPadStr = ret.toString();
        }

        return sPadStr;
    }

    public void setRepositoryObject(boolean value) {
        repositoryObject = value;
    }

    public boolean isRepositoryObject() {
        return repositoryObject;
    }

    public void setBranch(String value) {
        branch = value;
    }

    public String getBranch() {
        return branch;
    }

    public void setBinaryMode(boolean value) {
        binaryMode = value;
    }

    public boolean isBinaryMode() {
        return binaryMode;
    }

    /**
     * Boxed like the other flags so toMap includes it once set, even when set to false.
     */
    public void setLatestVersion(boolean value) {
        if ( value )
          isLatest = Boolean.TRUE;
        else
          isLatest = Boolean.FALSE;
    }

    public boolean isLatestVersion() {
        if ( isLatest == null )
          return false;
        else
          return isLatest.booleanValue();
    }    
    
    public boolean isLockOnly() {
        return lockOnly;
    }
    public void setLockOnly(boolean boo) {
        lockOnly = boo;
    }    
}
