package com.cyvonor.repository.utilities;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.file.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class has implementation for backup and restore.
 * It can be invoked from command line only.
 */
public final class ExImUtil {
    static final String RCS_ID = "$Id: ExImUtil.java,v 1.16 2007/10/16 20:41:38 user1 Exp $";

    private String mRepositoryUrl = null;

    /**
     * Name of the directory entry whose zip comment holds the plain file name of the next backup
     * file in the chain. An archive without this entry ends the chain. It is public and not final,
     * so changing it affects both backup and restore.
     */
    public static String NEXT_ZIP_FILE = "NEXT_ZIP_FILE/";

    public static int DATA_SIZE_LIMIT = Integer.MAX_VALUE;

    /**
     * This is the constructor that is needed to cinstantiate this class.
     */
    public ExImUtil(String repositoryUrl) {
        mRepositoryUrl = repositoryUrl;
    }

    /**
     * This method is used by backup utility to write the backup (export) zip file.
     * The backup file name should be specified after the password.
     *
     * The export may consist of several zip files; each one names the next
     * in the comment of its NEXT_ZIP_FILE entry. All of them are fetched
     * into the directory of the first backup file.
     *
     * @param userName The name of the user to be used for exporting the repository
     * @param password The password for the above user
     * @param fileName The complete name(absolute filename) of the zip file to be written to.
     * @param options Any options for the exporting. When set, files are excluded from the export
     */
    public void exportFile(String userName, String password, String fileName, String options) {
        Repository rep    = null;
        try {
            // ./temp is the local working directory of the connection below. The finally block
            // removes it again, but only when a repository object was obtained.
            File tempDir = new File("temp");
            if (tempDir.exists()) {
                tempDir.delete();
            }
            tempDir.mkdir();

            rep = RepositoryFactory.getRepository(mRepositoryUrl);
            rep.connect(userName, password, null, "./temp", new RepositoryClassLoader(
                            getClass().getClassLoader()));

            // The temp name for exporting
            String remoteFilePath = getFileName(fileName);
            // A null options value exports everything. Any non-null value, whatever its content,
            // exports with files set to n.
            if (options == null) {
                rep.getPackagerManager().exportRepository(remoteFilePath);
            } else {
                System.out.println("Options detected " + options);
                //Disable for now.
                StringTokenizer st = new StringTokenizer(options, ",");
                Map optionsMap = new Hashtable();
                optionsMap.put("files","n");
                rep.getPackagerManager().exportRepository(remoteFilePath, optionsMap);
            }

            // Now delete the local target file if it exists
            File targetFile = new File(fileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            FileManager fm = rep.getUserFileManager();
            // Now get the file
            fm.getFile("export/" + remoteFilePath, fileName);

            String nextZipFileName = null;
            String nextZipFilePath = null;
            boolean iterateAgain = false;

            List allBackupFiles = new ArrayList();
            JarFile jarFile = null;
            // Each pass opens the file just downloaded and records its absolute path. If it has a
            // NEXT_ZIP_FILE entry with a comment, that file is downloaded into the same local
            // directory and then deleted remotely. The first remote file is deleted only after the
            // loop. Example: /b/x.zip whose entry comment is x2.zip fetches export/x2.zip to
            // /b/x2.zip, which the next pass reads.
            do {
                File file = new File(fileName);
                jarFile = new JarFile(file);
                if (jarFile != null) {
                    allBackupFiles.add(file.getAbsolutePath());
                    JarEntry entry = jarFile.getJarEntry(NEXT_ZIP_FILE);
                    if (entry != null) {
                        iterateAgain = true;
                        // get the next file name
                        nextZipFileName = entry.getComment();
                        if (nextZipFileName != null) {
                            // Rejects names with a path, so a following file is always written
                            // beside the first one.
                            checkNextZipFileName(nextZipFileName);
                            // A bare relative name such as x.zip has no parent, so its absolute
                            // form is used to get the working directory.
                            if (file.getParentFile() != null) {
                                nextZipFilePath =
                                    file.getParentFile().getAbsolutePath() +
                                    File.separator + nextZipFileName;
                            } else {
                                nextZipFilePath =
                                    file.getAbsoluteFile().getParentFile().
                                    getAbsolutePath() +
                                    File.separator + nextZipFileName;
                            }

                            // backup the next file
                            File nextZipFile = new File(nextZipFilePath);
                            // Now delete the local target file if it exists
                            if (nextZipFile.exists()) {
                                nextZipFile.delete();
                            }
                            fm.getFile("export/" + nextZipFileName, nextZipFilePath);
                            fm.deleteFile("export/" + nextZipFileName);
                        } else {
                            iterateAgain = false;
                        }
                    } else {
                        iterateAgain = false;
                    }
                }
                // The next pass reads the file just fetched.
                fileName = nextZipFilePath;
            } while (iterateAgain && nextZipFileName != null);
            // delete the remote file before exiting
            fm.deleteFile("export/" + remoteFilePath);
            System.out.println("Backup Succeeded and was written to: ");
            for(int i=0; i<allBackupFiles.size(); i++) {
                nextZipFileName = (String) allBackupFiles.get(i);
                System.out.println(" " + nextZipFileName);
            }
        } catch (Exception ex) {
            // Failures are only printed. The caller gets no exception and no result showing that
            // the backup failed.
            System.out.println(ex.toString());
            ex.printStackTrace();
        } finally {
            try {
                // Errors here are swallowed so they cannot replace the outcome already printed.
                if (rep != null) {
                    rep.disconnect();
                    File tempDir = new File("temp");
                    if (tempDir.exists()) {
                        tempDir.delete();
                    }
                }
            } catch (Exception ex1) {}
        }
    }

    /**
     * This method is used by restore utility to read the backup (export) zip files
     * and import them into the repository.
     *
     * All zip files chained from the first backup file are uploaded, imported
     * and then removed from the remote directory.
     *
     * @param userName The name of the user to be used for importing the repository
     * @param password The password for the above user
     * @param fileName The name of the first backup zip file to be read from.
     * Following zip files are looked up in the same directory.
     */
    public void importFile(String userName, String password, String fileName) {
        Repository rep = null;
        String nextZipFile = null;
        String fileNameWithoutPath = null;

        try {
            rep = RepositoryFactory.getRepository(mRepositoryUrl);
            File tempDir = new File("temp");
            if (tempDir.exists()) {
                tempDir.delete();
            }
            rep.connect(userName, password, null, "./temp", new RepositoryClassLoader(
                            getClass().getClassLoader()));
            FileManager fm = rep.getUserFileManager();

            List zipFiles = new ArrayList();
            // Collects the given file and every file it chains to, in chain order. A missing file
            // throws FileNotFoundException before anything is uploaded.
            getAllZipFiles(fileName, zipFiles);

            // Check whether first zip file
            boolean isFirstBackupFile = checkManifestInBackupFile(fileName);
            // A restore runs only from an archive whose manifest FileType is Full Export. Any
            // other archive, including a later file of the chain, gets the message below.
            if (isFirstBackupFile && zipFiles.size() > 0) {
                // If there are more than one zip file, copy all of them to the remote
                // directory first
                for (Iterator iter = zipFiles.iterator(); iter.hasNext(); ) {
                    nextZipFile = (String) iter.next();
                    fileNameWithoutPath = getFileName(nextZipFile);
                    fm.putFileOverwrite(nextZipFile, "import/" + fileNameWithoutPath);
                }
                // The import is given only the first file name. The following files were uploaded
                // beforehand, so they already sit beside it under import/.
                nextZipFile = getFileName((String) zipFiles.get(0));
                rep.getPackagerManager().importRepository(nextZipFile);
                // delete all files in the remote directory
                for (Iterator iter = zipFiles.iterator(); iter.hasNext(); ) {
                    nextZipFile = (String) iter.next();
                    fileNameWithoutPath = getFileName(nextZipFile);
                    // Remote copies are removed only after importRepository returns. If it throws,
                    // they stay under import/.
                    fm.deleteFile("import/" + fileNameWithoutPath);
                }
                System.out.println("Restore Succeeded, RESTART REPOSITORY");
            } else if (!isFirstBackupFile) {
                System.out.print("\nThe specified backup file " + fileName +
                                 " is not the first backup file created using the backup utility.");
                System.out.println(" Please specify the name of the first backup file in order to perform a restore operation.");
            }
        } catch (Exception ex) {
            // It's a RepositoryException
            if (ex instanceof RepositoryException) {
                // Repository errors also print their code and detail. Every exception prints its
                // stack trace.
                RepositoryException ex2 = (RepositoryException) ex;
                System.out.println("Error:" + ex2.getCode() + ex2.getDetail());
            }
            ex.printStackTrace();
        } finally {
            try {
                if (rep != null) {
                    rep.disconnect();
                    File tempDir = new File("temp");
                    if (tempDir.exists()) {
                        tempDir.delete();
                    }
                }
            } catch (Exception ex1) {}
        }
    }

    /**
     * Given a string that contains a path, copy only the filename
     * and remove the path.
     *
     * @param fileName String filename to be stripped
     * @return The fileName with the path stripped out
     */
    String getFileName(String fileName) {
        // Backslashes count as separators on every platform. Example: C:\bk\\x.zip becomes
        // C:/bk//x.zip, then C:/bk/x.zip, and x.zip is returned. A name without a slash comes back
        // unchanged.
        String temp = fileName.replace('\\', '/');
        temp = removeDoubleForwards(temp);
        int index = temp.lastIndexOf("/");
        if (index != -1) {
            temp = temp.substring(index + 1);
        }
        return temp;
    }

    /**
     *
     * @param baseDir String baseDir to strip double slashes from
     * @return The baseDir with the double slashes removed
     */
    String removeDoubleForwards(String baseDir) {
        StringBuffer sBuffer = new StringBuffer(baseDir);
        int index = 0;
        int prevIndex = -1;
        while (index != -1) {
            // The first search starts at -1, which indexOf treats as 0. Each search restarts at
            // the removed position, so runs collapse fully: a///b gives a//b, then a/b.
            index = baseDir.indexOf("//", prevIndex);
            prevIndex = index;
            if (index != -1) {
                sBuffer.deleteCharAt(index);
                baseDir = sBuffer.toString();
            }
        }
        return sBuffer.toString();
    }

    /**
     * Check for all zip files and get the result in a list
     */
    void getAllZipFiles(String aMainZipFile, List aZipFiles) throws IOException {
        // A null list or a null or empty name adds nothing and returns quietly.
        if (aZipFiles == null || aMainZipFile == null || aMainZipFile.length() <= 0) {
            return;
        }

        File file   = new File(aMainZipFile);
        if (!file.exists()) {
            throw new FileNotFoundException(
                "Could not find backup file: " + aMainZipFile);
        }

        JarFile jarFile = new JarFile(file);
        if (jarFile != null) {
            aZipFiles.add(aMainZipFile);
            JarEntry entry = jarFile.getJarEntry(NEXT_ZIP_FILE);
            if (entry != null) {
                // get the next file name
                String nextZipFileName = entry.getComment();
                if (nextZipFileName == null) {
                    return;
                }
                checkNextZipFileName(nextZipFileName);
                String path = null;
                if (file.getParentFile() == null) {
                     path = file.getAbsoluteFile().getParentFile().getAbsolutePath();
                } else {
                    path = file.getParentFile().getAbsolutePath();
                }
                String nextZipFilePath = path + File.separator + nextZipFileName;
                jarFile = null;
                file = null;
                // Recursion depth equals the number of files in the chain.
                getAllZipFiles(nextZipFilePath, aZipFiles);
            }
        }
    }

    /**
     * Ensures that the name of a following backup file is a plain file name,
     * so that it is located in the same directory as the current one.
     */
    private static void checkNextZipFileName(String aName) throws IOException {
        // Rejects empty, . and .., and any name containing either slash. The File check also
        // rejects any other name the platform would treat as a path.
        if (aName.length() == 0 || aName.equals(".") || aName.equals("..")
                || aName.indexOf('/') != -1 || aName.indexOf('\\') != -1
                || !new File(aName).getName().equals(aName)) {
            throw new IOException("Invalid next backup file name: " + aName);
        }
    }

    /**
     * Check for any manifest file inside the backup zip file.
     */
    boolean checkManifestInBackupFile(String aFilePath) throws IOException {
        boolean foundManifest = false;

        // A file that is not a readable zip throws IOException. An archive without a manifest
        // counts as not first.
        JarFile file = new JarFile(aFilePath);
        if (file != null) {
            Manifest manifest = file.getManifest();
            if (manifest != null) {
                String value = manifest.getMainAttributes().getValue("FileType");
                if (value != null && value.equals("Full Export")) {
                    foundManifest = true;
                }
            }
        }
        return foundManifest;
    }

    /**
     * Main method to start the backup or restore
     */
    static public void main(String arg[]) {
        // Five arguments are read: command, repository URL, user, password and file. Only the
        // words export and import are accepted as commands.
        if(arg.length < 5){
            System.out.println("Usage: backup|restore <user> <password> <file_name>");
            return;
        }
        ExImUtil exImUtil = new ExImUtil(arg[1]);

        if(arg[0].equals("export"))
            exImUtil.exportFile(arg[2], arg[3], arg[4], null);
        else if(arg[0].equals("import"))
            exImUtil.importFile(arg[2], arg[3], arg[4]);
        else
            System.out.println("Unknown command: " + arg[0]);
    }
}
