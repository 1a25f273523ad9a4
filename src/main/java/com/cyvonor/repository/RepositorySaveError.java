package com.cyvonor.repository;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;

/**
 * Represents the save error operation that happened on one of 
 * the save operations on the Repository object. The user 
 * should use this error to get the error and the detailed 
 * error message. A RepositoryException will be thrown
 * with this interface that which will be extracted from the 
 * exception by user.
 *
 */
public interface RepositorySaveError
{
    /**
     * the $Id$
     */
    public static final String RCS_ID = "$Id: RepositorySaveError.java,v 1.17 2003/06/19 01:21:56 bjones Exp $";

    /**
     * supply the exception error about the operation performed on 
     * the persistable object.
     *
     * @param aPersitable The persistable that has caused this exception
     * 
     * @return a exception error string.
     */
    public String getErrorExceptionString(Persistable aPersitable);

    /**
     * set to true if there are details about the operation performed on 
     * the persistable object.
     *
     * @param aPersitable The persistable that has caused this exception
     * 
     * @return a boolean value.
     */
    public boolean isDetailExists(Persistable aPersitable);

    /**
     * supply the detailed error message about the operation performed on 
     * the persistable object.
     *
     * @param aPersitable The persistable that has caused this exception
     * 
     * @return the detailed error message.
     */
    public String getDetail(Persistable aPersitable);

    /**
     * supply a list of the persistable objects that were not saved. 
     * This may be parent of objects or children or anywhere in the tree
     * of objects as opposed to just all children all parents. 
     *
     * @return list of persistable objects not saved.
     */
    public Collection getUnsavedPersistableObjects();

    /**
     * supply the repositoryServerError associated with the persistable object
     *
     * @return repositoryServerError 
     */
    public RepositoryServerError getServerError(Persistable aPersitable);


}
