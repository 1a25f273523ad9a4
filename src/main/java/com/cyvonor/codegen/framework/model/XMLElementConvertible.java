/*
 * Converts an object into a DOM element, given a document and a parent.
 */
package com.cyvonor.codegen.framework.model;

public interface XMLElementConvertible {
   public org.w3c.dom.Element convertToElement(org.w3c.dom.Document document, org.w3c.dom.Element parentElement) throws XMLDocumentException;
}
