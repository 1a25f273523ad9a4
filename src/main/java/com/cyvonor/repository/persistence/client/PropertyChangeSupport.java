package com.cyvonor.repository.persistence.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Defines the standard methods for raising and handling property changes
 * in compliance with the JavaBeans spec.  This class is closely-coupled
 * with PropertyChangeEvent, PropertyChangeListener, and PropertyChangePublisher.
 *
 */

public interface PropertyChangeSupport {

  /**
   * Source code revision
   */
  public static final String RCS_ID =
      "$Id: PropertyChangeSupport.java,v 1.18 2005/07/22 17:45:34 ebrown Exp $";

  /**
   * Registers this PropertyChangeListener to recieve notice of all
   * property changes.
   *
   * @param listener
   */

  public void addPropertyChangeListener(PropertyChangeListener listener);

  /**
   * Registers this PropertyChangeListener to receieve notirce of
   * property changes for a particular property.
   *
   * @param propertyName
   * @param listener
   */
  public void addPropertyChangeListener(String propertyName,
                                        PropertyChangeListener listener);

  /**
	 * Creates a PropertyChangeEvent out of the old value and new value,
	 * along with the given propertyName.
	 *
	 * @param propertyName Name of the property to which this event
	 * pertains.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
  public void firePropertyChange(String propertyName,
                                 Object oldValue,
                                 Object newValue);

  /**
   * Broadcasts a PropertyChangeEvent whenever an int property's
   * value changes.
   *
   * @param propertyName
   * @param oldInt
   * @param newInt
   */
  public void firePropertyChange(String propertyName,
                                 int oldInt,
                                 int newInt);

  /**
   * Broadcasts a PropertyChangeEvent whenever a boolean property's
   * value changes.
   *
   * @param propertyName
   * @param oldBoolean
   * @param newBoolean
   */
  public void firePropertyChange(String propertyName,
                                 boolean oldBoolean,
                                 boolean newBoolean);

  /**
	 * Convenience method to allow an event object to be explicitly
	 * constructed and fired.
	 *
	 * @param evt The event to fire.
	 */
  public void firePropertyChange(PropertyChangeEvent evt);

  /**
	 * Used by classes to determine whether or not any listeners exist
	 * for a given property name.
	 *
	 * @return boolean True if there are any listeners for this property;
	 * false otherwise.
	 */
  public boolean hasListeners(String propertyName);

  /**
	 * Removes the given PropertyChangeListener as a listener.
	 *
	 * @param listener
	 */
  public void removePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Removes the given PropertyChangeListener as a listener for a
   * speific property.
   *
   * @param propertyName
   * @param listener
   */
  public void removePropertyChangeListener(String propertyName,
                                           PropertyChangeListener listener);

  /**
   * Stops firing events until applyEvents is called.
   */
  public void ignoreEvents();

  /**
   * Resumes firing events after ignoreEvents.
   */
  public void applyEvents();
}
