package com.cyvonor.repository;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * General purpose exception for the repository subsystem. Root of any checked
 * exceptions. It can also be used when other types of exceptions appear within
 * the methods specified by a subclass of this base class. The idea is you can wrap
 * your checked exception with this exception in case you don't know all the types
 * that might be thrown from the code and you want to avoid having each possible
 * exception from the code handled separately from your exception. But you may then
 * see method signatures that declare just RepositoryException being thrown. The point
 * of this exception is to allow handling:<p>
 * <pre>
 *    try {
 *    } catch (RepositoryException ex) {
 *      : Handle our exception
 *    } catch (Exception ex) {
 *      : Handle somebody else's uncategorized exception
 *    }
 * </pre>
 */
public class RepositoryException extends Exception
{
   //
   // Constants.
   //

   /**
    * the $Id$
    */
   public static final String RCS_ID = "$Id: RepositoryException.java,v 1.33 2003/10/09 19:46:40 jdoe Exp $";

   //
   // Instance Variables.
   //

   protected Throwable cause = null;
   /**
    * -1 means no code was given; only the int constructors and a RepositoryException cause passed
    * to initCause set it otherwise.
    */
   protected int code = -1;
   protected RepositoryServerError serverError = null;
   private RepositorySaveError mRepositorySaveError = null;
   //
   // Constructors
   //
   /**
    * Constructs a RepositoryException.
    */
   public RepositoryException()
   {
      // An empty message, not null, so getMessage appends the server error description after an
      // empty first part.
      super("");
   }

    /**
     * Creates a RepositoryException.
     *
     * @param message the error message.
     */
   public RepositoryException(String message) {
      super(message);
   }

   /**
    * Creates a RepositoryException.
    *
    * @param value The RepositoryServerError of the exception.
    */
   public RepositoryException(RepositoryServerError value) {
      super("");
      setServerError(value);
   }

   /**
    * Creates a RepositoryException.
    *
    * @param code Code for the error.
    */
   public RepositoryException(int code)
   {
      super("");
      this.code = code;
   }

   /**
    * Creates a RepositoryException.
    *
    * @param cause    the exception that caused this exception to be thrown.
    */
   public RepositoryException(Throwable cause) {
      super("");
      initCause(cause);
   } 

   /**
    * Creates a RepositoryException.
    *
    * @param message  the error message.
    * @param code     Code for the error.
    */
   public RepositoryException(String message, int code) {
      super(message);
      this.code = code;
   }

   /**
    * Creates a RepositoryException.
    *
    * @param message  the error message.
    * @param cause    the exception that caused this exception to be thrown.
    */
   public RepositoryException(String message, Throwable cause) {
      // The cause's message is folded into this message, so "Save failed" with cause "timeout"
      // reads "Save failed\ntimeout"; a null message becomes the text "null".
      super(message + (( cause != null ? "\n" + cause.getMessage() : "" )));
      initCause(cause);
   } 

   /**
    * Creates a RepositoryException.
    *
    * @param message  the error message.
    * @param code     the code for this exception.
    * @param cause    the exception that caused this exception to be thrown.
    */
   public RepositoryException(String message, int code, Throwable cause) {
      super(message + (( cause != null ? "\n" + cause.getMessage() : "" )));
      initCause(cause);
      // Set after initCause, so this explicit code wins over any code copied from a
      // RepositoryException cause.
      this.code = code;
   }

    /**
     * A RepositoryException cause is flattened: its own cause, save error, server error and code
     * are copied here, so the chain skips one level. Otherwise the cause is stored as is. Unlike
     * Throwable.initCause this never rejects a second call or a self cause, and it can be called
     * again to replace the cause.
     */
    public Throwable initCause(Throwable aCause) {
        if ( aCause instanceof RepositoryException ) {
            RepositoryException repCause = (RepositoryException) aCause;
            cause = repCause.getCause();
            mRepositorySaveError = repCause.getRepositorySaveError();
            serverError = repCause.getServerError();
            // This overwrites any code already set, which is why constructors taking both a code
            // and a cause assign the code last.
            code = repCause.getCode();
        }
        else {
            cause = aCause;
        }
        return this;
    }

   public RepositoryServerError getServerError() {
      return serverError;
   }

   public int getCode()
   {
      return code;
   }
   
   public void printStackTrace( java.io.PrintStream out )
   {
     super.printStackTrace( out );
     out.println( "Error message: " + getMessage() );
     out.println( "Error detail: " + getDetail() );
     // The save error is printed after the stack trace and detail, one block per unsaved object.
     addSaveError(out);
   }
   
   public Throwable getCause()
   {
      // Returns null for a self cause, matching the Throwable convention and avoiding a loop when
      // walking the chain.
      return cause == this ? null : cause;
   }

