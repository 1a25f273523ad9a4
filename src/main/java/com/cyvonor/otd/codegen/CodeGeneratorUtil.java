package com.cyvonor.otd.codegen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helpers shared by the OTD code generators.
 */
public class CodeGeneratorUtil {

    /**
     * Creates a new, empty working directory inside baseDir (baseDir is created if needed).
     */
    public static File createWorkingDir(File baseDir) throws IOException {
        // The result of mkdirs is not checked; if baseDir is still missing, createTempDirectory
        // throws.
        baseDir.mkdirs();
        // Each call gets a fresh, uniquely named directory prefixed "otdgen", so two generations
        // under one baseDir do not collide.
        return Files.createTempDirectory(baseDir.toPath(), "otdgen").toFile();
    }

    /**
     * The bean property name for a name, as used after "get"/"set": the first letter in upper
     * case and any character that cannot stand in a Java identifier replaced by '_'.
     */
    public static String makeBeanName(String name) {
        StringBuffer bean = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            bean.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        // An empty name gives an empty bean name. For example "my-name" gives "My_name".
        if (bean.length() > 0) {
            bean.setCharAt(0, Character.toUpperCase(bean.charAt(0)));
        }
        return bean.toString();
    }
}
