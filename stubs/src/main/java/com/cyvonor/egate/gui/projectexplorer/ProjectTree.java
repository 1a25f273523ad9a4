/*
 * Stand-in for the designer shell's project explorer tree (the designer, a host, is not part of
 * this tree): the nodes the explorer shows for the repository, none while no shell runs.
 */
package com.cyvonor.egate.gui.projectexplorer;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectTree {

    public static synchronized Collection getRepositoryNodes() {
        return new ArrayList();
    }
}
