/*
 * Supplies the repository's user-facing message templates as a ListResourceBundle keyed by short
 * codes such as RS002 or FVC004. Each template has numbered placeholders that are filled in when a
 * message is built. getContents hands the whole key and template table to the bundle machinery,
 * which looks messages up by exact key, so the order of entries in the table does not matter. main
 * writes the same table out as a properties file.
 */
package com.cyvonor.repository.resource;

import java.util.ListResourceBundle;

/**
 * Allows names and values to be indexed by id for internationalization.
 */
public class RepositoryResources extends ListResourceBundle {

    static final String RCS_ID =
            "$Id: RepositoryResources.java,v 1.47 2006/07/28 02:05:02 devtwo Exp $";


    /**
     * ListResourceBundle builds its lookup from this table the first time a key is requested; if a
     * key appears twice, the later pair wins. A missing key makes getString throw
     * MissingResourceException. The key Unknown, whose template is just {0}, lets any text be
     * shown as it is.
     */
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so a change a caller makes to
        // it is seen by every instance of the bundle.
        return CONTENTS;
    }

    /**
     * Each row is a key and its template. Under java.text.MessageFormat, {n} takes argument n
     * counting from zero, and two single quotes yield one apostrophe. Numbers need not be
     * contiguous: VCW002 uses {0}, {3} and {4}, so its argument array must hold at least five
     * values, and RCS011 reaches {5}, needing six. For example, RS002 formatted with Report, Query
     * and 42 gives Could not create Report of type Query with OID 42. Templates that contain \n,
     * such as RP008 and EXP011, span several lines.
     */
    static final Object[][] CONTENTS ={

        { "RCS001", "Session was not found, possibly due to restart of the " +
          "repository server, re-connect" },
        { "RS001","Could not read header information for {0} an object with OID {1} of type {2}"},
        { "RCS002", "Could not create the given objects for more information " +
          "view the details" },
        { "RCS003", "Could not update the given objects for more information " +
          "view the details" },
        { "RCS004" , "Could not delete the given objects for more information " +
          "view the details" },
        { "RCS005" , "Could not get the given objects for more information " +
          "view the details" },
        { "RCS006" , "Could not get the history of given objects for more " +
          "information view the details" },
        { "RCS007" , "Could not get the header information of given objects " +
          "for more information view the details" },
        { "RCS008" , "Could not get the header information of object with type {0} owned by {1}" },
        { "RS002", "Could not create {0} of type {1} with OID {2}" },
        { "RS003", "Could not update {0} of type {1} with OID {2}" },
        { "RS004", "Could not delete {0} of type {1} with OID {2}" },
        { "RS005", "Could not get information for an object with OID {0} " +
          "of type {1}" },
        { "RS006", "Unknown method {0} with parameters: {1}" },
        { "RSM001", "Could not create due to Security Server Error" },
        { "RSM002", "Could not {0} {1} of type {2} with OID {3} due to " +
          "Security Server Error" },
        { "RSM003", "Could not authenticate user; please check your login ID " +
                    "and password." },
        { "RSM004", "Could not authenticate user; please request administrator " +
                    "to add your login ID to ''all'' role." },
        { "RSM005", "Could not authenticate.  HTTP error, please report to administrator." },
        { "RSM006", "Unauthorized to read, please change the access control " +
                    "list to configure authorization first." },
        { "RSM007", "Unauthorized to write, please change the access control " +
                    "list to configure authorization first." },
        { "RPVC001" , "Could not get history for object {0} with OID {1} of type {2}" },
        { "WS001", "Could not create {0} with OID {1} of type {2}, an object with the same OID exists in the workspace"},
        { "VCW001" , "Could not checkin {0} with OID {1} of type {2}, the object has not been checked out" },
        { "VCW002" , "Could not checkout {0} the latest version {3} has been locked by user {4}" },
        { "VCW003" , "Could not checkin {0} with OID {1} of type {2}, the version number is too low {3}, the latest version is {4}" },
        { "VCW004" , "Could not checkin {0} with OID {1} of type {2}, the tag {3} already exists for version {4}" },
	{ "RP001", "Could not create API object using API ID: {0} " +
                   "and class name {1}" },
        { "RP002", "Object {0} not checked out by user {1}" },
	{ "RP003", "Could not added to created list, given Object {0} doesn''t have OID set"},
	{ "RP004", "Could not added to deleted list, given Object {0} doesn''t have OID set"},
	{ "RP005", "Unable to create FileManager using URL: {0}" },
        { "RP006", "Could not create FileWorkspaceManager using URL: {0}" },
        { "RP007" , "Currently not connected to the server, please call connect before using the repository" },
        { "RP008", "Could not save some of the objects, to access the unsaved objects\ncall getSaveError method on the exception" },
        { "MS001" , "ID already set to: {0}" },
        { "MS002", "Could not unmarshal the given object {0}" },
        { "MS003", "Could not unmarshal {0} ({1}) can''t be unmarshaled into {2}" },
        { "MS004", "Could not unmarshal {0} ({1}) Object is null (class={2})" },
        { "MS005", "Could not unmarshal the given object due factory is not set" },
        { "MS006", "Could not find class {0}" },
        { "MS007", "Could not marshal ({0}  {1}) due to no handler for relationship: {2}" } ,
        { "MS008", "Could not marshal for more information view the details" } ,
        { "MS009", "Could not marshal intrinsic attributes of {0}" },
        { "MS010", "Don''t know how to marshal {0}" },
        { "MS011", "Don''t know how to marshal: obj is null." },
        { "FVC001" , "Could not checkin file {0}"},
        { "FVC002" , "Could not checkin file {0}, file does not have binary tag"},
        { "FVC003" , "Could not checkin file {0}, file not present in version control"},
        { "FVC004" , "Could not checkin file {0}, the latest version {1} has been locked by user {2}"},
	{ "FVC005" , "Could not checkin file {0}, error in getting the latest version {1}"},
        { "FVC018" , "Could not checkout file {0}, the latest version {1} has been locked by user {2}"},
        { "FVC006" , "Could not get file {0}, file not present in version control"},
        { "FVC007" , "Could not get file {0}, file does not have binary tag"},
        { "FVC008" , "Could not get file {0}, file not found for version {1}"},
        { "FVC009" , "Could not get file {0}"},
        { "FVC010" , "Could not get file {0}, the latest version {1} has been locked by user {2}"},
        { "FVC011", "Could not create base directory {0} for version control" },
        { "FVC012", "The revision for version {0} does not exist in version control" },

	{ "FVC013", "{0} missing String argument {1}, cannot be null" },
        { "FVC014", "Tag {0} already exists for version {1}" },
        { "FVC015", "Cannot get tags for {0}" },
        { "FVC017", "Cannot get history for {0}" },
        { "EXP001", "Cannot create export file: {0}." },
        { "EXP002", "Cannot close export file: {0}." },
        { "EXP003", "Root Object is not an instance of PackagerSupport, it is {0} now." },
        { "EXP004", "Resolve failed using reference: {0}." },
        { "EXP005", "Cannot read exp file: {0}" },
        { "EXP007", "API not available, cannot resolve alias: {0}"},
        { "EXP008" , "Unable to import project. Please see 'ide.log' for further details"},
        { "EXP009", "Project with the name: {0} already exists, " +
                    "please choose another name for the project during import. "},
	{ "EXP006", "Load property file error, data: {0}" },
        { "EXP010", "Error from Repository: [{0}]" },
        { "EXP011", "The following Project(s)/Environment(s) already exists:\n{0}\n" +
                    "Please select a different root to import." },
        { "EXP012", "Error reading file: [{0}]"},
        { "EXP013", "Unsupported file version: [{0}]"},
        { "EXP014", "Import Error: [{0}]"},
        { "EXP015", "Invalid Manifest." },
        { "EXP016", "Unsupported file version." },
        { "EXP017", "Missing pre-installed products:\n{0}" },
        { "EXP018", "Unable to resolve external reference:\n{0}" },
        { "EXP019" , "Selected root: [{0}] contains {1}\n" },
	{ "CMP001", "Command: {0} not recognized by the server" },
	{ "FIP001", "Repository Full Import failed. Cause: {0}" },
	{ "IMP001", "Failed Import as the following API is not installed in the target repository: {0}" },
	{ "FEP001", "Repository Full Export Failed. Cause: {0}" },
	{ "RPVC010", "Could not get all checked out objects" },
	{ "FIP002", "Unknown import file type, check if the importing zip is valid, check manifest" },
	{ "ENC001", "Failed Encryption/Decryption of the given text. Cause: {0}" },
        { "CMP002", "Command class argument set to null." },
        { "TXN001", "None of the checkedout objects have been checked in, all checkin before commit." },
        { "TXN002", "The following objects have not been checked in: [{0}]" },
        { "TXN003", "The object being checkedin has not been checked out: [{0}]" },
        { "VSI001", "No version information found" },
        { "VSI002", "Import can not be done from a non versioned repository " +
                    "into a versioned repository or vice versa." },
        { "CMP003", "Could not load command class : {0}" },
        { "RIN001", "The repository was reinitialized, due to import or such operation, " +
                    "old session invalid, reconnect." },
        { "RCE001", "Network failure: {0} : Check to see if repository server is running on port {1}" },

        { "Unknown", "{0}" },
	{ "VM001" , "Could not checkout object {0}, the latest version {1} has been checked out for write already. Please check in any changes or unlock the object." },
	{ "RCS010", "Could not unlock object {0} with OID: {1}."},
        { "FVC016", "Could not getFileNames from path: {0}."},
	{ "RCS011", "{4} failed. object {0} has been checked out by user {3}. Make sure object is checked in before {5}."},
        { "VME001" , " make as latest version failed for object {0}."},
        { "VME002" , " clear workspace failed. " },
        { "VME003" , " clear workspace failed for object {0}."},
        { "VME004" , " get prior version failed for object {0} version requested {3}."},
        { "VCW005" , " tag failed for object {0} : {4}" },

        { "VME005" , " remove new object from workspace failed for {0}."},
        { "Invalid Client Version", "Could not connect to the server.  Found an invalid client version: {0}."}
,
};

    /**
     * Writes every pair in the table to a properties file named after this bundle.
     */
    public static void main(String [] args) {
        Object[][] contents = new RepositoryResources().getContents();
        // A relative name, so the file lands in the directory the JVM was started from, replacing
        // an earlier file of that name.
        String stFile = "RepositoryResources.properties";

        java.io.File file = new java.io.File(stFile);

        try {
            if(!file.exists())
                file.createNewFile();

            // Properties is a Hashtable, so the file lists entries in hash order, not in the order
            // of the array.
            java.util.Properties props = new java.util.Properties();

            // Opening the stream truncates an existing file to zero length; the buffer holds
            // output until flush and close write it out.
            java.io.OutputStream fos = new
                    java.io.BufferedOutputStream(
                            new java.io.FileOutputStream(file));

            // Every key and value must be a String; any other value would throw ClassCastException
            // here, before store runs, leaving the already truncated file empty.
            for(int i=0; i < contents.length; i++)
                props.put((String)contents[i][0], (String)contents[i][1]);

            // store escapes what the properties format needs. The spaces in a key such as Invalid
            // Client Version are preceded by backslashes, and newlines in values become \n.
            // Characters outside printable ASCII become unicode escapes. It also writes the
            // resources comment and a timestamp line before the entries.
            props.store(fos, "resources");

            fos.flush();

            fos.close();
        } catch (Exception ex) {
        }
    }
}
