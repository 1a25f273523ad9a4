/*
 * Holds a module's files as part-of values stored with the module, and its configuration templates
 * as references to separate objects. A file is built, named and added here in one call. A template
 * is created here and handed this module's CUD tracker, while the reference collection itself is
 * changed through addConfigurationTemplate and removeConfigurationTemplate.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.File;
import com.cyvonor.model.common.Module;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A module: its files (part of the module) and its configuration templates (objects of their
 * own that the module references).
 */
public class ModuleImpl extends ModuleObjectImpl implements Module {

    private static final String FILES = "files";
    private static final String CONFIGURATION_TEMPLATES = "configurationTemplates";

    public ModuleImpl() throws RepositoryException {
    }

    public ModuleImpl(final ModuleManager parent, final String name) throws RepositoryException {
        super(parent, name);
    }

    public Collection getFiles() throws RepositoryException {
        return getPartOfCollection(FILES);
    }

    /**
     * The file is built with this module as its parent, named, and then stored in the part-of
     * collection; unlike a template, it is not reported to a CUD tracker here.
     */
    public File createFile(final String name) throws RepositoryException {
        FileImpl file = new FileImpl(this);
        file.setName(name);
        addPartOfValue(FILES, file);
        return file;
    }

    public void removeFile(final File file) throws RepositoryException {
        removePartOfValue(FILES, file);
    }

    /**
     * The new template registers itself with this module when it is constructed.
     */
    public ConfigurationTemplate createConfigurationTemplate(final String name) throws RepositoryException {
        ConfigurationTemplate ret = new ConfigurationTemplateImpl(this, name);
        // The template shares this module's tracker; when the module has none, the template is not
        // reported as created.
        ret.setCUDTracker(getCUDTracker());
        if (ret.getCUDTracker() != null) {
            ret.getCUDTracker().objectCreated(ret);
        }
        return ret;
    }

    public Collection getConfigurationTemplates() throws RepositoryException {
        return getReferenceCollection(CONFIGURATION_TEMPLATES);
    }

    /**
     * Finds a template by its name among the referenced templates.
     */
    public ConfigurationTemplate getConfigurationTemplate(final String name) throws RepositoryException {
        return (ConfigurationTemplate) getReferenceValue(CONFIGURATION_TEMPLATES, name);
    }

    public void removeConfigurationTemplate(final ConfigurationTemplate configurationTemplate) throws RepositoryException {
        removeReferenceValue(CONFIGURATION_TEMPLATES, configurationTemplate);
    }

    /**
     * Only adds the reference; creating and tracking the template is done by
     * createConfigurationTemplate.
     */
    public void addConfigurationTemplate(final ConfigurationTemplate configurationTemplate) throws RepositoryException {
        addReferenceValue(CONFIGURATION_TEMPLATES, configurationTemplate);
    }
}
