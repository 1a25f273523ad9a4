/*
 * Assign activity that is at once an Activity and a Block of statements.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Assign extends Activity, Block, Serializable {
}
