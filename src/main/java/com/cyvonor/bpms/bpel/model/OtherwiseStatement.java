/*
 * A Block of statements that also reports an element type code; it adds no members of its own.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface OtherwiseStatement extends Block, Serializable, BPELElement {

}
