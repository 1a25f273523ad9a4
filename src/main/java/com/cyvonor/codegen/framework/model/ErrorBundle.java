/*
 * Holds the error entries that validation returns. ValidationException walks getErrors of each
 * bundle to build its message.
 */
package com.cyvonor.codegen.framework.model;

import java.util.Collection;

public interface ErrorBundle {

   static final String RCS_ID = "$Id: ErrorBundle.java,v 1.3 2005/07/22 17:43:19 relmgr Exp $";

   public Collection getErrors();
   public void addError(final ErrorEntry error);
   public void removeError(final ErrorEntry error);
}
