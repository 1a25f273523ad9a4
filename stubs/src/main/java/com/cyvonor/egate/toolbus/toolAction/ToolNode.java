/*
 * Stand-in for a node of the designer shell's project explorer (the designer, a host, is not part
 * of this tree): a leaf node that shows one project element under its name.
 */
package com.cyvonor.egate.toolbus.toolAction;

import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public class ToolNode extends AbstractNode {

    private final ProjectElement projectElement;

    public ToolNode(ProjectElement projectElement) throws RepositoryException {
        super(Children.LEAF);
        this.projectElement = projectElement;
        setName(projectElement.getName());
    }

    public ProjectElement getProjectElement() {
        return projectElement;
    }
}
