package com.cyvonor.codegen.framework.model.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Failures come back as boolean results or as nothing at all. Only the stream copies throw
 * IOException.
 */
public interface DirectoryUtil {

    /**
     * Build full file path from directory name and file name
     */
    public String buildFullPath(String dirName, String fileName);

    /**
     * copy a file, line by line, from old name to new.
     *
     * @param oldFileName   file to copy from
     * @param newFileName   file to copy to
     */
    public boolean copyFile(File oldFileName, File newFileName);

    /**
     * copy a file, line by line, from old name to new.
     *
     * @param oldFileName   file to copy from
     * @param newFileName   file to copy to
     */
    public boolean copyFile(String oldFileName, String newFileName);

    /**
     * copy files that satisfy the filter recursively from srcDir to destDir.
     * @param srcDir source directory
     * @param destDir destination directory
     * @param filter file filter
     */
    public void copyFilesInDir(File srcDir, File destDir,
                               FileFilter filter, boolean recursive);
    
    /**
     *  Copy input stream to output stream.
     */
    public void copyStream(InputStream in, OutputStream out) throws IOException;

    /**
     *  Copy file input to file output.
     */
    public void copyStream(Reader in, Writer out) throws IOException;

    /**
     * copy all files and directories recursively from srcDir to destDir.
     * @param srcDir source directory
     * @param destDir destination directory
     * @param excludes if not null, any File whose directory name ends with
     *        an element of excludes is skipped (folders only)
     */
    public void copyTree(File srcDir, File destDir, String[] excludes);

    /**
     * create Dir
     */
    public boolean createDir(String dirName);

    /**
     * delete Dir
     */
    public boolean deleteDir(String dirName);

    /**
     * delete Dir recursively.
     */
    public boolean deleteDir(File dir);

    /**
     * delete Dir
     * @param dir Directory to delete
     * @param recurse <code>true</code> to recursively delete directory and subdirectories.
     */
    public boolean deleteDir(File dir, boolean recurse);

    /**
     * delete a file
     */
    public boolean deleteFile(String fileName);

    /**
     * delete a file--the file name is in "fileName" but actual path
     * is in "dirName":  the result is dirName + fileName.
     *
     * @param dirName   file's directory
     * @param fileName  file's name
     */
    public boolean deleteFile(String dirName, String fileName);

    /**
     * test if a Dir exsits
     */
    public boolean dirExists(String dirName);

    /**
     * test if a file exists
     */
    public boolean fileExists(String fileName);

    /**
     * Return getFiles of filesystem for a directory
     */
    public ArrayList getFiles(String dirName);

    /**
     * move a file from old dir to new dir
     */
    public boolean moveFile(String oldFileName, String newFileName);
    /**
     * Same move as the other overloads, with the target given as a string path.
     */
    public boolean moveFile(File oldFileName, String newFileName);

    /**
     * move a file from old dir to new dir
     */
    public boolean moveFile(File oldFileName, File newFileName);

    /**
     * move a file in the tempary directory to the new one.
     */
    public boolean moveFile(String tempOldFileName, String oldDirName, String newFileName);


    /**
     * move files recursively from srcDir to destDir.
     * @param srcDir source directory
     * @param destDir destination directory
     * @param filter file filter
     */
    public void moveFilesInDir(File srcDir, File destDir,
                               FileFilter filter, boolean recursive);
    
    /**
     * move all files and directories recursively from srcDir to destDir.
     * @param srcDir source directory
     * @param destDir destination directory
     * @param excludes if not null, any File whose directory name ends with
     *        an element of excludes is skipped (folders only)
     */
    public void moveTree(File srcDir, File destDir, String[] excludes);

    /**
     * Builds a path string from a path and a file name, like buildFullPath.
     */
    public String getPathFromFile(String path, String fileName);



}
