/*
 * Packager failure type built on RepositoryException. Besides the plain, message and cause forms,
 * it can carry a collection of external reference infos or build a server error from a code and an
 * argument array.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;

import java.util.Collection;

public class PackagerException extends RepositoryException {

    String RCS_ID = "$Id: PackagerException.java,v 1.5 2004/01/16 02:12:44 devuser Exp $";

    /**
     * Stays null unless one of the two collection-taking constructors sets it, and
     * getExternalReferenceInfos returns this same reference.
     */
    private Collection externalReferenceInfos = null;;

    /**
     * Constructor for PackagerException.
     */
    public PackagerException() {
        super();
    }

    /**
     * Constructor for PackagerException.
     * 
     * @param aMessage
     */
    public PackagerException(String aMessage) {
        super(aMessage);

    }

    /**
     * @param externalRefInfo
     *            The external reference infos to set.
     */
    public PackagerException(Collection externalRefInfo) {
        super();
        this.externalReferenceInfos = externalRefInfo;
    }

    public PackagerException(String message, Collection externalRefInfo) {
        super(message);
        externalReferenceInfos = externalRefInfo;
    }

    /**
     * Constructor for PackagerException.
     * 
     * @param value
     */
    public PackagerException(RepositoryServerError value) {
        super(value);
    }

    /**
     * Constructor for PackagerException.
     * 
     * @param errorCode
     * @param errorVariable
     */
    public PackagerException(String errorCode, Object[] errorVariable) {
        // Fills a new server error with the code and then each argument's toString in array order,
        // so {"x", 7} adds "x" and then "7"; the array and every entry must be non-null.
        RepositoryServerError error = new RepositoryServerErrorImpl();
        error.setErrorCode(errorCode);

        String stringConversion = null;
        for (int i = 0; i < errorVariable.length; i++) {
            stringConversion = errorVariable[i].toString();
            error.addToErrorArguments(stringConversion);
        }
        super.setServerError(error);
    }

    /**
     * Constructor for PackagerException.
     * 
     * @param cause
     */
    public PackagerException(Throwable cause) {
        // Starts with an empty message and attaches the cause through initCause, so getCause
        // returns it.
        super(""); //$NON-NLS-1$
        initCause(cause);
    }

    public Collection getExternalReferenceInfos() {
        return externalReferenceInfos;
    }

}
