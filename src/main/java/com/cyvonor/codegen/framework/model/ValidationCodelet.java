/*
 * Codelet whose validate call reports its findings as an ErrorBundle.
 */
package com.cyvonor.codegen.framework.model;

/**
 * Codelet that validates the project
 */
public interface ValidationCodelet extends Codelet {

 static final String RCS_ID = "$Id: ValidationCodelet.java,v 1.2 2003/06/19 19:59:00 devthree Exp $";

   public ErrorBundle validate();

}
