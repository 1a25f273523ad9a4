/*
 * Failure type for MBeanLoader calls. Because it extends StartServiceException, handlers for
 * startup service errors also catch it.
 */
package com.cyvonor.codegen.framework.model;

public class MBeanLoaderException extends com.cyvonor.codegen.framework.model.StartServiceException {

   /**
    * Each constructor passes its message and/or cause unchanged to the superclass.
    */
   public MBeanLoaderException(final String message) {
      super(message);
   }

   public  MBeanLoaderException(final String message, final Exception exception) {
      super(message, exception);
   }

   public MBeanLoaderException(final Exception exception) {
      super(exception);
   }
}
