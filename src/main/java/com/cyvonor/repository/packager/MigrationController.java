package com.cyvonor.repository.packager;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;
import java.util.Map;

/**
 * MigrationHandlers use the MigrationController as a means to determine what elements are being imported and vice versa. Using this
 * mechinism, we can achieve co-migrations.
 */
public interface MigrationController {

    /**
     * Remove the specified Persistable from the MigrationManager's import list. This is useful if you want to exclude certain elements from
     * passing into the migration handlers and/or being saved.
     * 
     * @param obj
     * @throws RepositoryException
     */
    public void removeFromImportList(Persistable obj) throws RepositoryException;

    /**
     * Add the specified Persistable to the MigrationManager's import list. This is useful if you want to co-migrate elements that may not
     * have been included in the original import list.
     * 
     * @param obj
     *            the element to be added to the import list.
     * @throws RepositoryException
     */
    public void addToImportList(Persistable obj) throws RepositoryException;

    /**
     * Get the Repository that is being used in the current import process.
     * 
     * @return The Repository currently being imported to.
     */
    public Repository getRepository();

    /**
     * Get the server version of the original import file.
     * 
     * @return the import file version.
     */
    public String getImportFileVersion();

    /**
     * Check if a specified Persistable will be added during this import process.
     * 
     * @param obj
     *            The Persistable to be checked
     * 
     * @return boolean response
     */
    public boolean isInAddList(Persistable obj);

    /**
     * Check if a specified Persistable will be removed during this import process.
     * 
     * @param obj
     *            The Persistable to be checked
     * 
     * @return boolean response
     */
    public boolean isInRemoveList(Persistable obj);

    /**
     * Invoke the migration handler for the specified Persistable.
     * 
     * @param obj
     *            The Persistable to be migrated
     * @throws RepositoryException
     */
    public void invokeMigrationHandler(Persistable obj) throws RepositoryException;

    /**
     * Check if a specified Persistable will be imported or migrated.
     * 
     * @param obj
     *            The Persistable to be checked
     * 
     * @return boolean response
     */
    public boolean isInImportList(Persistable obj);

    /**
     * Get the collection of Persistable objects that are being imported from the file, including those that have been marked to be removed.
     * 
     * @return the Collection of Persistable objects in the current import file.
     */
    Collection getImportList();

    /**
     * Add an object to the map of modifiedPorts. This is useful to pass information among different handlers. This action will update the
     * subflow's ports interface.
     * 
     * @param key
     *            Port object to be replaced
     * @param value
     *            Port to replace with
     */
    public void addToModifiedPortsMap(Object key, Object value);

    /**
     * Get the Map of Ports that have been modified by other migration handlers.
     * 
     * @return the Map of ports to be used with each Persistables CompositeModel.
     */
    public Map getModifiedPortsMap();

    /**
     * @return the file name of the original import file.
     */
    public String getImportFileName();

}
