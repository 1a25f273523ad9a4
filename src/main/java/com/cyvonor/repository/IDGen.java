package com.cyvonor.repository;

import java.util.UUID;

/**
 * Makes the unique ids of repository objects and temporary folders.
 */
public class IDGen {

    /**
     * A new unique id: letters and digits in braces, so it is safe in a file name and the
     * packager finds it in OIDs and object text ("{...}").
     */
    public static String getNUID() {
        // A random UUID has 32 hex digits, so the id is always 34 characters including the braces.
        return "{" + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "}";
    }
}
