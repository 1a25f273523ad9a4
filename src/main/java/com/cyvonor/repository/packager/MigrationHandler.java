package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * MigrationHandler exposes a migrate method which passes a MigrationController and the current Persistable being imported. This way, the
 * MigrationHandler can implement it's own proprietary logic in order to support complex migrations. In addition, the migrated version or
 * structure of associated Persistable objects may be manipulated, although any changes to the dependent Persisables should be saved by
 * the MigrationHandler itself. Each Persistable may implement and expose itself as an object whose migrate method is to be called by the
 * MigrationManager. It is assumed that the object is transformed in some way, although the original identity is maintained. This
 * interface will be used to support different types of migration logic other than stored procedures. However, the current signature is
 * based off of stored procedures, which is why the MigrationHandler can migrate objects associated with other Persistables. When dealing
 * with migrations, one should be very careful thinking about run-time conflicts. Implemented migrations should also not rely on other
 * Resolvables so that circular dependencies are can be avoided and handled.
 */
public interface MigrationHandler extends Persistable {

    /**
     * Revision-control keyword string, not used by migrate.
     */
    public final static String RCS_ID = "$Id: MigrationHandler.java,v 1.2 2005/07/22 17:45:33 builder Exp $";

    /**
     * @param obj
     *            the top-level Persistable on which the MigrationHandler must migrate.
     * @param migrationController
     *            an instance of the MigrationController interface so that the current migration process can be controlled.
     * @throws RepositoryException
     */
    public void migrate(Persistable obj, MigrationController migrationController) throws RepositoryException;

}
