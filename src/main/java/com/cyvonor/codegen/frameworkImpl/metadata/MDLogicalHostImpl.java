/*
 * Models one logical host with name and version attributes and two nested lists, integration
 * servers and message servers. Both constructors create the two child arrays and register them in
 * the same order, integration servers first. Getters turn each child list into a typed array, and
 * setters clear and refill a list in place, so the registered child objects never change.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDIntegrationServer;
import com.cyvonor.codegen.framework.metadata.MDLogicalHost;
import com.cyvonor.codegen.framework.metadata.MDMessageServer;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDLogicalHostImpl extends SaxElement implements MDLogicalHost, Serializable {
    private static final String attributeNames[] = { 
        "name",
        "version"
    };
    private String name = null;
    private String version = null;
    
    /**
     * Fixed after construction; setIntegrationServers refills this object instead of replacing it,
     * so the child registered with addElement stays current.
     */
    private MDIntegrationServerArray integrationServers=null;
    private MDMessageServerArray messageServers=null;
    
    private static String integrationServerName="IntegrationServer";
    private static String messageServerName="MessageServer";
    
    private static Logger logger = Logger.getLogger(MDLogicalHostImpl.class.getName());
    /**
     * The URI and prefix map go to both child arrays, so servers they create share this host's
     * namespace.
     */
    public MDLogicalHostImpl(String name,String uri,HashMap uriPrefixMapping) {
        super(name,uri,uriPrefixMapping);
        integrationServers=new MDIntegrationServerArray(integrationServerName,uri,uriPrefixMapping);
        messageServers=new MDMessageServerArray(messageServerName,uri,uriPrefixMapping);
        addElement(integrationServers);
        addElement(messageServers);
    }

    /**
     * Same layout as the other constructor, but both child arrays get a null URI and prefix map.
     */
    public MDLogicalHostImpl() {
    	super();
    	 integrationServers=new MDIntegrationServerArray(integrationServerName,null,null);
         messageServers=new MDMessageServerArray(messageServerName,null,null);
         addElement(integrationServers);
         addElement(messageServers);
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }
   
    public String getName() {
        return name;
    }     
    /**
     * Returns null instead of an empty array when there are no servers. Every element must be an
     * MDIntegrationServer, or toArray throws ArrayStoreException.
     */
    public MDIntegrationServer[] getIntegrationServers(){
    	MDIntegrationServer[] nodes=null; 
    	ArrayList elements = integrationServers.getElements();
    	if((elements != null) && ( elements.size() > 0)){
    		nodes = (MDIntegrationServer[]) elements.toArray(new MDIntegrationServer[elements.size()]);
    	}
    	return nodes;
    }
    /**
     * Follows the same null-when-empty rule as getIntegrationServers.
     */
    public MDMessageServer[] getMessageServers(){
    	MDMessageServer[] nodes=null; 
    	ArrayList elements = messageServers.getElements();
    	if((elements != null) && ( elements.size() > 0)){
    		nodes = (MDMessageServer[])elements.toArray(new MDMessageServer[elements.size()]);
    	}
    	return nodes;
    }
    
    public String getVersion() {
        return version;
    }
    /**
     * Replaces rather than appends: the old servers are cleared before the new ones are added.
     */
    public void setIntegrationServers(MDIntegrationServer[] integrationServers) {
        this.integrationServers.clear() ;
        this.integrationServers.addElements(integrationServers);
    }    
    /**
     * Same clear-then-add replacement as setIntegrationServers.
     */
    public void setMessageServers(MDMessageServer[] messageServers) {
         this.messageServers.clear() ;
         this.messageServers.addElements(messageServers);
    }    
    public void setName(String name) {
        this.name = name;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public void parse(String xmlString) throws MetaDataException{}
    public String convertToXMLString() throws MetaDataException {return null;}
}
