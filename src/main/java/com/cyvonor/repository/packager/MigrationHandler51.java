/*
 * Declares a persistable migration hook, migrate51, which receives the imported object and the
 * controller steering the current import.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

public interface MigrationHandler51 extends Persistable {
    void migrate51(Persistable obj, MigrationController migrationController) throws RepositoryException;
}
