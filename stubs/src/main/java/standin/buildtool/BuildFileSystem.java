/*
 * Stand-in for the build tool's code-generation file system (the build tool is a host, not
 * rebuilt here): the output folder of one deployment build. Codelets get folders in it (ejb/NAME
 * for an EJB module, jar/NAME for a jar, con/ for resource adapter archives, temp/N for scratch),
 * each with the deployment-profile variables that the profile generator fills, and hand in the
 * application jars they need. Members no codelet calls are refused.
 */
package standin.buildtool;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.Deployable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BuildFileSystem implements CodeGenFileSystem {

    private final File root;

    private final CodeGenFramework framework;

    private final List folders = new ArrayList();

    /** Application jars handed in by codelets, with the codelet (or null for all). */
    private final Map apiJars = new LinkedHashMap();

    private final Set connectors = new LinkedHashSet();

    private int temps;

    public BuildFileSystem(File root, CodeGenFramework framework) {
        this.root = root;
        this.framework = framework;
    }

    /** A folder of the build: its kind, name, owner, compile attributes and profile variables. */
    public class Folder implements CodeGenFolder {
        private final String type;
        private String name;
        private final Codelet owner;
        private final Deployable deployable;
        private CompileAttributes compileAttributes;
        private Map profileVariables = new HashMap();

        Folder(String type, String name, Codelet owner, Deployable deployable) {
            this.type = type;
            this.name = name;
            this.owner = owner;
            this.deployable = deployable;
            getDir().mkdirs();
        }

        public void setCompileAttributes(CompileAttributes attrs) {
            compileAttributes = attrs;
        }

        public CompileAttributes getCompileAttributes() {
            return compileAttributes;
        }

        public void setDeploymentProfileVariables(Map profVars) {
            profileVariables = profVars;
        }

        public Map getDeploymentProfileVariables() {
            return profileVariables;
        }

        public File getDir() {
            return new File(new File(root, type), name);
        }

        public String getName() {
            return name;
        }

        public Codelet getOwner() {
            return owner;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        Deployable getDeployable() {
            return deployable;
        }
    }

    private String nameOf(Deployable d) {
        try {
            return framework.getDeployedElementName(d).getLocalPart();
        } catch (CodeGenException e) {
            throw new IllegalStateException(e);
        }
    }

    public CodeGenFolder createEJBFolder(Codelet owner) {
        Folder f = new Folder(CodeGenFolder.EJB_FOLDER, nameOf(owner.getOwner()), owner, owner.getOwner());
        folders.add(f);
        return f;
    }

    public CodeGenFolder createJarFolder(Codelet owner, String uri) {
        Folder f = new Folder(CodeGenFolder.JAR_FOLDER, uri != null ? uri : nameOf(owner.getOwner()), owner, owner.getOwner());
        folders.add(f);
        return f;
    }

    public CodeGenFolder createTempFolder() {
        return new Folder(CodeGenFolder.TEMP_FOLDER, String.valueOf(++temps), null, null);
    }

    /**
     * The EJB folder of a deployable. A collaboration's folder is made by the collaboration's own
     * codelet, which is not part of this build; the folder is then made here, under the
     * collaboration's deployed name, so that connector codelets can add their entries to it.
     */
    public CodeGenFolder findEJBFolder(Deployable depl) {
        for (Iterator it = folders.iterator(); it.hasNext();) {
            Folder f = (Folder) it.next();
            if (f.getType().equals(CodeGenFolder.EJB_FOLDER) && f.getDeployable() == depl) {
                return f;
            }
        }
        Folder f = new Folder(CodeGenFolder.EJB_FOLDER, nameOf(depl), null, depl);
        folders.add(f);
        return f;
    }

    public void addApplicationAPI(File srcDir, Codelet owner) {
        if (srcDir != null) {
            apiJars.put(srcDir, owner);
        }
    }

    public void addApplicationAPI(File srcDir) {
        addApplicationAPI(srcDir, null);
    }

    /** Copies the archive into con/. */
    public void addConnector(File connectorDir, Codelet owner) {
        File con = new File(root, CodeGenFolder.RA_FOLDER);
        con.mkdirs();
        try {
            Files.copy(connectorDir.toPath(), new File(con, connectorDir.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + connectorDir, e);
        }
        connectors.add(connectorDir.getName());
    }

    public List getFolderList() {
        return folders;
    }

    public Map getApiJarMap() {
        return apiJars;
    }

    public File getRootDir() {
        return root;
    }

    public void addFileInClassPathForCompilationOnly(File dir) {
        throw new UnsupportedOperationException("build tool stand-in: addFileInClassPathForCompilationOnly");
    }

    public void addEJB(File ejbDir, Codelet owner) {
        throw new UnsupportedOperationException("build tool stand-in: addEJB");
    }

    public OutputStream addFileToSrc(String pRelativeFileName, Object owner) {
        throw new UnsupportedOperationException("build tool stand-in: addFileToSrc");
    }

    public void addWeb(File srcDir, Codelet owner, String webId) {
        throw new UnsupportedOperationException("build tool stand-in: addWeb");
    }

    public void clearSrc(Object pOwner) {
        throw new UnsupportedOperationException("build tool stand-in: clearSrc");
    }

    public void createSrcJar(String pJarFileName, Object pOwner) {
        throw new UnsupportedOperationException("build tool stand-in: createSrcJar");
    }

    public File getWeb(String webId) {
        throw new UnsupportedOperationException("build tool stand-in: getWeb");
    }

    public CodeGenFolder createConnectorFolder(Codelet owner) {
        throw new UnsupportedOperationException("build tool stand-in: createConnectorFolder");
    }

    public CodeGenFolder createGlobalEJBFolder(Codelet owner, String deployidkey) {
        throw new UnsupportedOperationException("build tool stand-in: createGlobalEJBFolder");
    }

    public CodeGenFolder createDummyEJBFolder(Codelet owner) {
        throw new UnsupportedOperationException("build tool stand-in: createDummyEJBFolder");
    }

    public CodeGenFolder createJarFoler(String deployID) {
        throw new UnsupportedOperationException("build tool stand-in: createJarFoler");
    }

    public CodeGenFolder createWebFolder(Codelet owner) {
        throw new UnsupportedOperationException("build tool stand-in: createWebFolder");
    }

    public CodeGenFolder findJarFolder(String earuri) {
        throw new UnsupportedOperationException("build tool stand-in: findJarFolder");
    }

    public CodeGenFolder findConnectorFolder(Deployable depl) {
        throw new UnsupportedOperationException("build tool stand-in: findConnectorFolder");
    }

    public CodeGenFolder findGlobalEJBFolder(Deployable depl) {
        throw new UnsupportedOperationException("build tool stand-in: findGlobalEJBFolder");
    }

    public Set getFilesAddedForCompilation() {
        throw new UnsupportedOperationException("build tool stand-in: getFilesAddedForCompilation");
    }

    public Map getArchives() {
        throw new UnsupportedOperationException("build tool stand-in: getArchives");
    }

    public File getEarFile(IntegrationServer server) {
        throw new UnsupportedOperationException("build tool stand-in: getEarFile");
    }

    public CodeGenFolder createStandaloneFolder(String appId, String jarid, IntegrationServer is) {
        throw new UnsupportedOperationException("build tool stand-in: createStandaloneFolder");
    }

    public void addRootMetaInfFiles(List idlAddDDFiles) {
        throw new UnsupportedOperationException("build tool stand-in: addRootMetaInfFiles");
    }

    public List getRootMetaInfFiles() {
        throw new UnsupportedOperationException("build tool stand-in: getRootMetaInfFiles");
    }

    public void addExplicitEJBEntryInApplicationXML(String metaInfFilePath) {
        throw new UnsupportedOperationException("build tool stand-in: addExplicitEJBEntryInApplicationXML");
    }

    public List getExplicitEJBEntriesInApplicationXML() {
        throw new UnsupportedOperationException("build tool stand-in: getExplicitEJBEntriesInApplicationXML");
    }

    public void addIsSpecificFolder(IntegrationServer is, CodeGenFolder jarfolder) {
        throw new UnsupportedOperationException("build tool stand-in: addIsSpecificFolder");
    }

    public List getIsSpecificFolder(IntegrationServer is) {
        throw new UnsupportedOperationException("build tool stand-in: getIsSpecificFolder");
    }

    public void addIsSpecificArchive(IntegrationServer is, File archive, String name) {
        throw new UnsupportedOperationException("build tool stand-in: addIsSpecificArchive");
    }

    public Map getIsSpecificArchives(IntegrationServer is) {
        throw new UnsupportedOperationException("build tool stand-in: getIsSpecificArchives");
    }
}
