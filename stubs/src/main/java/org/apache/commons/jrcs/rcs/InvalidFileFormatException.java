/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown when an archive's revision texts do not fit together.
 */
package org.apache.commons.jrcs.rcs;

public class InvalidFileFormatException extends Exception {

    public InvalidFileFormatException() {
        super();
    }

    public InvalidFileFormatException(String message) {
        super(message);
    }
}
