package com.cyvonor.editor.javamodel;

import java.util.List;

/**
 * A class or interface declaration.
 */
public interface IClassDeclaration {

    /**
     * The methods declared in the class, as IMethodDeclaration, in declaration order.
     */
    List getMethodList();
}
