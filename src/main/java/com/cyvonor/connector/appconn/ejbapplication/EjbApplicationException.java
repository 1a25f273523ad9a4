package com.cyvonor.connector.appconn.ejbapplication;

import com.cyvonor.connector.appconn.common.ApplicationException;

/**
 * This is thrown by the various operations of the EJB application.
 */
public class EjbApplicationException extends ApplicationException {

  /** Creates a new instance of EjbApplicationException.
  *
  */
  public EjbApplicationException() {
    // No message and no cause are kept, so callers catching this get only the exception type.
    super();
  }

  /** Creates a new instance of EjbApplicationException with the given message.
  *
  * @param msg the exception message to be contained in this exception
  */
  public EjbApplicationException(String msg) {
    // The message is passed up unchanged to ApplicationException.
    super(msg);
  }
  
  /** Creates a new instance of EjbApplicationException what encapsulates
   * the passed Throwable Cause
  *
  * @param msg the exception message to be contained in this exception
  * @param aCause the exception cause Throwable
  */
  public EjbApplicationException(String msg, Throwable aCause) {
    // Keeping the cause lets the underlying naming, reflection or CORBA failure show in the stack
    // trace of this wrapper.
    super(msg, aCause);
  }


}
