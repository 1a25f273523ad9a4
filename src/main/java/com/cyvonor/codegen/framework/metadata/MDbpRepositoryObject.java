package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDbpRepositoryObject extends MDVersion,
                                   XMLElementConvertible {
    public String getName();

    public String getPath();

    /**
     * The OID, path and name are set and read independently; nothing here ties them together.
     */
    public String getOID();

    public void setName(String name);

    public void setPath(String path);

    public void setOID(String oId);

    public void setTargetNamespace(String targetNamespace);

    /**
     * The SVG and the BPEL id and version are plain strings held alongside the name, path and
     * target namespace.
     */
    public void setSvgClob(String svgClob);

    public void setBpelId(String bpelId);

    public void setBpelVersion(String bpelVersion);

    public String getTargetNamespace();

    public String getSvgClob();

    public String getBpelId();

    public String getBpelVersion();
}
