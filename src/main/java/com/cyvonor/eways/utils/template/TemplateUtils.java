package com.cyvonor.eways.utils.template;

import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.Configurable;
import com.cyvonor.model.common.Module;

/**
 * Revisions of connector configuration templates: the one a link's configuration was made from,
 * and the one a connector module ships.
 */
public class TemplateUtils {

    /** The revision of the template that the configuration holds. */
    public static TemplateVersion getRevision(Configurable cfg) throws Exception {
        // The stored template text is parsed to read its header. A null content throws
        // NullPointerException in revisionOf.
        return revisionOf(cfg.getConfigurationTemplateContent());
    }

    /** The revision of the module's template of that name (the external type's name). */
    public static TemplateVersion getRevision(Module module, String templateName) throws Exception {
        ConfigurationTemplate template = module.getConfigurationTemplate(templateName);
        // A missing template is reported as an error, never as an empty revision.
        if (template == null) {
            throw new IllegalArgumentException("the module has no configuration template " + templateName);
        }
        return revisionOf(template.getContent());
    }

    private static TemplateVersion revisionOf(String template) throws Exception {
        // The template text is encoded as UTF-8 before it is parsed, and no second argument is
        // given to the factory.
        IConfiguration c = new Factory().getConfiguration(template.getBytes("UTF-8"), null);
        return new TemplateVersion(c.getHeader().getRevision());
    }
}
