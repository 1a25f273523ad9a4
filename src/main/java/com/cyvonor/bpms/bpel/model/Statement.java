/*
 * Marker type that only joins Serializable, Extensible and BPELElement.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Statement extends Serializable, Extensible, BPELElement {
}
