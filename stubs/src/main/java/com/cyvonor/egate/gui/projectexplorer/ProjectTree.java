/*
 * Stand-in for the designer shell's project explorer tree (the designer, a host, is not part of
 * this tree): the nodes the explorer shows for the repository, none until the shell adds some.
 */
package com.cyvonor.egate.gui.projectexplorer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.nodes.Node;

public class ProjectTree {

    private static final List repositoryNodes = new ArrayList();

    public static synchronized Collection getRepositoryNodes() {
        return new ArrayList(repositoryNodes);
    }

    public static synchronized void addRepositoryNode(Node node) {
        repositoryNodes.add(node);
    }
}
