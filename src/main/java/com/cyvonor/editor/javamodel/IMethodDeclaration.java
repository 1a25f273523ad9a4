package com.cyvonor.editor.javamodel;

import java.util.Collection;

/**
 * A method declaration.
 */
public interface IMethodDeclaration {

    String getName();

    /**
     * The parameters, as IParameter, in declaration order.
     */
    Collection getParameterList();
}
