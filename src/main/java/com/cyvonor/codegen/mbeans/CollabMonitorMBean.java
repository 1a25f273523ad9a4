/*
 * Management interface of the collaboration monitor MBean. CollabMBeanLoader.execute invokes
 * addCollabInstance on it by name through the MBean server once its own startup has run.
 */
package com.cyvonor.codegen.mbeans;

import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

public interface CollabMonitorMBean  {

  public String getStatus();
  
  public void startProcessing();

  public void endProcessing();

  public Long getNumberMsgInProcess();

  /**
   * Called reflectively with no arguments by CollabMBeanLoader.execute, so its name and empty
   * signature must stay as they are.
   */
  public void addCollabInstance();
  
  public void removeCollabInstance();
  
  public void start() throws InstanceNotFoundException, MBeanException, ReflectionException;
  
  public void stop() throws InstanceNotFoundException, MBeanException, ReflectionException;
  
  public Boolean isStoppable();
  
  public Integer getCollabInstances();
  
  public Date getSince ();
}
