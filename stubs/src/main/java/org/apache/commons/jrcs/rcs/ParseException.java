/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown when an RCS ,v file cannot be read: its syntax is not the one the archive writes.
 */
package org.apache.commons.jrcs.rcs;

public class ParseException extends Exception {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
