package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Implementations turn one value into the requested type; a failure is reported as
 * ConversionException.
 */
public interface Converter {

    /**
     * Convert the specified input object into an output object of the
     * specified type.
     *
     * @param type Class of the value to be converted
     * @param value The input value to be converted
     *
     * @throws ConversionException if conversion cannot be performed
     * successfully
     */
    public Object convert(Class type, Object value);

}
