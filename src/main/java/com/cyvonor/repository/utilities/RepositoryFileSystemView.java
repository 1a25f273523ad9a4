/*
 * Presents the repository's user file store to a Swing file chooser as a FileSystemView with a
 * single root, ROOT_FILE. Every file it hands out is a RepositoryFile built on the user file
 * manager taken from the repository at construction. The path-walking methods reject any other
 * File type with IllegalArgumentException. Child lookup asks the file manager for the names under
 * a parent path, while listing and parent navigation defer to the RepositoryFile itself. Drive,
 * floppy, hidden and folder-creation queries answer with fixed values or
 * UnsupportedOperationException.
 */
package com.cyvonor.repository.utilities;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * Abstraction class for File System operations in the repository
 * This class contains methods that is to be used by Repository JFileChooser
 */
public final class RepositoryFileSystemView extends FileSystemView {

    /**
     * RCS identifier.
     */
    static final String RCS_ID = "$Id: RepositoryFileSystemView.java,v 1.2 2003/07/10 18:37:46 jsmith Exp $";
    private Repository mRepository = null;
    /**
     * Shared by every RepositoryFile this view creates; set once in the constructor.
     */
    private FileManager mFileManager = null;
    /**
     * The single root path; isRoot matches it exactly while isFileSystemRoot only checks the
     * prefix.
     */
    private final String ROOT_FILE = "UserFiles";


    /**
     * Fails with RepositoryException if getUserFileManager throws, so no view exists without a
     * file manager.
     */
    public RepositoryFileSystemView(Repository rep) throws RepositoryException {
        mRepository = rep;
        mFileManager = rep.getUserFileManager();

    }


    public boolean isRoot(File f) {
        if (!(f instanceof RepositoryFile)) {
            return false;
        } else {
            // Exact string comparison: a RepositoryFile whose absolute path is "UserFiles" is a
            // root, one at "UserFiles/docs" is not.
            if (f.getAbsolutePath().equals(ROOT_FILE)) {
                return true;
            }
        }

        return false;


    }

    public Boolean isTraversable(File f) {
        return new Boolean(f.isDirectory());
    }


    public String getSystemDisplayName(File f) {
        return f.getName();
    }


    public String getSystemTypeDescription(File f) {
        return null;
    }


    public Icon getSystemIcon(File f) {
        Toolkit t = Toolkit.getDefaultToolkit();
        t.getImage("c:/icon.gif");

        return null;
    }


    public boolean isParent(File folder, File file) {
        if (folder == null || file == null) {
            return false;
        }
        // Null arguments answer false, but a non-repository file throws; the test compares only
        // the path strings of file's parent and folder.
        if ((folder instanceof RepositoryFile) && (file instanceof RepositoryFile)) {
            if (file.getParentFile() != null && (file.getParentFile().getAbsolutePath() != null)) {
                if (file.getParentFile().getAbsolutePath().equals(folder.getAbsolutePath())) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            throw new IllegalArgumentException();
        }
        return false;
    }


    public File getChild(File parent, String fileName) {
        if (parent == null || !(parent instanceof RepositoryFile)) {
            throw new IllegalArgumentException();
        }
        String parentFilePathOnServer = parent.getAbsolutePath();
        RepositoryFile childFile = null;
        try {
            // Children are found by scanning the manager's name list for an exact, case-sensitive
            // match; no match, a null list or any exception all yield null.
            Collection files = mFileManager.getFileNames(parentFilePathOnServer);
            if (files != null) {
                Iterator iter = files.iterator();
                while (iter.hasNext()) {
                    String repFile = (String) iter.next();
                    if (repFile.equals(fileName)) {
                        // The child path is the parent's absolute file, a slash and the name, so
                        // if the parent prints as "UserFiles", child "a.txt" becomes
                        // "UserFiles/a.txt".
                        String absName = parent.getAbsoluteFile() + "/" + repFile;
                        childFile = new RepositoryFile(absName, mFileManager);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            childFile = null;
        }
        return childFile;
    }


    public boolean isFileSystem(File f) {
        return false;
    }


    public File createNewFolder(File containingDir) throws IOException {
        throw new UnsupportedOperationException();
    }


    public boolean isHiddenFile(File f) {
        return false;
    }


    public boolean isFileSystemRoot(File dir) {
        // Prefix test, so any path beginning with "UserFiles", such as "UserFiles/docs", counts as
        // a file system root.
        if (dir.getAbsolutePath().startsWith(ROOT_FILE)) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isDrive(File dir) {
        return false;
    }


    public boolean isFloppyDrive(File dir) {
        return false;
    }


    public boolean isComputerNode(File dir) {
        return false;
    }


    public File[] getRoots() {
        File[] roots = new File[1];
        // Each call builds a fresh RepositoryFile for the root; home and default directory do the
        // same, so the chooser starts at the root.
        roots[0] = new RepositoryFile(ROOT_FILE, mFileManager);
        return roots;
    }


    public File getHomeDirectory() {
        return new RepositoryFile(ROOT_FILE, mFileManager);
    }


    public File getDefaultDirectory() {
        return new RepositoryFile(ROOT_FILE, mFileManager);
    }


    public File createFileObject(File dir, String filename) {
        throw new UnsupportedOperationException();
    }


    public File createFileObject(String path) {
        // No root or prefix check is made here; the path string is handed as is to RepositoryFile.
        File f = new RepositoryFile(path, mFileManager);
        return f;
    }


    public File[] getFiles(File dir, boolean useFileHiding) {
        if (!(dir instanceof RepositoryFile)) {
            throw new IllegalArgumentException();
        }
        // Non-directories give null rather than an empty array; useFileHiding has no effect since
        // isHiddenFile answers false for everything.
        if (!dir.isDirectory()) {
            return null;
        }
        return dir.listFiles();
    }


    public File getParentDirectory(File dir) {
        // A null directory has no parent and returns null, while a non-repository file throws.
        if (dir == null) {
            return null;
        }
        if (!(dir instanceof RepositoryFile)) {
            throw new IllegalArgumentException();
        }
        return dir.getParentFile();
    }


    /**
     * A File that always reports itself as a directory and shows its full path as its name, as a
     * root entry would.
     */
    static class FileSystemRoot extends File {
        public FileSystemRoot(File f) {
            super(f, "");
        }

        public FileSystemRoot(String s) {
            super(s);

        }

        public boolean isDirectory() {
            return true;
        }

        public String getName() {
            return getPath();
        }
		
    }
	
	
}
