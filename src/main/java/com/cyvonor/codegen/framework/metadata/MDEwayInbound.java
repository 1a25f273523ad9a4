package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDEwayInbound extends MDVersion, 
                                    XMLElementConvertible {
    /**
     * Carries only a name and, through MDVersion, a version.
     */
    public String getName();
    
    public void setName(String name);
    
}
