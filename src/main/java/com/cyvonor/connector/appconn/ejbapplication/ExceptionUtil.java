/*
 * Composes readable diagnostic text from failures of reflection calls (Class.forName, newInstance,
 * Method.invoke, getMethod), of JNDI lookups and of CORBA CosNaming resolution. All methods are
 * static and share no state, so they can be called in any order from any thread. The reflection
 * handlers follow one pattern: start from an optional heading, put a placeholder in for a missing
 * class or method name, append text chosen by the throwable's type plus any nested cause, then
 * append the throwable's own message. The newInstance variants delegate to the forName ones.
 * getDetailsForNamingException hands CosNaming NotFound root causes on to handleNotFound.
 */
package com.cyvonor.connector.appconn.ejbapplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.naming.Name;
import javax.naming.NamingException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Has only static methods and no fields, so no instance is needed.
 */
public class ExceptionUtil {
    
    /**
     * Handle the various exceptions that are associated the action java.lang.Class.forName
     * @param ex
     * @param heading
     * @param className
     * @return the composed message
     */    
    public static String handleForNameJavaLangException(Exception ex, String heading, String className) {
        // The result starts empty, so a null heading adds nothing. A given heading is used exactly
        // as passed, so the caller supplies any trailing space or separator.
        String msg = "";
        
         if (heading!=null) {
            msg = heading;
          }
         // A null or empty className is replaced by a placeholder, so the text never shows "null"
         // or an empty pair of parentheses.
         if (className==null  || className.length()<=0) {
            className = "unknown class name";
          }
          
            
         // At most one branch adds type-specific text. Any other exception type, such as an
         // unrelated RuntimeException, gets only the heading and its own message below.
         if (ex instanceof ClassNotFoundException) {
                msg += "ClassNotFoundException: no definition for the class (" + className + ") could be found using the contextClassLoader of the current thread: ";
                // The nested exception is reported before the outer message. It is skipped when it
                // is absent or has no message of its own.
                Throwable ClassNotFoundRuntimeException = ((ClassNotFoundException)ex).getException();
                if (ClassNotFoundRuntimeException!=null && ClassNotFoundRuntimeException.getMessage()!=null) {
                    msg += ": " + ClassNotFoundRuntimeException.getMessage();
                }
         }else if (ex instanceof InstantiationException) {
                msg += "InstantiationException: the class (" + className + ") cannot be instantiated because it is an interface or is an abstract class: ";
         }else if (ex instanceof IllegalAccessException) {
                msg += "IllegalAccessException: illegal access of the class (" + className + ") because the class is not public and in another package: ";
         }else if (ex instanceof SecurityException) {
                msg += "SecurityException: there is no permission to create a new instance of the class (" + className + "): ";
          }
            
          // Every path ends here. For example, heading "Load: ", className "a.B" and an
          // InstantiationException with a null message give "Load: InstantiationException: the
          // class (a.B) cannot be instantiated because it is an interface or is an abstract class:
          // ". A null ex matches no instanceof test and then throws NullPointerException on this
          // line.
          if (ex.getMessage()!=null) {
                msg += (": " + ex.getMessage()); 
          }
            
         return msg;     
        
    }
    
     /**
     * Handle the various exceptions that are associated the action java.lang.Class.newInstance
     * @param ex
     * @param heading
     * @param className
     * @return the composed message
     */
    public static String handleNewInstanceJavaLangException(Exception ex, String heading, String className) {
        // Class.newInstance raises the same exception types that the forName handler already
        // covers, so the text is composed there.
        return handleForNameJavaLangException(ex, heading, className);
        
    }
    
    /**
     * Handle the various errors that are associated the action java.lang.Class.forName
     * @param er
     * @param heading
     * @param className
     * @return the composed message
     */    
    public static String handleForNameJavaLangError(Error er, String heading, String className) {
        String msg = "";
        if (heading!=null) {
            msg = heading;
        }
        if (className==null  || className.length()<=0) {
            className = "unknown class name";
        }
           
        // ExceptionInInitializerError is a LinkageError, so it is checked first
        if (er instanceof ExceptionInInitializerError) {
                msg += "ExceptionInInitializerError: the initialization of static variable(s) of the class (" + className + "): ";
                Throwable InitializerErrorRuntimeException = ((ExceptionInInitializerError)er).getException();
                if (InitializerErrorRuntimeException!=null && InitializerErrorRuntimeException.getMessage()!=null) {
                    msg += (": " + InitializerErrorRuntimeException.getMessage());
                }
        }else if (er instanceof LinkageError) {
                // Any other LinkageError, such as NoClassDefFoundError, takes this generic text.
                // Errors outside LinkageError get only the heading and their message.
                msg += "LinkageError: the class (" + className + ") has some dependency on another class but the latter class has " +
                       "incompatibly changed after the compilation of the former class: ";
        }
            
            
        if (er.getMessage()!=null) {
            msg += (": " + er.getMessage());
        }
            
        return msg;     
    }
    
