package com.cyvonor.codegen.framework.metadata.base;

import com.cyvonor.codegen.framework.model.XMLStringConvertible;

/**
 * A metadata object that reads itself from and writes itself to an XML string.
 */
public interface MetaDataObject extends XMLStringConvertible {

    /**
     * Fills this object from the XML text; unreadable input raises MetaDataException.
     */
    public void parse(String xmlString) throws MetaDataException;
}
