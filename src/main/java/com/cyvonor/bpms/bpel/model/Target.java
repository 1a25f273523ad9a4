package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * A way to join incoming control links into an activity.
 */
public interface Target extends Serializable, BPELElement {
    public abstract Link getLink();

    public abstract void setLink(Link link);
    
    /**
     * Returns the activity that owns this target, the end point of the link.
     */
    public abstract Activity getActivity();
}
