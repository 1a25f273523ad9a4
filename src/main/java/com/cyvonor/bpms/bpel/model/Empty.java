/*
 * Activity whose only added state is a crash flag with a getter and setter.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Empty extends Activity, Serializable {
    boolean getCrash();
    void setCrash(boolean crash);
}
