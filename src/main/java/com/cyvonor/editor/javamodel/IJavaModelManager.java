package com.cyvonor.editor.javamodel;

/**
 * Creates Java models of source files.
 */
public interface IJavaModelManager {

    /**
     * Returns a new, empty model with the given name.
     */
    IJavaModel createJavaModel(String name);
}
