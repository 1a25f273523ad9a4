package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * A Link has two ends.  Each end is attached to an object in a project.
 * Source and Destination roles depend on the directional flow of the
 * message.  This interface represents one of these ends.
 */
public interface MDCMLinkAssociate extends MetaDataObject, 
                                   XMLElementConvertible {
    /**
     * Name and type identify the project object that this end of the link is attached to.
     */
    public String getName();
    
    public String getType();
    
    public void setName(String name);
    
    public void setType(String type);
}
