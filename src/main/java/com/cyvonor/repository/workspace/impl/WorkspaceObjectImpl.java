/*
 * Keeps the status of one workspace item (file name, new/modified/deleted/checked-out flags, their
 * dates and version-info attributes) in a Properties object that is saved to and read from a
 * sidecar file next to the item. The static path helpers turn an item path such as dir/a.txt into
 * dir/_a.txt.properties and back, and every load, store, exists and delete call goes through them.
 * Callers first fill the properties with createDefaultProperties or loadFileProperties, then
 * change them through the setters, then call storeFileProperties. Version info is flattened into
 * prefixed keys by setVersionInfo and rebuilt from those keys by getVersionInfo.
 */
package com.cyvonor.repository.workspace.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;
import com.cyvonor.repository.workspace.WorkspaceObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**********
 *
 * Implementation of WorkspaceObject.
 * Basically maintains the status properties for an Item of the Workspace.
 */

public final class WorkspaceObjectImpl
        implements WorkspaceObject {

    // RCS ID Constant
    static final String RCS_ID =
            "$Id: WorkspaceObjectImpl.java,v 1.24 2007/10/16 20:41:39 devuser Exp $";

    /**
     * These one-letter type tags sit inside version-info keys: a date attribute "created" is
     * stored as version_infoOd.created, a Boolean as version_infoOb.x, a String as
     * version_infoOs.x, and a String collection as version_infoCs.x.
     */
    public static final String DATE_PREFIX    = "d";
    public static final String BOOLEAN_PREFIX = "b";
    public static final String STRING_PREFIX  = "s";
    public static final String DOT = ".";
    public static final String COLLECTION_PREFIX = "C";
    public static final String OBJECT_PREFIX = "O";

    // Default statuses for a Workspace Item
    public static final String FILENAME    = "filename";
    /**
     * The status keys contain no DOT, which is how getVersionInfo tells them apart from
     * version-info keys.
     */
    public static final String NEW         = "new";
    public static final String MODIFIED    = "modified";
    public static final String DELETED     = "deleted";
    public static final String CHECKEDOUT  = "checkedoutForWrite";

    // Dates for the corresponding statuses
    public static final String NEW_DATE      = "new_date";
    public static final String MODIFY_DATE   = "modify_date";
    public static final String DELETION_DATE = "deletion_date";
    public static final String CHECKOUT_DATE="checkout_date";

    /**
     * Every version-info key starts with this text followed by COLLECTION_PREFIX or OBJECT_PREFIX.
     */
    public static final String VERSION_INFO="version_info";
    
    // Proper Logger
    public static Logger mLogger = Logger.getLogger(WorkspaceObjectImpl.class.getName());

    /**
     * The sidecar for an item named a.txt is _a.txt.properties in the same directory.
     */
    public static final String PROPERTIES_FILE_PREFIX = "_";
    public static final String PROPERTIES_FILE_SUFFIX = ".properties";
    /**
     * Collection elements are joined with this delimiter, so an element that itself contains ":"
     * is split apart when it is read back.
     */
    public static final String COLLECTION_DELIMITER = ":";

    // Formatting the date with the user computer's settings
    SimpleDateFormat dateFormat = new SimpleDateFormat();

    // The listing of all properties
    private Properties properties;

    // The name of the file with the whole path on fs
    private String fileNameWithRelativePath;


    /**
     * Constructor takes the file to manipulate.
     * @param sFileNameWithRelativePath
     */
    public WorkspaceObjectImpl(String sFileNameWithRelativePath) {
        // The properties stay empty until createDefaultProperties or loadFileProperties is called.
        this.fileNameWithRelativePath = sFileNameWithRelativePath;
        properties = new Properties();
    }

    /**
     * Checks for the sidecar properties file, not for the item file itself.
     */
    public boolean isFileExists() {
        boolean foundFile = false;
        String sPropertiesFileName = null;
        File file = null;

        sPropertiesFileName = getPropertiesFilePath(this.fileNameWithRelativePath);
        file = new File(sPropertiesFileName);

        if (file.exists()) {
            foundFile = true;
        }

        return foundFile;
    }

    /**
     * load the properties file from fs.
     * The properties file will be openned and then saved in 'properties' object var.	
     */
    public void loadFileProperties()
            throws RepositoryServerException {

        	
        BufferedInputStream fileInputStream = null;
        String sPropertiesFileName = null;
        File file = null;

        // The object can be built from either the item path or the sidecar path; the static
        // helpers below pass the sidecar path directly.
        if (isWorkspaceObjectPropertiesFileName(this.fileNameWithRelativePath)) {
            sPropertiesFileName = this.fileNameWithRelativePath;
        } else {
            sPropertiesFileName = getPropertiesFilePath(this.fileNameWithRelativePath);
        }

        try {

            file = new File(sPropertiesFileName);

            // The old properties are dropped before the file is opened, so if the read fails the
            // object is left with an empty set.
            properties = new Properties();

            // create the FileInputStream to read from the file
            fileInputStream = new BufferedInputStream(new FileInputStream(file));
            // load the Properties from the FileInputStream
            properties.load(fileInputStream);

        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "loadFileProperties failed for : " +
                    sPropertiesFileName, e);
            String message = "load properties file failed. file: " +
                             sPropertiesFileName + " : " +
                             e.getMessage();
            RepositoryServerException ex =
                    new RepositoryServerException(message);
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        } finally {
            // A failure while closing the stream is reported in the same way as a failure while
            // loading.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                mLogger.log(Level.ALL,
                        "loadFileProperties failed for : " +
                        sPropertiesFileName, e);
                String message = "load properties file failed. file: " +
                                 sPropertiesFileName + " : " +
                                 e.getMessage();
                RepositoryServerException ex =
                        new RepositoryServerException(message);
                ex.setServerError();
                ex.getServerError().setExceptionInfo(e);
                throw ex;
            }
        }
    }


    /**
     * Writes every current property to the sidecar, overwriting it; the header comment is the
     * stored file name.
     */
    public void storeFileProperties()
            throws RepositoryServerException {
    	
        // The properties file is named after the stored file name
        String sFileName = properties.getProperty(FILENAME);

        File outputFile = null;
        OutputStream fileOutputStream = null;

        // The target path comes from the FILENAME property, not from the constructor path, so
        // setFileName or createDefaultProperties must have set it first.
        String sPropertiesFileName = getPropertiesFilePath(sFileName);
        outputFile = new File(sPropertiesFileName);


        try {
            // Writing the properties to fos
            fileOutputStream =
                    new BufferedOutputStream(new FileOutputStream(outputFile));
            properties.store(fileOutputStream, sFileName);
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "StoreFileProperties failed for : " +
                    sPropertiesFileName, e);
            RepositoryServerException ex =
                    new RepositoryServerException("storeFileProperties failed. file: " +
                                                  sPropertiesFileName +
                                                  " : " + e.getMessage());
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                mLogger.log(Level.ALL,
                        "StoreFileProperties failed for : " +
                        sPropertiesFileName, e);
                RepositoryServerException ex =
                        new RepositoryServerException("storeFileProperties failed. file: " +
                                                      sPropertiesFileName +
                                                      " : " + e.getMessage());
                ex.setServerError();
                ex.getServerError().setExceptionInfo(e);
                throw ex;
            }
        }
    }



    /**
     * set the object status properties to default
     */

    public void createDefaultProperties() {
        // No dates are set here, so getNewDate and the other date getters fail until their dates
        // are set.
        properties.setProperty(FILENAME, this.fileNameWithRelativePath);
        setBoolean(NEW, true);
        setBoolean(DELETED, false);
        setBoolean(MODIFIED, false);
        setBoolean(CHECKEDOUT, false);
    }

    /**
     * Removes only the sidecar file; a missing sidecar is a no-op and a failed delete is only
     * logged, never thrown.
     */
    public void delete() {
        String sFileName = null;
        File file = null;

        sFileName = getPropertiesFilePath(this.fileNameWithRelativePath);
        file = new File(sFileName);

        if (file.exists()) {
            if (!file.delete()) {
                mLogger.log(Level.ALL, "Error in deleting properites file: " +
                            file.getPath());
            }
        }
    }

    /**
     * set the object file name.
     */
    public void setFileName(String fileName) {
        properties.setProperty(FILENAME, fileName);
    }

    /**
     * Set the new status for the file..
     * @param bNew - boolean value for the new status
     */
    public void setNew(boolean bNew) {
        setBoolean(NEW, bNew);
    }

    /**
     * Set the modified status for the file..
     */
    public void setModified(boolean bMod) {
        setBoolean(MODIFIED, bMod);
    }


    public void setDeleted(boolean bDel) {
        setBoolean(DELETED, bDel);
    }


    public void setCheckedOut(boolean bOut) {
        setBoolean(CHECKEDOUT, bOut);
    }

    /**
     * Set the boolean value of the status
     * @param name property key
     * @param bValue boolean value to set the status
     */
    void setBoolean(String name, boolean bValue) {
        // Stores the text "true" or "false", which getBoolean reads back.
        Boolean temp = new Boolean(bValue);
        properties.setProperty(name, temp.toString());
    }

    /**
     * Set the date value of the status
     * @param name property key
     * @param date date value to set the status
     */
    void setDate(String name, Date date) {
        // Formats with the shared dateFormat so that getDate can parse the same text back.
        properties.setProperty(name, dateFormat.format(date));
    }

    /**
     * setNewDate
     * @param date
     */
    public void setNewDate(Date date) {
        setDate(NEW_DATE, date);
    }

    /**
     * Set the date of the "Modified" status of the file.
     */
    public void setModifyDate(Date date) {
        setDate(MODIFY_DATE, date);
    }

    public void setDeletionDate(Date date) {
        setDate(DELETION_DATE, date);
    }
    
    public void setCheckOutDate(Date date) {
        setDate(CHECKOUT_DATE, date);
    }


    /**
     * getFileName
     * @return
     */
    public String getFileName() {
        String sFileName = null;
        sFileName = properties.getProperty(FILENAME);
        return sFileName;
    }


    /**
     * Get status boolean value
     */
    boolean getBoolean(String name) {
        String sProperty = null;
        boolean bBoolean = false;

        // A missing key gives null, and Boolean.valueOf(null) is false, so an unset status reads
        // as false; the value is matched case-insensitively against "true".
        sProperty = properties.getProperty(name);
        bBoolean = Boolean.valueOf(sProperty).booleanValue();

        return bBoolean;
    }


    /**
     * Get status date value
     */
     Date getDate(String fullKey) throws Exception {
        Date date = null;
        String sDate = null;

        sDate = properties.getProperty(fullKey);

        // A missing key reaches parse as null and throws, and text not matching the default
        // pattern throws ParseException; the public date getters wrap both in
        // RepositoryServerException.
        date = dateFormat.parse(sDate);
        return date;
    }

    /**
     * Return true if the new status is set
     */
    public boolean getNew() {
        return getBoolean(NEW);
    }

    /**
     * Return true if the modified status is set
     */
    public boolean getModified() {
        return getBoolean(MODIFIED);
    }


    public boolean getDeleted() {
        return getBoolean(DELETED);
    }


    public boolean getCheckedOut() {
        return getBoolean(CHECKEDOUT);
    }


    /**
     * Return the date of the "New" status of the file.
     */
    public Date getNewDate() throws RepositoryServerException {
        // Converts any failure of getDate into a RepositoryServerException; the log names the
        // constructor path, while the message names the FILENAME property.
        Date ret = null;

        try {
            ret = getDate(NEW_DATE);
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "getNewDate failed from properties file for : " +
                    this.fileNameWithRelativePath, e);
            RepositoryServerException ex =
                    new RepositoryServerException("getNewDate failed. file: " +
                                                  this.getFileName());
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        return ret;
    }


    /**
     * Return the date of the "Modified" status of the file.
     */
    public Date getModifyDate() throws RepositoryServerException {
        Date ret = null;

        try {
            ret = getDate(MODIFY_DATE);
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "getModifyDate failed from properties file for : " +
                    this.fileNameWithRelativePath, e);
            RepositoryServerException ex =
                    new RepositoryServerException("getModifyDate failed. file: " +
                                                  this.getFileName());
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        return ret;
    }


    public Date getDeletionDate() throws RepositoryServerException {
        Date ret = null;

        try {
            ret = getDate(DELETION_DATE);
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "getDeletionDate failed from properties file for : " +
                    this.fileNameWithRelativePath, e);
            RepositoryServerException ex =
                    new RepositoryServerException("getDeletionDate failed. file: " +
                                                  this.getFileName());
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        return ret;
    }


    public Date getCheckOutDate() throws RepositoryServerException {
        Date ret = null;

        try {
            ret = getDate(CHECKOUT_DATE);
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "getCheckedOutDate failed from properties file for : " +
                    this.fileNameWithRelativePath, e);
            RepositoryServerException ex =
                    new RepositoryServerException("getCheckOutDate failed. file: " +
                                                  this.getFileName());
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        return ret;
    }
    
    /**
     * Get properties toString.
     */
    public String toString() {
        // Lists the pairs in the key set's iteration order, one "  key=value" line each, under a
        // fixed heading.
        Set set = properties.keySet();
        Iterator iterator = set.iterator();
        String sProperties_tmp = "WorkspaceObject Properties";
        String key, value;

        while (iterator.hasNext()) {
            key = (String)iterator.next();
            value = properties.getProperty(key);
            sProperties_tmp =
                    sProperties_tmp + "\n" + "  " + key + "=" + value;
        }

        return sProperties_tmp;
    }


    /**
     * Builds the key as basePrefix + type tag + DOT + attributeName, e.g. version_infoO + d + . +
     * created, and stores the value in the matching text form.
     */
    private void setVersionInfoElement(String basePrefix,
                                       String attributeName, Object obj) {
        if (obj instanceof java.util.Date) {
            String sPrefix  =  basePrefix + DATE_PREFIX + DOT + attributeName;
            setDate(sPrefix, (Date)obj);

        } else if (obj instanceof Boolean) {
            String sPrefix =
                    basePrefix + BOOLEAN_PREFIX + DOT + attributeName;
            setBoolean(sPrefix, ((Boolean)obj).booleanValue());
        } else {
            // Any value that is neither Date nor Boolean is cast to String, so callers must pass
            // Strings here.
            String sPrefix = basePrefix + STRING_PREFIX + DOT + attributeName;
            properties.setProperty(sPrefix, (String)obj);
        }
    }


    /**
     * Flattens versionInfo.toMap() into properties; keys already in properties that the map no
     * longer holds are kept.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        Object obj;
        // elements is declared outside the key loop and is reset for each Collection key, so each
        // key is stored with only its own elements.
        String elements = "";
        String prefix  = null;
        Map map = versionInfo.toMap();
        Set keys = map.keySet();
        Iterator keyIterator = keys.iterator();
        String key;

        while (keyIterator.hasNext()) {
            key = (String)keyIterator.next();
            obj = map.get(key);
            // assiting such key/value due to later load is based this prefix.
            if (obj instanceof Collection) {
                // Only String elements are joined; any other element type is skipped.
                Collection collection = (Collection)obj;
                Iterator iterator = collection.iterator();
                elements = "";
                // Collections use the C prefix and end up in the String branch of
                // setVersionInfoElement, so a tags list [a, b] becomes version_infoCs.tags=a:b:
                // with a trailing delimiter.
                prefix  = VERSION_INFO + COLLECTION_PREFIX ;
                while (iterator.hasNext()) {
                    obj  = iterator.next();
                    if (obj instanceof String) {
                        elements = elements + (String)obj + COLLECTION_DELIMITER;
                    }
                }
                setVersionInfoElement(prefix, key, elements);
            } else {
                // A scalar value gets the O prefix and its type tag is chosen from its runtime
                // class.
                prefix  = VERSION_INFO + OBJECT_PREFIX;
                setVersionInfoElement(prefix, key, obj);
            }
        }
    }


    /**
     * Decodes one property into map; subKey starts with the type tag, for example d.created,
     * b.flag, s.name or Cs.tags.
     */
    private void setMapElement(Map map, String fullKey, String subKey)
            throws Exception{
        Object obj = null;
        // The length to skip is the tag plus the DOT, so for d.created it is 1 + 1 = 2 and the map
        // key becomes "created".
        int nTypePrefixLength = DOT.length();

        // Checks go in order d, b, s, C; object subkeys always begin with one of the first three
        // tags, and collection subkeys begin with C.
        if (subKey.startsWith(DATE_PREFIX)) {
            nTypePrefixLength = nTypePrefixLength + DATE_PREFIX.length();
            subKey =
                    subKey.substring(nTypePrefixLength, subKey.length());
            obj = getDate(fullKey);
            map.put(subKey, obj);
        } else if (subKey.startsWith(BOOLEAN_PREFIX)) {
            nTypePrefixLength = nTypePrefixLength + BOOLEAN_PREFIX.length();
            subKey =
                    subKey.substring(nTypePrefixLength, subKey.length());
            obj = Boolean.valueOf(properties.getProperty(fullKey));
            map.put(subKey, obj);
        } else if (subKey.startsWith(STRING_PREFIX)) {
            nTypePrefixLength = nTypePrefixLength + STRING_PREFIX.length();
            subKey =
                    subKey.substring(nTypePrefixLength, subKey.length());
            obj = properties.getProperty(fullKey);
            map.put(subKey, obj);
        } else if (subKey.startsWith(COLLECTION_PREFIX)) {
            // For Cs.tags the first "s" is at index 1, so 1 + 1 + 1 = 3 characters are skipped and
            // the map key becomes "tags"; a C subkey with no "s" adds nothing.
            int index = subKey.indexOf(STRING_PREFIX);
            Collection collection = new Vector();
            if (index > -1) {
                nTypePrefixLength = nTypePrefixLength + index + STRING_PREFIX.length();
                subKey = 
                    subKey.substring(nTypePrefixLength, subKey.length());
                obj = properties.getProperty(fullKey);
                // StringTokenizer skips empty tokens, so the trailing ":" written by
                // setVersionInfo adds no empty element; a:b: gives [a, b].
                StringTokenizer tokenizer =
                    new StringTokenizer((String)obj, COLLECTION_DELIMITER);
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    collection.add(token);
                }
                map.put(subKey, collection);
            }
        }
    }


    /**
     * Returns key with the first prefix.length() characters cut off, without checking that key
     * starts with prefix.
     */
    private String getSubKey(String key, String prefix) {
        String sKey  = key.substring(prefix.length(), key.length());
        return sKey;
    }


    /**
     * Rebuilds a VersionInfo from the version_info keys of the loaded properties, undoing
     * setVersionInfo.
     */
    public VersionInfo getVersionInfo()
            throws RepositoryServerException{
        Set keys = null;
        Iterator keyIterator = null;

        String subKey = null;
        String fullKey = null;
        String prefix = null;

        // key (object/collection) value [item<key,value>] map
        HashMap collectionMap = null;
        HashMap map = null;

        // Properties are scanned in key-set order; each version-info key writes its own map entry,
        // so the order does not change the result.
        keys = properties.keySet();
        keyIterator = keys.iterator();
        // object key value Map
        map = new HashMap();

        try {
            while (keyIterator.hasNext()) {
                fullKey = (String)keyIterator.next();
                
                // Keys with no DOT, such as filename, new or new_date, are status keys and are
                // skipped.
                if (!(fullKey.indexOf(DOT) == -1)) {
	                if (fullKey.startsWith(VERSION_INFO + COLLECTION_PREFIX)) {
	                    // collection type
	                    prefix = VERSION_INFO;
	                    // Only VERSION_INFO is cut off here, so subKey keeps the C, e.g. Cs.tags,
	                    // which setMapElement needs to pick the collection branch.
	                    subKey = getSubKey(fullKey, prefix);
	                    // An empty HashMap is put under the unstripped subkey such as Cs.tags; the
	                    // decoded Vector goes separately under the stripped name such as tags.
	                    collectionMap = (HashMap)map.get(subKey);
	                    if (collectionMap == null) {
	                        collectionMap = new HashMap();
	                        map.put(subKey, collectionMap);
	                    }
	                    // For an object key such as version_infoOd.created the subkey passed on is
	                    // d.created.
	                    setMapElement(map, fullKey, subKey);
	                } else if (fullKey.startsWith(VERSION_INFO + OBJECT_PREFIX)) {
	                    // object type
	                    subKey = getSubKey(fullKey, VERSION_INFO + OBJECT_PREFIX);
	                    setMapElement(map, fullKey, subKey);
	                }
                }
            }
        } catch (Exception e) {
            mLogger.log(Level.ALL,
                    "getVersionInfo from the properties file failed for: " +
                    this.fileNameWithRelativePath, e);
            RepositoryServerException ex =
                    new RepositoryServerException("getVersionInfo from properties file failed. file: " +
                                                  this.fileNameWithRelativePath);
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        // Any decoding failure, such as a bad date, aborts the whole call, so no partial
        // VersionInfo is returned.
        VersionInfoImpl versionInfo = new VersionInfoImpl(map);
        return versionInfo;
    }
    
    /**
     * True when the last path element starts with "_" and ends with ".properties";
     * _a.txt.properties and dir/_a.txt.properties both match, a.txt does not.
     */
    public static boolean isWorkspaceObjectPropertiesFileName (String fileNameWithPath) {
        boolean isWorkspaceObjectPropertiesFileName = false;
        String fileName = fileNameWithPath;
        File file = new File (fileName);
        
        // With no parent directory the whole argument is the name, so it is tested directly.
        if (file.getParentFile() == null) {
        	if (fileName.startsWith(PROPERTIES_FILE_PREFIX) && 
        				fileName.endsWith(PROPERTIES_FILE_SUFFIX)) {
        		isWorkspaceObjectPropertiesFileName = true;
        	}
        } else {
	        if (file.getName().startsWith(PROPERTIES_FILE_PREFIX) && 
	        		file.getName().endsWith(PROPERTIES_FILE_SUFFIX)) {
	            isWorkspaceObjectPropertiesFileName = true;
	        }
        }
        
        return isWorkspaceObjectPropertiesFileName;
    }
    
    
    /**
     * Maps dir/a.txt to dir/_a.txt.properties and a.txt to _a.txt.properties; when
     * MethodArgument.isEmpty reports the argument empty, "" is returned.
     */
    public static String getPropertiesFilePath (String fileNameWithRelativePath) {
    	
        String fileFullPath = "";
        
        File file = null;
        if (!MethodArgument.isEmpty(fileNameWithRelativePath)) {
            file = new File(fileNameWithRelativePath);
            // The parent path is joined with "/", whatever separator the platform uses.
            if (file.getParentFile() != null) {
                fileFullPath = file.getParentFile().getPath() + "/";
            }
            fileFullPath = fileFullPath + PROPERTIES_FILE_PREFIX + 
                          file.getName() + PROPERTIES_FILE_SUFFIX;
        }
        
        return fileFullPath;
        
    }
    
    /**
     * Reverses getPropertiesFilePath: dir/_a.txt.properties becomes dir/a.txt; a name that is not
     * a sidecar name gives "".
     */
    public static String getFilePathFromPropertiesFilePath (String fileNameWithRelativePath) {
    	String fileFullPath = "";
        
        File file = null;
        if (isWorkspaceObjectPropertiesFileName (fileNameWithRelativePath)) {
            file = new File(fileNameWithRelativePath);
            if (file.getParentFile() != null) {
            	fileFullPath  = new String(file.getParentFile().getPath() + "/");
            	// Backslashes in the parent path become "/", so a Windows-style parent comes out
            	// in forward-slash form.
            	fileFullPath = fileFullPath.replace('\\', '/');
            }
            // The name is cut after the "_" and up to the first ".properties", so
            // _a.properties.properties gives "a".
            fileFullPath = fileFullPath + 
                          file.getName().substring(
                              PROPERTIES_FILE_PREFIX.length(), 
                              file.getName().indexOf(PROPERTIES_FILE_SUFFIX));                          
        }
        
        return fileFullPath;    	
    }
    
    /**
     * Returns an empty Vector when aFilePath is not a sidecar name; otherwise it reads the sidecar
     * and returns the tags of its version info.
     */
    public static Collection getTagsFromPropertiesFile (String aFilePath)
    throws RepositoryServerException{
    	
    	WorkspaceObjectImpl workspaceObject = null;
    	Collection tags = new Vector();
    	
    	if (isWorkspaceObjectPropertiesFileName(aFilePath)) {
    	
	    	// The sidecar path is passed as the object's path, so loadFileProperties reads it
	    	// without adding another prefix.
	    	workspaceObject = new WorkspaceObjectImpl(aFilePath);
	    	workspaceObject.loadFileProperties();
	    	tags = workspaceObject.getVersionInfo().getTags();
    	}
    	return tags;
    	
    }
    
    /**
     * Returns null when aFilePath is not a sidecar name; otherwise it loads the sidecar and
     * decodes its version info, and load or decode failures are thrown as
     * RepositoryServerException.
     */
    public static VersionInfo getVersionInfoFromPropertiesFile (String aFilePath)
    throws RepositoryServerException{
    	
    	WorkspaceObjectImpl workspaceObject = null;
    	VersionInfo versionInfo = null;
    	
    	if (isWorkspaceObjectPropertiesFileName(aFilePath)) {
	    	workspaceObject = new WorkspaceObjectImpl(aFilePath);
	    	workspaceObject.loadFileProperties();
	    	versionInfo = workspaceObject.getVersionInfo();
    	}
    	return versionInfo;
    	
    }

}