     /**
     * Handle the various errors that are associated the action java.lang.Class.newInstance
     * @param er
     * @param heading
     * @param className
     * @return the composed message
     */
    public static String handleNewInstanceJavaLangError(Error er, String heading, String className) {
        // Delegates for the same reason as handleNewInstanceJavaLangException, since the Error
        // types overlap.
        return handleForNameJavaLangError(er, heading, className);
    }
    
    /**
     * Handle the various exceptions that are associated the action java.lang.reflect.
     * Method.invoke
     * @param me
     * @param heading
     * @param methodName
     * @return the composed message
     */
    public static String handleMethodInvokeJavaLangException(Exception me, String heading, String methodName) {
        String msg = "";
        if (heading!=null) {
            msg = heading;
        }
        
        if (methodName==null  || methodName.length()<=0) {
            methodName = "unknown method name";
        }
        
        
        // None of these four exception types is a subclass of another, so the order of the tests
        // does not change which branch runs.
        if (me instanceof IllegalArgumentException) {
                msg += ("IllegalArgumentException: the number of actual and formal parameters for " + methodName + " differ, or if an unwrapping " +
                         "conversion fails");
        }else if (me instanceof InvocationTargetException) {
                msg += ("InvocationTargetException: the underlying method " + methodName + " throws an exception");
                // getTargetException unwraps the exception thrown inside the invoked method, so
                // the text tells why the method itself failed and not just that the reflective
                // call did.
                Throwable invokeRuntimeException = ((InvocationTargetException)me).getTargetException();
                if (invokeRuntimeException!=null && invokeRuntimeException.getMessage()!=null) {
                    msg += ": " + invokeRuntimeException.getMessage();
                } 
        }else if (me instanceof IllegalAccessException) {
                msg += ("IllegalAccessException: the underlying method " + methodName + " is inaccessible: ");
        }else if (me instanceof NullPointerException) {
                msg += ("NullPointerException: the specified object is null and the method " + methodName + " is an instance method");
        }

        if (me.getMessage()!=null) {
            msg += (": " + me.getMessage());
        }
        return msg;    
    }
    
    /**
     * Handle the various errors that are associated the action java.lang.reflect.
     * Method.invoke
     * @param er
     * @param heading
     * @param methodName
     * @return the composed message
     */
    public static String handleMethodInvokeJavaLangError(Error er, String heading, String methodName) {
        String msg = "";
        if (heading!=null) {
            msg = heading;
        }
        
        if (methodName==null  || methodName.length()<=0) {
            methodName = "unknown method name";
        }
        
        // Only ExceptionInInitializerError gets extra text. Other Errors, such as
        // StackOverflowError from the invoked method, yield just the heading and their message.
        if (er instanceof ExceptionInInitializerError) {
                msg += ("ExceptionInInitializerError: The initialization provoked by this method (" + methodName + ") fails");
                Throwable InitializerErrorRuntimeException = ((ExceptionInInitializerError)er).getException();
                if (InitializerErrorRuntimeException!=null && InitializerErrorRuntimeException.getMessage()!=null) {
                    msg += (": " + InitializerErrorRuntimeException.getMessage());
                }   
        }

        if (er.getMessage()!=null) {
            msg += (": " + er.getMessage());
        }
        return msg;     
    }
    
    /**
     * Handle the various exceptions that are associated the action java.lang.Class.getMethod
     * @param me
     * @param heading
     * @param methodName
     * @return the composed message
     */
    public static String handleGetMethodJavaLangException(Exception me, String heading, String methodName) {
        String msg = "";
        if (heading!=null) {
            msg = heading;
        }
        
        if (methodName==null  || methodName.length()<=0) {
            methodName = "unknown method name";
        }
        
        // These are the two failures handled for getMethod. Any other exception contributes only
        // its message.
        if (me instanceof NoSuchMethodException) {
                msg += ("NoSuchMethodException: A matching method (" + methodName + ") is not found or method name is <init> or <clinit>");
        }else if (me instanceof SecurityException) {
                msg += ("SecurityException: Access to the information for method (" + methodName + ") is denied");
        }
        

        if (me.getMessage()!=null) {
            msg += (": " + me.getMessage());
        }
        return msg;    
    }
    
    
    
