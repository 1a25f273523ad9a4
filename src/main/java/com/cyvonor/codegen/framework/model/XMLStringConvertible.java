/*
 * Renders an object as an XML string, or fails with MetaDataException.
 */
package com.cyvonor.codegen.framework.model;

public interface XMLStringConvertible {
		public String convertToXMLString() throws com.cyvonor.codegen.framework.metadata.base.MetaDataException;
}
