package com.cyvonor.repository;

import java.util.UUID;

/**
 * Makes the unique ids of repository objects and temporary folders.
 */
public class IDGen {

    /** A new unique id: letters and digits only, so it is safe in a file name. */
    public static String getNUID() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
