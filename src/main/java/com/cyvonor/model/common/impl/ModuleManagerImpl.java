/*
 * Acts as the repository's module API object: it creates, finds, lists and deletes modules and
 * user downloadables, keeping both in reference collections, and tells the marshalling layer how
 * to name its classes through the nested ClassNameMapper. Each new object gets this manager's CUD
 * tracker and is reported as created when that tracker exists. createModule adds the module to its
 * collection itself, whereas a user downloadable joins its collection while it is being
 * constructed.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Module;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.UserDownloadable;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.MarshalableFactory;

import java.util.Collection;

/**
 * Keeps the repository's modules and user downloadables in two reference collections. Its nested
 * ClassNameMapper supplies the "ModuleManager/..." aliases of the module classes.
 */
public class ModuleManagerImpl extends ModuleObjectImpl implements ModuleManager {

    private static final String MODULES = "modules";
    private static final String USER_DOWNLOADABLES = "userDownloadables";

    public ModuleManagerImpl() throws RepositoryException {
    }

    /**
     * Gives the manager the fixed system OID that getSystemID also returns, and makes the
     * repository its owner.
     */
    public ModuleManagerImpl(Repository parent) throws RepositoryException {
        this();
        setOID(MODULE_MANAGER_API_SYSTEM_ID);
        setName("Module Manager API");
        setOwnerOID(parent.getOID());
    }

    public String getSystemID() {
        return MODULE_MANAGER_API_SYSTEM_ID;
    }

    public void initialize(Repository rep) throws RepositoryException {
    }

    /**
     * Returns the same shared mapper instance that ClassNameMapper.getInstance returns.
     */
    public MarshalableFactory.ClassNameMapper getClassNameMapper() {
        return ClassNameMapper.singleton;
    }

    /**
     * The tracker is set and the creation reported before the module enters the modules
     * collection; with no tracker, the module is still added but not reported.
     */
    public Module createModule(final String name) throws RepositoryException {
        Module ret = new ModuleImpl(this, name);
        ret.setCUDTracker(getCUDTracker());
        if (ret.getCUDTracker() != null) {
            ret.getCUDTracker().objectCreated(ret);
        }
        addReferenceValue(MODULES, ret);
        return ret;
    }

    public Module getModule(final String name) throws RepositoryException {
        return (Module) getReferenceValue(MODULES, name);
    }

    public Collection getModules() throws RepositoryException {
        return getReferenceCollection(MODULES);
    }

    /**
     * Deletes the module through deleteReferenceValue and returns the result cast to Module.
     */
    public Module deleteModule(final Module module) throws RepositoryException {
        return (Module) deleteReferenceValue(MODULES, module);
    }

    /**
     * The new object adds itself to this manager when it is constructed.
     */
    public UserDownloadable createUserDownloadable(final String name) throws RepositoryException {
        UserDownloadable ret = new UserDownloadableImpl(this, name);
        ret.setCUDTracker(getCUDTracker());
        if (ret.getCUDTracker() != null) {
            ret.getCUDTracker().objectCreated(ret);
        }
        return ret;
    }

    public UserDownloadable getUserDownloadable(final String name) throws RepositoryException {
        return (UserDownloadable) getReferenceValue(USER_DOWNLOADABLES, name);
    }

    public Collection getUserDownloadables() throws RepositoryException {
        return getReferenceCollection(USER_DOWNLOADABLES);
    }

    public UserDownloadable deleteUserDownloadable(final UserDownloadable userDownloadable) throws RepositoryException {
        return (UserDownloadable) deleteReferenceValue(USER_DOWNLOADABLES, userDownloadable);
    }

    /**
     * Package-private, so only code in this package can add or remove a downloadable without going
     * through create or delete.
     */
    void addUserDownloadable(final UserDownloadable userDownloadable) throws RepositoryException {
        addReferenceValue(USER_DOWNLOADABLES, userDownloadable);
    }

    void removeUserDownloadable(final UserDownloadable userDownloadable) throws RepositoryException {
        removeReferenceValue(USER_DOWNLOADABLES, userDownloadable);
    }

    /**
     * Maps class names of this package to "ModuleManager/&lt;name without Impl&gt;" and back.
     */
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {
        /**
         * The package of the aliased classes; only classes in it get an alias of the form
         * "ModuleManager/...".
         */
        static final String PREFIX = "com.cyvonor.model.common.impl.";
        static final String SUFFIX = "Impl";
        static final String ALIAS_PREFIX = "ModuleManager/";

        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance() {
            return singleton;
        }

        /**
         * ModuleManagerImpl is checked first because its name also starts with PREFIX and would
         * otherwise become "ModuleManager/ModuleManager"; instead it keeps its full class name as
         * its alias.
         */
        public String getAlias(Class clazz) {
            if (null == clazz) {
                return null;
            }
            if (ModuleManagerImpl.class == clazz) {
                return clazz.getName();
            }
            // Any other class in this package loses the prefix and as many trailing characters as
            // SUFFIX has, so ModuleImpl gives "ModuleManager/Module"; a class in another package
            // has already given null.
            String name = clazz.getName();
            if (!name.startsWith(PREFIX)) {
                return null;
            }
            name = name.substring(PREFIX.length(), name.length() - SUFFIX.length());
            return ALIAS_PREFIX + name;
        }

        /**
         * Reverses getAlias: the manager's own class name comes back unchanged,
         * "ModuleManager/Module" becomes the full ModuleImpl name, and any other alias gives null.
         */
        public String getClassName(String alias) {
            if (null == alias) {
                return null;
            }
            if (ModuleManagerImpl.class.getName().equals(alias)) {
                return alias;
            }
            if (!alias.startsWith(ALIAS_PREFIX)) {
                return null;
            }
            return PREFIX + alias.substring(ALIAS_PREFIX.length()) + SUFFIX;
        }
    }
}
