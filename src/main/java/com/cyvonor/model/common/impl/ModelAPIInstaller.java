package com.cyvonor.model.common.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryFactory;

import java.util.ArrayList;

/**
 * Installs the model's APIs (projects, environments, variables and constants, external systems,
 * deployment profiles) into a repository through the repository's own addAPI, then saves and
 * checks the repository in. An API
 * already installed is left as it is. The classes are loaded from the program's class path, so no
 * jar is uploaded.
 *
 * <p><code>java com.cyvonor.model.common.impl.ModelAPIInstaller &lt;repository URL&gt; &lt;user&gt; &lt;password&gt;</code></p>
 */
public class ModelAPIInstaller {

    /**
     * Each row holds the OID checked with getAPI, the display name passed to addAPI, and the
     * implementation class. The OID must equal the one the manager sets itself, or the
     * already-installed check never matches and the API is added again.
     */
    static final String[][] APIS = {
        {"ProjectManager/SBYN700", "Projects", "com.cyvonor.model.common.impl.ProjectManagerImpl"},
        {"EnvironmentManager/SBYN701", "Environments", "com.cyvonor.model.common.impl.EnvironmentManagerImpl"},
        {"ParameterManager/SBYN700", "Variables and Constants", "com.cyvonor.model.common.variableconstant.impl.ParameterBundleManagerImpl"},
        {"CommonExternalSystemManager/SBYN5454", "External Systems", "com.cyvonor.model.common.externalsystem.impl.ExternalSystemManagerImpl"},
        {"DeploymentManager/SBYN04", "Deployment Profiles", "com.cyvonor.deployment.repository.impl.DeploymentManagerImpl"},
        {"ModuleManager/SBYN900", "Modules", "com.cyvonor.model.common.impl.ModuleManagerImpl"},
    };

    public static void main(String[] args) throws Exception {
        // Arguments after the third are ignored.
        if (args.length < 3) {
            System.out.println("Usage: ModelAPIInstaller <repository URL> <user> <password>");
            return;
        }
        Repository repo = RepositoryFactory.getRepository(args[0]);
        // "./temp" resolves against the current working directory. The implementation classes must
        // be visible to the loader that loaded Repository.
        repo.connect(args[1], args[2], "./temp", new RepositoryClassLoader(Repository.class.getClassLoader()));
        try {
            // The repository is checked out before any addAPI. If a step throws, save and checkIn
            // are skipped and only disconnect runs.
            repo.getVersionManager().checkOutForWrite(repo);
            for (int i = 0; i < APIS.length; i++) {
                if (repo.getAPI(APIS[i][0]) != null) {
                    System.out.println("Already installed: " + APIS[i][0]);
                    continue;
                }
                repo.addAPI(APIS[i][1], APIS[i][2], new ArrayList(), new ArrayList());
                System.out.println("Installed: " + APIS[i][0] + " (" + APIS[i][2] + ")");
            }
            // The save and check-in run even when every API was already installed.
            repo.save("Installed the model APIs");
            repo.getVersionManager().checkIn(repo, "Installed the model APIs");
        } finally {
            repo.disconnect();
        }
    }
}
