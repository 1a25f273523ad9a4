/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown for a version number that is malformed or names no revision of the archive.
 */
package org.apache.commons.jrcs.rcs;

public class InvalidVersionNumberException extends IllegalArgumentException {

    public InvalidVersionNumberException() {
        super();
    }

    public InvalidVersionNumberException(String message) {
        super(message);
    }
}
