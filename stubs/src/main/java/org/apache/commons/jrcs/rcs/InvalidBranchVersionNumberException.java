/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown where a branch number is needed and the version given is not one.
 */
package org.apache.commons.jrcs.rcs;

public class InvalidBranchVersionNumberException extends InvalidVersionNumberException {

    public InvalidBranchVersionNumberException() {
        super();
    }

    public InvalidBranchVersionNumberException(String message) {
        super(message);
    }
}
