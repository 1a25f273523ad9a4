package com.cyvonor.editor.javamodel;

/**
 * A method parameter as declared in the source.
 */
public interface IParameter {

    String getName();

    /**
     * The type as written in the declaration, for example "String" or "java.util.Date".
     */
    String getTypeName();
}
