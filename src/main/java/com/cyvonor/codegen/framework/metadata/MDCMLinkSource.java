package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * CM link source.  This is the source as relative to the flow of the message.
 */
public interface MDCMLinkSource extends MDCMLinkAssociate,
                                             XMLElementConvertible {
    /**
     * If the source link end is a durable subscriber, this will
     * be set to a nonnull value.
     */ 
    public String getDurableSubscriberName();

    /**
     * If the source link end is a durable subscriber, this may be used
     * to set the name to something unique and meaningful.
     */ 
    public void setDurableSubscriberName(String durableSubscriberName);
}
