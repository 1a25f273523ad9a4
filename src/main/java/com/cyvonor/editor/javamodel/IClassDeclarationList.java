package com.cyvonor.editor.javamodel;

/**
 * The top-level class declarations of a model.
 */
public interface IClassDeclarationList {

    /**
     * Returns the declaration at the given position, or null when there is none.
     */
    IClassDeclaration getClassDecl(int index);
}
