/*
 * Shared base of MDQueue and MDTopic. It gives each a name and a project path, and inherits
 * version and XML conversion.
 */
package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * Root class for messaging related nodes.
 */
public interface MDMessagingNode extends MDVersion, XMLElementConvertible {
    public String getName();

    public void setName(String name);

    public String getProjectPath();

    public void setProjectPath(String projectPath);
}
