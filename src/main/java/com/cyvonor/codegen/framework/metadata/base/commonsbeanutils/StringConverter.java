package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Never throws: null maps to null and everything else to its toString().
 */
public final class StringConverter implements Converter {


    /**
     * Convert the specified input object into an output object of the
     * specified type.
     *
     * @param type Class of the value to be converted
     * @param value The input value to be converted
     */
    public Object convert(Class type, Object value) {

        if (value == null) {
            return ((String) null);
        } else {
            return (value.toString());
        }

    }

}
