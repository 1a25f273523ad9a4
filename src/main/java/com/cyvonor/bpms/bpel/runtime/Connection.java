/*
 * Engine-facing handle that extends the CCI connection with engine lifecycle, message creation,
 * BPEL and WSDL loading, and request routing. A caller builds messages through the create methods
 * and resolves start activities for a WSRequest with getStartActivityInfo. It then passes one
 * StartActivityInfo to a handleRequest variant. Engine and instance lookups, and the two wait
 * methods, take an application reference and a process id. The instance lookup and both waits also
 * take a correlation key, with either message data or a pick key.
 */
package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.BPELException;
import com.cyvonor.bpms.bpel.model.BPELProcess;
import com.cyvonor.bpms.bpel.model.Definition;
import com.cyvonor.bpms.bpel.monitoring.BusinessProcessMonitor;
import com.cyvonor.bpms.bpel.xml.BPELLocator;

import java.util.Collection;

import javax.wsdl.Message;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public interface Connection extends javax.resource.cci.Connection {

    EngineStatus getEngineStatus();

    /**
     * Takes no timeout, unlike the two waits below, which each take one as a long.
     */
    void waitForEngineStart();
    
    void setProcessInstanceCacheSize(long size);
    long getProcessInstanceCacheSize();

    void setSupportContinuations(boolean bValue);
    boolean getSupportContinuations();
    
    BeanMessage createBeanMessage(Object bean);
    WSMessage createMessage(Object type);
    void registerBeanMessageFactory(Class beanClass, BeanMessageFactory factory);

    DOMMessage createDOMMessage(Element e);
    DOMMessage createDOMMessage(Message nullMessage);
    DOMMessage createDOMMessage(QName element);
    BPELProcessInfo findBPELProcessInfo(String appRef, String bpelId);
    
    BPELProcess loadBPEL(String appRef, InputSource input)
        throws BPELException;
    BPELProcess loadBPEL(BPELLocator locator)
        throws BPELException;
        
    Definition loadWSDL(String appRef, InputSource input)
        throws WSDLException;

    Definition loadWSDL(WSDLLocator locator)
        throws WSDLException;

    void start()
        throws BPELException;

    void stop()
        throws BPELException;

    BusinessProcessMonitor createBusinessProcessMonitor();

    /**
     * Returns the list a StartActivityInfo for handleRequest is taken from, such as its
     * create-instance activity or one of the non-create ones.
     */
    StartActivityInfoList getStartActivityInfo(WSRequest request, String clusterId, String engineId);

    /**
     * Sends the request to the engine.
     */

    boolean handleRequest(WSRequest request, StartActivityInfo startActivityInfo);    
    /**
     * Same send, narrowed by one pick key; the flow variant below takes a collection of pick keys
     * instead.
     */
    boolean handleRequest(WSRequest request, StartActivityInfo startActivityInfo, String pickKey);    
    boolean handleRequestForflow(WSRequest request, StartActivityInfo startActivityInfo, Collection pickKey);    
    
    EngineInfo getEngineInfo(String appRef, String bpid, String clusterId, Collection messageList);
    InstanceInfo getInstanceInfo(String appRef, String bpelId, String corrKey, Collection messageList);

    /**
     * Takes the same first four lookup arguments as getInstanceInfo plus a timeout, and returns
     * nothing, so a timeout is not reported through a result here.
     */
    void waitForBPInstanceCreation(String appRef,
                                         String bpelId,
                                         String corrKey,
                                         Collection messageList,
                                         long timeout
                                         );

    void waitForCorrelatingActivity(String appRef,
                                          String bpelId,
                                          String corrKey,
                                          String pickKey,
                                          long timeout
                                          );
    long getEngineReceiveTimeout();
    int getEngineWaitFactor();
    int getInstaceCountByProcessType(String appRef, String bpelId);
    void invalidate();
}
