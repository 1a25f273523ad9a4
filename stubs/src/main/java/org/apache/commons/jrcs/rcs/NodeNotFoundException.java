/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * Thrown when a revision node is not in the archive.
 */
package org.apache.commons.jrcs.rcs;

public class NodeNotFoundException extends IllegalArgumentException {

    public NodeNotFoundException() {
        super();
    }

    public NodeNotFoundException(String message) {
        super(message);
    }
}
