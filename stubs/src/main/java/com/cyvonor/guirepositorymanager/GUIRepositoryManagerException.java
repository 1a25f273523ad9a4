/*
 * Stand-in for the designer shell's repository-manager exception (the designer, a host, is not
 * part of this tree): a failure to reach the designer's repository session.
 */
package com.cyvonor.guirepositorymanager;

public class GUIRepositoryManagerException extends Exception {

    public GUIRepositoryManagerException(String message) {
        super(message);
    }
}
