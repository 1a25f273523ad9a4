package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.Deployable;

/**
 * Every codelet has an owning Deployable and a debug name for diagnostics.
 */
public interface Codelet {
	
   static final String RCS_ID = "$Id: Codelet.java,v 1.5 2005/07/22 17:43:19 relmgr Exp $";
   
   /**
   *  This method must return a debugging String
   *
   *  @return    A debugging String
   */
public String getDebugName();

   /**
   *  Gives the ability to access the Deployable that owns this codelet
   *
   *  @return    Deployable
   */
   public Deployable getOwner();
}
