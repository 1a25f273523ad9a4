/*
 * Models one message server with name, version and type attributes and two child lists, topics and
 * queues. Each constructor builds an MDTopicArray and an MDQueueArray and adds them as children in
 * that order. The one-argument form passes on its URI and prefix map; the no-argument form passes
 * nulls. Accessors convert the lists to typed arrays, and setters clear and refill a list in
 * place.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDMessageServer;
import com.cyvonor.codegen.framework.metadata.MDQueue;
import com.cyvonor.codegen.framework.metadata.MDTopic;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDMessageServerImpl extends SaxElement implements MDMessageServer, Serializable {
    private static final String attributeNames[] = { 
        "name",
        "version" ,
        "type"
    };
    private String name = null;
    private String version = null;
    private String type=null;
        
    /**
     * Created in the constructors and never reassigned; setTopics changes its contents, not the
     * reference.
     */
    private MDTopicArray topics=null;
    private MDQueueArray queues=null;
    
    private static String topicName="Topic";
    private static String queueName="Queue";
    private static Logger logger = Logger.getLogger(MDMessageServerImpl.class.getName());

    public MDMessageServerImpl() {
        topics=new MDTopicArray(topicName,null,null);
        queues=new MDQueueArray(queueName,null,null);
        addElement(topics);
        addElement(queues);
    }   
    /**
     * Passing uri and uriPrefixMapping to both child arrays gives topics and queues this server's
     * namespace.
     */
    public MDMessageServerImpl(String name,String uri,HashMap uriPrefixMapping) {
    	super(name,uri,uriPrefixMapping);
        topics=new MDTopicArray(topicName,uri,uriPrefixMapping);
        queues=new MDQueueArray(queueName,uri,uriPrefixMapping);
        addElement(topics);
        addElement(queues);
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }
    public String getName() {
        return name;
    }     
    /**
     * Returns null when there are no topics, never an empty array. Each element must be an
     * MDTopic, or toArray throws ArrayStoreException.
     */
    public MDTopic[] getTopics(){
    	MDTopic[] nodes=null; 
    	ArrayList elements = topics.getElements();
    	if((elements != null) && ( elements.size() > 0)){
    		nodes = (MDTopic[])elements.toArray(new MDTopic[elements.size()]);
    	}
    	return nodes;
    }
    /**
     * Same null-when-empty conversion as getTopics, applied to the queue list.
     */
    public MDQueue[] getQueues(){
    	MDQueue[] nodes=null; 
    	ArrayList elements = queues.getElements();
    	if((elements != null) && ( elements.size() > 0)){
    		nodes = (MDQueue[]) elements.toArray(new MDQueue[elements.size()]);
    	}
    	return nodes;
    }
    
    public String getVersion() {
        return version;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Clears first, so the given queues replace the previous ones.
     */
    public void setQueues(MDQueue[] queues) {
        this.queues.clear() ;
        this.queues.addElements(queues);
    }    
    /**
     * Clears first, so the given topics replace the previous ones.
     */
    public void setTopics(MDTopic[] topics) {
         this.topics.clear() ;
         this.topics.addElements(topics);
    }    
    public void setVersion(String version) {
        this.version = version;
    }
    public void parse(String xmlString) throws MetaDataException{}
    public String convertToXMLString() throws MetaDataException {return null;}
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }    
}
