package com.cyvonor.codegen.framework.metadata.base;

/**
 * Thrown when a metadata object cannot be parsed or written.
 */
public class MetaDataException extends Exception {

    public MetaDataException(String message) {
        super(message);
    }

    /**
     * parseAsRoot and convertRootToXMLString wrap the parser's or writer's failure here.
     */
    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
