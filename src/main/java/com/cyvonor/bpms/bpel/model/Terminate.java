package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * A Terminate activity terminates all running activitys within a given process and referenced scopes.
 */
public interface Terminate extends Activity, Serializable {

}
