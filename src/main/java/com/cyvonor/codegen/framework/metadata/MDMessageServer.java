package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDMessageServer extends MDVersion, 
                                    XMLElementConvertible {
    public String getName();

    /**
     * Topics and queues are kept apart, though both extend MDMessagingNode without adding members.
     */
    public MDTopic[] getTopics();
    
    public MDQueue[] getQueues();

    public String getType();
    
    public void setName(String name);
    
    public void setTopics(MDTopic[] topics);
    
    public void setQueues(MDQueue[] queues);
    
    public void setType(String type);
}
