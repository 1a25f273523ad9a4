/*
 * Common base of MDInboundNode and MDOutboundNode. It holds a name and a project path, and
 * inherits version and XML conversion.
 */
package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/*
 * Root class of external nodes
 */
public interface MDExternalNode extends MDVersion, XMLElementConvertible {

    public String getName();
    
    public void setName(String name);
    
    public String getProjectPath();
    
    public void setProjectPath(String projectPath);
}
