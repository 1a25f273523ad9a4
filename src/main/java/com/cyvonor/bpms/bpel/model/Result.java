package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.extensions.ExtensibilityElement;

import java.io.Serializable;
import java.util.List;

/**
 * Result represents the path of an assign. A result contains one or more
 * Tos, which are destinations to which the data is copied.
 */

public interface Result extends Serializable, Extensible {
    /**
     * Extension elements are held apart from the Tos and returned untyped by
     * getExtensibilityElements.
     */
    public abstract void addExtensibilityElement(ExtensibilityElement ext);

    public abstract void addTo(To to);

    public abstract List getExtensibilityElements();

    /**
     * The list is untyped and holds the To destinations in the order they were added.
     */
    public abstract List getTos();

}
