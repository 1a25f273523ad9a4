/*
 * Source end of a link, which adds a durable subscriber name to the name and type of its parent
 * class. It replaces the parent's attribute list so the extra attribute is read too.
 * MDCMLinkImpl.doCloseTask recognises it through the MDCMLinkSource type.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLinkSource;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MDCMLinkSourceImpl extends MDCMLinkAssociateImpl 
		implements MDCMLinkSource, Serializable
{
	/**
	 * Repeats the parent's name and type and adds durableSubscriberName, so this list must be kept
	 * in step if the parent's attributes change.
	 */
	private static final String[] attributeNames 
			= { "name", "type", "durableSubscriberName"};
	
	/**
	 * Holds the durableSubscriberName attribute; null when it is absent.
	 */
	private String durableSubscriberName = null;
	
	public String getDurableSubscriberName() 
	{
		return durableSubscriberName;
	}
	public void setDurableSubscriberName(String durableSubscriberName) 
	{
		this.durableSubscriberName = durableSubscriberName;
	}
	
	private static Logger logger = Logger.getLogger(MDCMLinkSourceImpl.class.getName());
	
	public MDCMLinkSourceImpl()
	{
		super();
	}

	public MDCMLinkSourceImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
	}
	
	@Override
	public String[] getAttributeNames()
	{
		return attributeNames;
	}
}
