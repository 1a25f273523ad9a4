package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * A wrapper class that holds eInsight SVG MetaData.  Meta data describes
 * CM objects and links between them.  
 */
public interface MDSVG extends MetaDataObject, XMLElementConvertible {

    /**
     * The SVG is held as a single string; nothing here parses it.
     */
    public String getSVGValue();

    public void setSVGValue(String parseSVGValue);
}
