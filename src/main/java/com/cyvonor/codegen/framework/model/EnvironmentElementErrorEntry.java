/*
 * Error entry tied to an environment element. ValidationException prefixes its message with that
 * element's name.
 */
package com.cyvonor.codegen.framework.model;

public interface EnvironmentElementErrorEntry extends ErrorEntry {

   static final String RCS_ID = "$Id: EnvironmentElementErrorEntry.java,v 1.3 2003/08/14 22:34:18 devtwo Exp $";


   public com.cyvonor.model.common.EnvironmentElement getEnvironmentElement();
}
