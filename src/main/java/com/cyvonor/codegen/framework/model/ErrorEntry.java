/*
 * Base error record that pairs a location object with a message.
 */
package com.cyvonor.codegen.framework.model;

public interface ErrorEntry {

   static final String RCS_ID = "$Id: ErrorEntry.java,v 1.3 2003/06/27 22:29:38 devone Exp $";


   public Object getLocation();
   public String getMessage();
}
