/*
 * Destination end of a link; it adds nothing to its parent class beyond the MDCMLinkDestination
 * type. MDCMLinkImpl.doCloseTask tests for that type with instanceof to mark a link as a
 * destination link.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLinkDestination;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MDCMLinkDestinationImpl extends MDCMLinkAssociateImpl 
		implements MDCMLinkDestination, Serializable
{
	private static Logger logger = Logger.getLogger(MDCMLinkDestinationImpl.class.getName());
	
	public MDCMLinkDestinationImpl()
	{
		super();
	}

	public MDCMLinkDestinationImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
	}
}
