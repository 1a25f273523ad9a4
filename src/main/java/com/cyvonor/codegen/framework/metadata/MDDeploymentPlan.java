package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a deployment plan extracted
 * from the eView Studio project.
 */

public interface MDDeploymentPlan extends MetaDataObject, 
                                    XMLElementConvertible {
    /**
     * Unlike most metadata types here, a deployment plan extends MetaDataObject rather than
     * MDVersion, so it has no version.
     */
    public MDEnvironment getEnvironment();
    
    public void setEnvironment(MDEnvironment environment);
}