    /**
     * Prints the full stack trace, causes included, into an in-memory writer and frames it between
     * CRLF-terminated dashed lines. Any exception during formatting is caught and a fixed marker
     * is returned; a null e, for example, fails inside the try and yields "bad stack2string".
     */
    public static String stack2string(Exception e) {
    
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "------\r\n" + sw.toString() + "------\r\n";
		
		} catch (Exception e2) {
			return "bad stack2string";
		}
	}
    
      /**
     * Get details for NamingException
     */
    public static String getDetailsForNamingException(Exception ex) {
        
        
        String tempString = "";
        // The parameter is typed Exception but is cast at once, so anything other than a
        // NamingException throws ClassCastException.
        NamingException ne = (NamingException)ex;
        // toString(true) also includes the resolved object when one is set.
        tempString = "More details for this NamingException: " + ne.toString(true) + "\n";
        
        String explanationString = ne.getExplanation();
        if (explanationString!=null && explanationString.length()>0) {
            tempString += ("The explanation for this NamingException is: " + explanationString)  + "\n";
        }

         
        Name remainingName = ne.getRemainingName();
        if (remainingName!=null && remainingName.size()>0) {
            String remainingNameString = "";
            // Components are joined with no separator, so a remaining name of "ejb" and "FooHome"
            // becomes "ejbFooHome". The resolved-name loop below joins its components the same
            // way.
            for (int i=0; i<remainingName.size(); i++) {
                remainingNameString += remainingName.get(i);
            }
            tempString += ("The remaining name for this NamingException is: " + remainingNameString)  + "\n";
        }
      
         
        Name resolvedName = ne.getResolvedName();
        if (resolvedName!=null && resolvedName.size()>0) {
            String resolvedNameString = "";
            for (int i=0; i<resolvedName.size(); i++) {
                resolvedNameString += resolvedName.get(i);
            }
            tempString += ("The resolved name for this NamingException is: " + resolvedNameString)  + "\n";
        }
        
        // The root cause is reported only when it has a message. A cause whose message is null is
        // left out entirely, CORBA details included.
        Throwable rootCauseException = ne.getRootCause();
        if (rootCauseException!=null && rootCauseException.getMessage()!=null) {
            tempString += ("The root cause for this NamingException is: " + rootCauseException.getMessage())  + "\n";
               
              // A CosNaming NotFound gets a reason sentence from handleNotFound. InvalidName,
              // COMM_FAILURE and BAD_PARAM add their message again on a line of its own. Any other
              // cause adds its toString.
              if (rootCauseException instanceof NotFound) {
                         NotFound nf = (NotFound)rootCauseException ;  
                         if (nf!=null) {
                                 tempString += (handleNotFound(nf, "More information from the exception of the root cause exception: " ))  + "\n";  
                         }
                }else if (rootCauseException instanceof InvalidName) {
                        InvalidName ivn = (InvalidName)rootCauseException;  
                        if (ivn!=null) {
                                 tempString += (ivn.getMessage())  + "\n";  
                         }
                }else if (rootCauseException instanceof COMM_FAILURE) {
                        COMM_FAILURE cf = (COMM_FAILURE)rootCauseException;  
                        if (cf!=null) {
                                 tempString += (cf.getMessage())  + "\n";  
                         }
                }else if (rootCauseException instanceof BAD_PARAM) {
                        BAD_PARAM bp = (BAD_PARAM)rootCauseException;  
                        if (bp!=null) {
                                 tempString += (bp.getMessage())  + "\n";  
                         }
               }else{
                   tempString += rootCauseException.toString() + "\n";
               }
         }
         return tempString;
    }
    
    /**
     * Builds a reason sentence for a CosNaming NotFound by switching on the integer value of
     * e.why.
     */
    public static String handleNotFound(NotFound e, String msg) {
        String temp = msg;
        
        String boundName = "";
        switch (e.why.value()) {
                    case NotFoundReason._missing_node: 
                         temp = "Reason: missing node";
                        
                        // Each component adds its id and, when the kind is non-empty, ".kind".
                        // Components are not separated, so {id "ejb"} followed by {id "Foo", kind
                        // "home"} gives "ejbFoo.home".
                        if (e.rest_of_name!=null) {
                        for (int i=0;i<e.rest_of_name.length; i++) {
                            if (e.rest_of_name[i].id!=null && e.rest_of_name[i].id.length()>0) {
                                 boundName += e.rest_of_name[i].id;
                            }
                            
                                    
                            
                            if (e.rest_of_name[i].kind!=null && e.rest_of_name[i].kind.length()>0) {
                                 boundName += ("." + e.rest_of_name[i].kind);
                            }
                            
                            
                            
                        }
                         temp += ": " + boundName + ": is not bound within the current root context";
                        }else{
                            // With a null rest_of_name the reason is still reported, with a note
                            // that the name could not be shown.
                            temp  += ": no further informaton from rest_of_name";
                        }
                        break;
                        
                    case NotFoundReason._not_context:
                         // The not_context and not_object cases read rest_of_name[0] without a
                         // check, so they need at least one name component. A null or empty array
                         // throws here.
                         temp = "Reason: not context: " + e.rest_of_name[0].kind + " should be context instead of object";
                        break;
                    case NotFoundReason._not_object:
                         temp = "Reason: not object: " + e.rest_of_name[0].kind  + " should be object instead of context";
                        break;
                    default:
                          // Any reason value other than the three handled above ends here.
                          temp = "Reason: unknown";
                       
        }
        return temp;
    } 
}
