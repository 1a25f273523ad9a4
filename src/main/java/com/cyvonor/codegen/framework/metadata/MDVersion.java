package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * Interface that defines an object that contains a version attribute.
 */
public interface MDVersion extends MetaDataObject, XMLElementConvertible {
    /**
     * Version string shared by every metadata type that extends this interface.
     */
    public String getVersion();
    
    public void setVersion(String version);
}
