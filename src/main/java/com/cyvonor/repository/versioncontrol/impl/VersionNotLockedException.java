package com.cyvonor.repository.versioncontrol.impl;

/**
 * Signals that a version is not locked.
 */
public class VersionNotLockedException extends Exception {

    static final String RCS_ID = "$Id: VersionNotLockedException.java,v 1.8 2003/09/11 01:07:46 asmith Exp $";

    private String versionNumber = null;

    /**
     * Construct an exception with given cause.
     * @param cause String, describes the cause of the exception.
     * @param versionNumber String, the version number that is not locked.
     */
    public VersionNotLockedException(String cause, String versionNumber) {
        super(cause);
        // Stored only; this class has no accessor for it.
        this.versionNumber = versionNumber;
    }
}