   //
   // Set methods
   //

   public void setServerError(RepositoryServerError value)
   {
      serverError = value;
   }

   /**
    * True when either a server error or a save error is attached; the detail text may still be
    * empty for either.
    */
   public boolean isDetailExists() {

       return ((serverError != null) || (mRepositorySaveError != null) );
   }

   //
   // Get Methods
   //

   public String getDetail() {

      String detail = null;

      // Save error detail comes first and server error detail is appended after a newline.
      detail = getSaveErrorDetail();

      if (serverError !=null) {
         if (detail != null) {
           detail = detail + "\n" + serverError.getDetail();
         }
         else {
           detail = serverError.getDetail();
         }
      }

      if (detail == null) {
         // Never returns null: with no save or server error the caller gets a fixed marker line.
         detail = "\nNo server error detail";
      }

      return detail;
   }

    private String getSaveErrorDetail() {
        String detail = null;

        if (mRepositorySaveError != null) {
          // A null collection skips the whole block, so no start or end markers appear; an empty
          // one yields only the two markers.
          Collection unsavedObjects = mRepositorySaveError.getUnsavedPersistableObjects();
          if (unsavedObjects != null) {

            detail = "\nSAVE ERROR DETAIL STARTS: \n";
            Iterator iter = unsavedObjects.iterator();
            while (iter.hasNext()) {
              try {

                Persistable tempPersistable = (Persistable)iter.next();
                
                detail = detail + "Persistable Name: " + tempPersistable.getName() +
                "     " + "Persistable class name: " + tempPersistable.getClass().getName() + "\n";
                detail = detail + "Error:" + mRepositorySaveError.getErrorExceptionString(tempPersistable) 
                + "\n"; 
                detail = detail + "Error Detail:" + mRepositorySaveError.getDetail(tempPersistable) 
                + "\n"; 
              } catch (RepositoryException ex) {
                // An object that fails while being described is skipped, so the rest are still
                // listed; any lines already added for it remain.
                continue;
              }
            }
            detail = detail + "SAVE ERROR DETAIL ENDS \n";
          }
        }

        return detail;
    }

   public String getMessage()
   {
      String temp = null;

      temp = super.getMessage();

      //
      //  If there is a server error, append the error message;
      //
      if (serverError != null) {
         // A null super message takes the server description alone; the no-message constructors
         // pass "", so they get a leading newline.
         if (temp == null) {
            temp = serverError.getErrorDescription();
            }
         else {
            temp = temp + "\n" + serverError.getErrorDescription();
         }
      }

      return temp;
   }

    /**
     * Get the RepositorySaveError object associated with this object if any.
     *
     * @return the RepositorySaveError object that has the exceptional
     *         conditions encountered during save.
     */
    public RepositorySaveError getRepositorySaveError() {
        return mRepositorySaveError;
    }
    /**
     * Set the RepositorySaveError object associated with this object.
     *
     * @param aSaveError defines the RepositorySaveError object that holds
     *        the error for the unsaved persistable.
     */
    public void setRepositorySaveError(RepositorySaveError aSaveError) {
        mRepositorySaveError = aSaveError;
    }


    /**
     * Mirrors getSaveErrorDetail but writes straight to the stream, so the two formats must be
     * kept in step by hand.
     */
    private void addSaveError(java.io.PrintStream out ) {
        if (mRepositorySaveError != null) {
          Collection unsavedObjects = mRepositorySaveError.getUnsavedPersistableObjects();
          if (unsavedObjects != null) {

            out.println("SAVE ERROR DETAIL STARTS:" );
            Iterator iter = unsavedObjects.iterator();
            while (iter.hasNext()) {
              try {

                Persistable tempPersistable = (Persistable)iter.next();
                
                out.println("Persistable Name: " + tempPersistable.getName() +
                "     " + "Persistable class name: " + tempPersistable.getClass().getName());
                out.println("Error:" + mRepositorySaveError.getErrorExceptionString(tempPersistable) );
                out.println("Error Detail:" + mRepositorySaveError.getDetail(tempPersistable));
              } catch (RepositoryException ex) {
                continue;
              }
            }
            out.println("SAVE ERROR DETAIL ENDS");
          }
        }
    }  

    /**
     * Method which may be called to obtain the server error code
     *
     * @return the server error code, or null if the server error is not defined
     */
    public String getServerErrorCode()
    {
        if (serverError != null) {
            return serverError.getErrorCode();
        }
        return null;
    }
    
    public String toString() {
        String stringMsg = super.toString();
        // getDetail never returns null, so every string form ends with detail or the fixed marker.
        stringMsg = stringMsg + "\n"+ getDetail();
        return stringMsg;
    }
}
