package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PropertyChangePublisher;

import java.beans.PropertyChangeListener;

/**
  * Represents an object that is stored in the repository.
  *
  */
public interface RepositoryObject extends Persistable, PropertyChangePublisher, PropertyChangeListener {
    /**
     * $ Id  $
     */
    public static final String RCS_ID = "$Id: RepositoryObject.java,v 1.30 2003/04/24 22:32:11 jdoe Exp $";

    /**
     * Set the CUDTracker object where the create/update/delete
     * activity may be tracked
     *
     * @param trackerObj to which all pending activity will be notified
     */
    public void setCUDTracker(CUDTracker trackerObj);

    /**
     * Returns the tracker given to setCUDTracker that receives pending create, update and delete
     * activity.
     */
    public CUDTracker getCUDTracker();

    /**
     * Declared so an implementation can react when the object is deleted; it may refuse by
     * throwing.
     */
    public void onDelete() throws RepositoryException;
}
