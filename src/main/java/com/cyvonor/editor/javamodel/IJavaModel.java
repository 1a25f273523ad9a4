package com.cyvonor.editor.javamodel;

import com.cyvonor.editor.javamodel.exceptions.JavaModelException;

import java.io.InputStream;

/**
 * The declarations of one Java source file.
 */
public interface IJavaModel {

    /**
     * Parses the Java source read from the stream into this model.
     *
     * @throws JavaModelException when the stream cannot be read; a
     *         {@link com.cyvonor.editor.javamodel.exceptions.JavaModelParseException} when the
     *         source does not parse
     */
    void load(InputStream in) throws JavaModelException;

    /**
     * The top-level classes and interfaces of the source, in declaration order.
     */
    IClassDeclarationList getClassDeclarationList();
}
