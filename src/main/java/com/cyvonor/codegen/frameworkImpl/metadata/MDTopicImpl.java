/*
 * Topic metadata node that adds no state or behaviour to MDMessagingNodeImpl, only passing on
 * element name, namespace and prefix map.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDTopic;

import java.io.Serializable;
import java.util.HashMap;

public class MDTopicImpl extends MDMessagingNodeImpl implements MDTopic, Serializable {
 	
  public MDTopicImpl() {
  }

	public MDTopicImpl(String name, String namespace, HashMap prefix) {
		super(name, namespace, prefix);
	}
	
 }
