package com.cyvonor.repository.utilities;

import com.cyvonor.repository.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A file or folder of a repository file store, named by its path on the server (for example
 * "UserFiles/docs/a.txt"). Whether it is a folder, what it holds and whether it exists are asked
 * of the store's FileManager, not of the local disk; its absolute path is the server path.
 */
public class RepositoryFile extends File {

    private String mServerPath = null;
    private FileManager mFileManager = null;

    public RepositoryFile(String serverPath, FileManager fileManager) {
        // The inherited File methods, such as getName, parse this same server path.
        super(serverPath);
        mServerPath = serverPath;
        mFileManager = fileManager;
    }

    public String getAbsolutePath() {
        return mServerPath;
    }

    public File getAbsoluteFile() {
        return this;
    }

    public String toString() {
        return mServerPath;
    }

    public File getParentFile() {
        int slash = mServerPath.lastIndexOf('/');
        // With no slash, or only a leading one, there is no parent. UserFiles/docs/a.txt gives
        // UserFiles/docs.
        return slash <= 0 ? null : new RepositoryFile(mServerPath.substring(0, slash), mFileManager);
    }

    public boolean isDirectory() {
        File parent = getParentFile();
        if (parent == null) {
            // A path without a parent counts as a folder without asking the store, so exists() is
            // true for it.
            return true;
        }
        // A folder is recognized only by its name appearing in its parent's folder list. Each
        // check is one store call.
        return contains(parent.getAbsolutePath(), getName(), true);
    }

    public boolean isFile() {
        File parent = getParentFile();
        return parent != null && contains(parent.getAbsolutePath(), getName(), false);
    }

    public boolean exists() {
        // Each exists() can make two store calls: folders first, then files.
        return isDirectory() || isFile();
    }

    /** The folders, then the files, held in this folder; null when it is not a folder. */
    public File[] listFiles() {
        if (!isDirectory()) {
            return null;
        }
        List files = new ArrayList();
        try {
            addAll(files, mFileManager.getDirectories(mServerPath));
            addAll(files, mFileManager.getFileNames(mServerPath));
        } catch (Exception e) {
            // A store failure gives null, the same as for a non-folder.
            return null;
        }
        return (File[]) files.toArray(new File[files.size()]);
    }

    private void addAll(List files, Collection names) {
        if (names != null) {
            Iterator iter = names.iterator();
            while (iter.hasNext()) {
                // Child paths are always joined with "/", whatever the local separator.
                files.add(new RepositoryFile(mServerPath + "/" + iter.next(), mFileManager));
            }
        }
    }

    private boolean contains(String folder, String name, boolean directory) {
        try {
            Collection names = directory ? mFileManager.getDirectories(folder)
                                         : mFileManager.getFileNames(folder);
            return names != null && names.contains(name);
        } catch (Exception e) {
            // A store error reads as "not present".
            return false;
        }
    }
}
