/*
 * Combines a From value source with a Block body of statements.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface CaseStatement extends From, Block, Serializable {
}
