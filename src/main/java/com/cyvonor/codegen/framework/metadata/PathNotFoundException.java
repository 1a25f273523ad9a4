package com.cyvonor.codegen.framework.metadata;

/**
 * Thrown when a metadata lookup finds nothing at the given path, GUID or object id.
 */
public class PathNotFoundException extends Exception {

    /**
     * Carries only a message: the lookup found nothing, no cause is wrapped.
     */
    public PathNotFoundException(String message) {
        super(message);
    }
}
