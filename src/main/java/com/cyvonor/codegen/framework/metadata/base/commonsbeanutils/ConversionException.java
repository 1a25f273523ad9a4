package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Thrown by a Converter that cannot convert a value.
 */
public class ConversionException extends RuntimeException {

    /**
     * Unchecked, so a converter can throw it without declaring it in its signature.
     */
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(Throwable cause) {
        super(cause);
    }
}
