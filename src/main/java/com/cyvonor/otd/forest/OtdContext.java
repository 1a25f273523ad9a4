/*
 * Resolves an OTD path to its deserialized meta container. lookUpOtd splits the path on the
 * project delimiter and looks up the first name as a top project. It then descends through project
 * elements while the current element is a Project. The walk must end exactly on an
 * ObjectTypeDefinition with no names left. The stored Base64 text is decoded and read with an
 * ObjectInputStream that resolves classes through the context's loader when one was given. Missing
 * elements, and decode or read errors, are reported as RepositoryException.
 */
package com.cyvonor.otd.forest;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Base64;
import java.util.StringTokenizer;

/**
 * The OTDs of a repository as their code generators see them. An OTD is found by its path
 * ("Project/SubProject/OtdName"); its meta container is kept in the repository object as a
 * Base64 text of the serialized OtdMetaContainer, read through the context's class loader.
 */
public class OtdContext {
    private final Repository repository;
    private final ClassLoader classLoader;

    public OtdContext(Repository repository, ClassLoader classLoader) {
        this.repository = repository;
        this.classLoader = classLoader;
    }

    public OtdMetaContainer lookUpOtd(String path) throws RepositoryException {
        // For tokens A, B, C: A is looked up as a top project, B as an element of A, and C as an
        // element of B.
        StringTokenizer names = new StringTokenizer(path, ProjectManager.PROJECT_PATH_DELIMETER);
        ProjectManager manager = (ProjectManager) repository.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        // An empty path leaves element null, which the check below rejects.
        Object element = names.hasMoreTokens() ? manager.getProject(names.nextToken()) : null;
        // The walk stops as soon as a non-project element is reached; any names still left then
        // trigger the error below.
        while (element instanceof Project && names.hasMoreTokens()) {
            element = ((Project) element).getProjectElement(names.nextToken());
        }
        if (names.hasMoreTokens() || !(element instanceof ObjectTypeDefinition)) {
            throw new RepositoryException("No OTD at " + path);
        }
        String container = ((ObjectTypeDefinition) element).getOtdMetaContainer();
        if (container == null) {
            throw new RepositoryException("The OTD " + path + " holds no meta container");
        }
        // Base64 decoding errors arrive as IllegalArgumentException, which is why it is caught
        // below; try-with-resources closes the stream on every path.
        try (ObjectInputStream in = new LoaderInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(container)))) {
            return (OtdMetaContainer) in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // Only the cause's message is carried over, not the exception itself.
            throw new RepositoryException("The OTD " + path + " cannot be read: " + e.getMessage());
        }
    }

    /**
     * An inner, non-static class so that resolveClass can reach the enclosing context's
     * classLoader.
     */
    private class LoaderInputStream extends ObjectInputStream {
        LoaderInputStream(InputStream in) throws IOException {
            super(in);
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Without a loader, the default ObjectInputStream resolution is used. With one, each
            // class is loaded through it without being initialized, so OTD classes that only that
            // loader can see can still be read.
            return classLoader == null ? super.resolveClass(desc) : Class.forName(desc.getName(), false, classLoader);
        }
    }
}
