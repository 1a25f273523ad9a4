package com.cyvonor.bpms.bpel.xml;

import java.io.Reader;

/**
 * Supplies the readers for a BPEL document and the documents it imports, so a reader need not
 * resolve locations itself.
 */
public interface BPELLocator {

    public Reader getBaseReader();

    public Reader getImportReader(String namespace, String location);

    public String getBaseURI();

    //NOTE: Always return LATEST location string
    public String getLatestImportURI();
}
