/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown when an RCS edit script does not apply to the text it is based on.
 */
package org.apache.commons.jrcs.diff;

public class PatchFailedException extends Exception {

    public PatchFailedException() {
        super();
    }

    public PatchFailedException(String message) {
        super(message);
    }
}
