package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * Connectivity map metadata.
 */
public interface MDConnectivityMap extends MDVersion, XMLElementConvertible {
    public String getName();
    
    /**
     * The map holds both an SVG URI and the SVG text itself.
     */
    public String getSvgUri();

    public MDCMNode[] getCmNodes();

    /**
     * This will always be a full repaired svg.
     */
    public String getSVG();

    /**
     * The owning project can only be read, since there is no setter for it.
     */
    public MDProject getProject();

    public void setName(String name);
    
    public void setSvgUri(String svgUri);
    
    public void setCmNodes(MDCMNode[] cmNode);

    /**
     * This will always contain a full repaired svg.
     */ 
    public void setSVG(String svg);
}
