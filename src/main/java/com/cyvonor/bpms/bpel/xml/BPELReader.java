/*
 * Declares a reader that builds a BPELProcess from a BPEL definition given as a string, an id with
 * a DOM element, DOM document or SAX input source, or a BPELLocator, reporting failures as
 * BPELException; the named features, WSDL extension registry and factory implementation name are
 * its settings.
 */
package com.cyvonor.bpms.bpel.xml;

import com.cyvonor.bpms.bpel.BPELException;
import com.cyvonor.bpms.bpel.model.BPELProcess;

import javax.wsdl.extensions.ExtensionRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * this interface describes the expected set of functionality provided by a BPEL reader.
 */
public interface BPELReader {

    public void setFeature(String name, boolean value) throws IllegalArgumentException;

    public boolean getFeature(String name) throws IllegalArgumentException;

    public void setExtensionRegistry(ExtensionRegistry extReg);

    public ExtensionRegistry getExtensionRegistry();

    /**
     * Implementations may throw UnsupportedOperationException rather than change the factory name.
     */
    public void setFactoryImplName(String factoryImplName) throws UnsupportedOperationException;

    public String getFactoryImplName();

    public BPELProcess readBPEL(String locator) throws BPELException;

    public BPELProcess readBPEL(String id, String replacePrefix) throws BPELException;

    public BPELProcess readBPEL(String id, Element element) throws BPELException;

    public BPELProcess readBPEL(String id, Document doc) throws BPELException;

    public BPELProcess readBPEL(String id, InputSource inputSource) throws BPELException;

    /**
     * The locator supplies the main document's reader and base URI, and a reader for each import
     * by namespace and location.
     */
    public BPELProcess readBPEL(BPELLocator locator) throws BPELException;
}
