/*
 * Turns throwables into one printable string, and builds repository and packager exceptions around
 * a server error record. getAllAsString collects text in memory through getAllRecursively, which
 * prints the message and stack, then descends into the cause only for RepositoryServerException.
 * The two factory methods fill a RepositoryServerErrorImpl in the same order (code, optional
 * description, optional template words, source exception) and differ only in the exception that
 * wraps it.
 */
package com.cyvonor.repository.utilities;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Exception Utility class
 */
public class ExceptionUtil {
    static final String RCS_ID = "$Id: ExceptionUtil.java,v 1.14 2004/01/16 02:12:47 user2 Exp $";

    /**
     * Given an exception, return the exception's message and
     * stack trace (including nested causes) as a single String.
     *
     * @param throwable
     *            Throwable
     * @return The exception's message and stack trace as a single
     *         String
     */
    public static String getAllAsString(Throwable throwable) {
        String temp;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            ExceptionUtil.getAllRecursively(throwable, ps);
            // Flush before reading the buffer so any text still held by the PrintStream reaches
            // baos and appears in the returned string.
            ps.flush();
            temp = baos.toString();
            ps.close();
            baos.close();
        } catch (Exception ex) {
            // On any failure while printing, only the message is returned, with a note appended in
            // place of the stack.
            temp = throwable.getMessage() + " (Unable to print the stack from the original Exception)";
        }

        return temp;
    }

    /**
     * Helper used in getAllAsString()
     */
    private static void getAllRecursively(Throwable throwable, PrintStream ps) {
        ps.println("Message:");
        ps.println(throwable.getMessage());
        ps.println("Stack:");
        throwable.printStackTrace(ps);

        // The chain is only followed while each link is a RepositoryServerException; for example,
        // a server exception whose cause is an IOException prints two blocks, and the
        // IOException's own cause gets no block of its own.
        if (throwable instanceof RepositoryServerException) {
            if (((RepositoryServerException) throwable).getCause() != null) {
                ExceptionUtil.getAllRecursively(((RepositoryServerException) throwable).getCause(), ps);
            }
        }
    }

    public static RepositoryException createRepositoryException(Exception ex,
            String errorCode, String errorDescription, String errorWordsForTemplate[]) {
        RepositoryException rex = null;
        RepositoryServerError serverError = null;

        serverError = new RepositoryServerErrorImpl();
        serverError.setErrorCode(errorCode);
        // A null description leaves the unknown-error message unset instead of setting it to null.
        if (errorDescription != null) {
            serverError.setUnknownErrorMessage(errorDescription);
        }
        if (errorWordsForTemplate != null) {
            // Template words are added in array order; a null array adds none.
            for (int i = 0; i < errorWordsForTemplate.length; i++) {
                serverError.addToErrorArguments(errorWordsForTemplate[i]);
            }
        }

        serverError.setExceptionInfo(ex);
        rex = new RepositoryException(serverError);
        return rex;
    }

    public static PackagerException createPackagerException(Exception ex,    String errorCode, String errorDescription,
             String errorWordsForTemplate[]) {
        PackagerException rex = null;
        RepositoryServerError serverError = null;

        serverError = new RepositoryServerErrorImpl();
        serverError.setErrorCode(errorCode);
        if (errorDescription != null) {
            serverError.setUnknownErrorMessage(errorDescription);
        }
        if (errorWordsForTemplate != null) {
            for (int i = 0; i < errorWordsForTemplate.length; i++) {
                serverError.addToErrorArguments(errorWordsForTemplate[i]);
            }
        }

        // Same filling steps as createRepositoryException; only the wrapping exception type
        // differs.
        serverError.setExceptionInfo(ex);
        rex = new PackagerException(serverError);
        return rex;
    }
}
