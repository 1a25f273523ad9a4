/*
 * Ties a link to the activity returned by getActivity, with the transition condition kept as a
 * string.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * Provides a data source for assignments.
 */
public interface Source extends Serializable, BPELElement {
    public abstract Link getLink();

    public abstract String getTransitionCondition();

    public abstract void setLink(Link link);

    public abstract void setTransitionCondition(String recipient);
    
    public abstract Activity getActivity();
}
