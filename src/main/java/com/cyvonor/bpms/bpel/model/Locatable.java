/*
 * Records where an element sits in its source document, either as a SAX Locator or as separate
 * line, column, system id and public id values. Whether the two forms stay in step is not declared
 * here.
 */
package com.cyvonor.bpms.bpel.model;

import org.xml.sax.Locator;

public interface Locatable {

	public Locator getSourceLocation() ;

	public void setSourceLocation(Locator locator) ;

	public void setLineNumber(int lineNumber);

	public void setColumnNumber(int columnNumber);
	public void setSystemId(String systemId);
	public void setPublicId(String publicId);

	public int getLineNumber();

	public int getColumnNumber();	
	public String getSystemId();	
	public String getPublicId();	
}
