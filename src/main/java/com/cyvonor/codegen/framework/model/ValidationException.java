/*
 * Carries validation results as a map whose values are ErrorBundles. getMessage is overridden to
 * rebuild one text from that map on every call.
 */
package com.cyvonor.codegen.framework.model;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ValidationException extends CodeGenException {

   private Map errMap;

   /**
    * errMap must not be null, because toMessage iterates over it.
    */
   public ValidationException(final Map errMap) {
      super("CodeGen Validation Exception");

      this.errMap = errMap;
   }

   public Map getErrorMap() {
      return this.errMap;
   }

   public String getMessage() {
      return toMessage();
   }

   public String toMessage() {

      final StringBuffer buf = new StringBuffer("CodeGen Validation Exception:\n");

      // Map keys are ignored. Each value must be an ErrorBundle, or the cast throws
      // ClassCastException.
      final Set entrySet = errMap.entrySet();
      final Iterator iter = entrySet.iterator();
      while ( iter.hasNext()) {
         final Map.Entry entry = (Map.Entry) iter.next();
         final ErrorBundle errs = (ErrorBundle) entry.getValue();
         final Iterator iter2 = errs.getErrors().iterator();
         while ( iter2.hasNext()) {
            final ErrorEntry error = (ErrorEntry) iter2.next();
            // Entries of other ErrorEntry types get no prefix. If the name lookup throws
            // RepositoryException, that exception's message becomes the prefix.
            String id = null;
            try {
               if ( error instanceof ProjectElementErrorEntry) {
                  id = ((ProjectElementErrorEntry) error).getProjectElement()
                        .getName();
               }
               else if ( error instanceof EnvironmentElementErrorEntry) {
                  id = ((EnvironmentElementErrorEntry) error).getEnvironmentElement()
                        .getName();
               }
            }
            catch ( final com.cyvonor.repository.RepositoryException e) {
               id = e.getMessage();
            }

            // A project element named Orders with the message Missing field yields the line
            // Orders:Missing field.
            if ( id != null)
               buf.append(id).append(":");

            buf.append(error.getMessage()).append("\n");

         }
      }

      return buf.toString();
   }
}
