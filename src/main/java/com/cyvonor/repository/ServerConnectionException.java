package com.cyvonor.repository;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Unchecked, so it can cross interfaces that declare only RepositoryException.
 */
public class ServerConnectionException extends java.lang.RuntimeException {

    // property change name for when the repository is down
    public static final String PROP_SCE_REPOSITORY_DOWN = "PROP_SCE_REPOSITORY_DOWN";

    /**
     * One static support object shared across all instances; listeners stay registered until
     * removed.
     */
    private static PropertyChangeSupport repDownPCS = new PropertyChangeSupport(ServerConnectionException.class);

    public ServerConnectionException(String m) {
        super(m);
        // Every construction fires the event, including ones never thrown. The old value false
        // always differs from true, so listeners are notified each time.
        repDownPCS.firePropertyChange(PROP_SCE_REPOSITORY_DOWN, false, true);
    }
    public ServerConnectionException(Exception e) {
        super(e);
        repDownPCS.firePropertyChange(PROP_SCE_REPOSITORY_DOWN, false, true);
    }

    /**
     * add a property change listener that is notified whenever a
     * ServerConnectionException is created, i.e. the repository is down.
     * 
     * @param pcl listener
     */
    public static void addPropertyChangeListener(PropertyChangeListener pcl)
    {
    	repDownPCS.addPropertyChangeListener(pcl);
    }
    
    /**
     * remove property change listener
     * 
     * @param pcl listener
     */
    public static void removePropertyChangeListener(PropertyChangeListener pcl)
    {
    	repDownPCS.removePropertyChangeListener(pcl);
    }
}
