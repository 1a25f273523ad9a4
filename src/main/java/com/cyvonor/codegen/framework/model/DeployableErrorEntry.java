/*
 * Error entry that also names the deployable it concerns.
 */
package com.cyvonor.codegen.framework.model;

public interface DeployableErrorEntry extends ErrorEntry {

   static final String RCS_ID = "$Id: DeployableErrorEntry.java,v 1.2 2003/06/27 22:29:38 devone Exp $";


   public String getDeployableName();
}
