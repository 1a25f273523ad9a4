package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Converts any value to a Character by taking the first char of its string form, or falls back to
 * the default when one was given.
 */
public final class CharacterConverter implements Converter {

    /**
     * Construct a converter that throws a {@link ConversionException}
     * if an error occurs.
     */
    public CharacterConverter() {
        this.defaultValue = null;
        this.useDefault = false;
    }

    /**
     * Construct a converter that returns a specified default Character
     * if an error occurs.
     *
     * @param defaultValue The default value to be returned
     */
    public CharacterConverter(Object defaultValue) {
        this.defaultValue = defaultValue;
        this.useDefault = true;
    }

    // ----------------------------------------------------- Instance Variables

    /**
     * The default value specified to our Constructor, if any.
     */
    private Object defaultValue = null;

    /**
     * Should we return the default value on conversion errors?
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
     * @throws ConversionException if conversion cannot be performed
     * successfully
     */
    public Object convert(
            Class type,
            Object value) {

        // A null value yields the default, which may itself be null, or fails when no default was
        // given.
        if (value == null) {
            if (useDefault) {
                return (defaultValue);
            } else {
                throw new ConversionException("No value specified");
            }
        }

        // A Character comes back as the same instance, not a copy.
        if (value instanceof Character) {
            return (value);
        }

        // An empty string makes charAt(0) throw, so "" gives the default or a ConversionException
        // wrapping that error.
        try {
            return (new Character(value.toString().charAt(0)));
        } catch (Exception e) {
            if (useDefault) {
                return (defaultValue);
            } else {
                throw new ConversionException(e);
            }
        }

    }

}
