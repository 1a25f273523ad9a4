package com.cyvonor.connector.util;

/**
 * Turns a repository path, as it stands in a business-process namespace, into the Java package
 * of the classes generated for it.
 */
public class PackageUtil {

    /**
     * "bank/account" gives "bank.account"; leading and trailing separators are dropped.
     */
    public static String pathToPackage(String path) {
        // Backslashes count as separators too, so \bank\account\ also gives "bank.account". path
        // must not be null.
        String pkg = path.replace('\\', '/');
        while (pkg.startsWith("/")) {
            pkg = pkg.substring(1);
        }
        while (pkg.endsWith("/")) {
            pkg = pkg.substring(0, pkg.length() - 1);
        }
        return pkg.replace('/', '.');
    }
}
