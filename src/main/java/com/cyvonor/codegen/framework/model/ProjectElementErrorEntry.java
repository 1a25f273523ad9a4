/*
 * Error entry tied to a project element. ValidationException prefixes its message with that
 * element's name.
 */
package com.cyvonor.codegen.framework.model;

public interface ProjectElementErrorEntry extends ErrorEntry {

   static final String RCS_ID = "$Id: ProjectElementErrorEntry.java,v 1.3 2003/08/14 22:34:05 devtwo Exp $";


   public com.cyvonor.model.common.ProjectElement getProjectElement();
}
