package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * Wait does exactly what it sounds like it does.
 */
public interface Wait extends Activity, Serializable {
    /**
     * For and until are duration and deadline expressions held as unparsed strings.
     */
    public abstract String getFor();

    public abstract String getUntil();

    public abstract void setFor(String _for);

    public abstract void setUntil(String until);
}
