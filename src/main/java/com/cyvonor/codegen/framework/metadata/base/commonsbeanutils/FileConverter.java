package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

import java.io.File;

/**
 * Builds a File from the string form of a value; only a null value can lead to the default or an
 * error.
 */
public final class FileConverter implements Converter {

    /**
     * Construct a converter that throws a {@link ConversionException}
     * if no value is specified.
     */
    public FileConverter() {
        this.defaultValue = null;
        this.useDefault = false;
    }

    /**
     * Construct a converter that returns a specified default File
     * if no value is specified.
     *
     * @param defaultValue The default value to be returned
     */
    public FileConverter(Object defaultValue) {
        this.defaultValue = defaultValue;
        this.useDefault = true;
    }

    // ----------------------------------------------------- Instance Variables

    /**
     * The default value specified to our Constructor, if any.
     */
    private Object defaultValue = null;

    /**
     * Should we return the default value when no value is specified?
     */
    private boolean useDefault = true;


    // --------------------------------------------------------- Public Methods

    /**
     * Convert the specified input object into an output object of the
     * specified type.
     *
     * @param type Class of the value to be converted
     * @param value The input value to be converted
     *
     * @throws ConversionException if no value is specified and there is
     * no default
     */
    public Object convert(Class type, Object value) {

        // With no default, null is the only input that throws; any other value yields a File.
        if (value == null) {
            if (useDefault) {
                return (defaultValue);
            } else {
                throw new ConversionException("No value specified");
            }
        }

        if (value instanceof File) {
            return (value);
        }

        // The string is taken as a path as is; an empty string gives a File with an empty path,
        // not an error.
        return (new File(value.toString()));

    }

}
