/*
 * A queue type with no state of its own. Both constructors forward to MDMessagingNodeImpl, which
 * provides all the behavior.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDQueue;

import java.io.Serializable;
import java.util.HashMap;

public class MDQueueImpl extends MDMessagingNodeImpl implements  MDQueue,Serializable {
  
  public MDQueueImpl() {
      super();
  }
  public MDQueueImpl(String name,String uri,HashMap uriPrefixMapping) {
  super(name,uri,uriPrefixMapping);
  }

}
