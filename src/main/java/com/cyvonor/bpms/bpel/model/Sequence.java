package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a sequential execution of contained business processes
 */
public interface Sequence extends Activity, Serializable {
    public abstract void addActivity(Activity activitiy);

    /**
     * The list is untyped; activities run in the order added by addActivity.
     */
    public abstract List getActivities();

    /**
     * The type is free text with no fixed values defined here.
     */
    public String getType();

    /**
     * Sets the sequence type.
     */
    public void setType(String type);
}
