/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * A revision on a branch, such as 1.3.2.1.
 */
package org.apache.commons.jrcs.rcs;

public class BranchNode extends Node {

    protected BranchNode(Version version) {
        super(version);
    }
}
