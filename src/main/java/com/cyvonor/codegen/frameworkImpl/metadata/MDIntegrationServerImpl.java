/*
 * Represents one integration server, with name, version and type attributes and a nested list of
 * processing nodes. Both constructors create one MDProcessingNodeArray and register it with
 * addElement. The getter and setter then work on that same child object and never replace it.
 * Reads turn the child list into a typed array, and writes clear and refill the list in place.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDIntegrationServer;
import com.cyvonor.codegen.framework.metadata.MDProcessingNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDIntegrationServerImpl extends SaxElement implements MDIntegrationServer, Serializable {
    /**
     * Names reported by getAttributeNames, in this order; each matches one of the three string
     * fields below.
     */
    private static final String attributeNames[] = { 
    		"name",		
            "version" ,
            "type"
        };
    private String name = null;
    private String version = null;
    private String type = null;
    
    /**
     * Set once in each constructor and never reassigned, so it stays the child registered through
     * addElement.
     */
    private MDProcessingNodeArray processingNodes=null;
    private static String processingNodeName="ProcessingNode";
    
    private static Logger logger = Logger.getLogger(MDIntegrationServerImpl.class.getName());

    /**
     * The child array gets a null URI and prefix map here, so processing nodes it creates carry no
     * namespace.
     */
    public MDIntegrationServerImpl() {
        processingNodes=new MDProcessingNodeArray(processingNodeName,null,null);    	
        addElement(processingNodes);
    }
    /**
     * The URI and prefix map are passed on to the child array, so its processing nodes share this
     * server's namespace.
     */
    public MDIntegrationServerImpl(String name,String uri,HashMap uriPrefixMapping) {
    	super(name,uri,uriPrefixMapping);
        processingNodes=new MDProcessingNodeArray(processingNodeName,uri,uriPrefixMapping);    	
        addElement(processingNodes);
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }
    public String getName() {
        return name;
    }     
    /**
     * Returns null, not an empty array, when the list is null or empty, so callers must check for
     * null. The typed toArray throws ArrayStoreException if any element is not an
     * MDProcessingNode. With two nodes, the result has length two, in list order.
     */
    public MDProcessingNode[] getProcessingNodes(){
    	MDProcessingNode[] nodes=null; 
    	ArrayList elements = processingNodes.getElements();
    	if((elements != null) && ( elements.size() > 0)){
    		nodes = (MDProcessingNode[])elements.toArray(new MDProcessingNode[elements.size()]);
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
     * Clears before adding, so the call replaces the old nodes instead of appending to them.
     */
    public void setProcessingNodes(MDProcessingNode[] processingNodes) {
         this.processingNodes.clear() ;
         this.processingNodes.addElements(processingNodes);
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
