/*
 * Checked exception declared by Workspace.addFileToWorkspace, with one constructor that takes no
 * message and one that takes a message.
 */
package com.cyvonor.repository.workspace.impl;

public class WorkspaceFileExistsException extends Exception {
    static final String RCS_ID = "$Id: WorkspaceFileExistsException.java,v 1.8 2003/09/10 01:00:13 asmith Exp $";

    public WorkspaceFileExistsException() {
        super();
    }

    public WorkspaceFileExistsException(String msg) {
        super(msg);
    }
} // end class WorkspaceFileExistsException
