package com.cyvonor.editor.javamodel;

import com.cyvonor.editor.javamodel.impl.JavaModelManagerImpl;

/**
 * Hands out the Java model manager. The system property
 * <code>com.cyvonor.editor.javamodel.JavaEditorModelFactory</code> may name another
 * IJavaModelManager class; when it is unset or empty the built-in source parser is used.
 */
public class JavaEditorModelFactory {
    public static final String FACTORY_PROPERTY = "com.cyvonor.editor.javamodel.JavaEditorModelFactory";

    public static IJavaModelManager newInstance(ClassLoader loader) throws Exception {
        String className = System.getProperty(FACTORY_PROPERTY);
        if (className == null || className.trim().length() == 0) {
            return new JavaModelManagerImpl();
        }
        return (IJavaModelManager) Class.forName(className.trim(), true, loader)
                .getDeclaredConstructor().newInstance();
    }
}
