/*
 * JCA managed connection offering the same message creation, start-activity lookup, request
 * handling, engine queries and waits as Connection. It leaves out BPEL and WSDL loading, start,
 * stop and monitoring, and adds close to end its use.
 */
package com.cyvonor.bpms.bpel.runtime;

import java.util.Collection;

import org.w3c.dom.Element;

public interface ManagedConnection extends javax.resource.spi.ManagedConnection {
    void registerBeanMessageFactory(Class beanClass, BeanMessageFactory factory);
    WSMessage createMessage(Object type);

    DOMMessage createDOMMessage(Element e);

    StartActivityInfoList getStartActivityInfo(WSRequest request, String domainName, String clusterId);

    EngineStatus getEngineStatus();
    void waitForEngineStart();

    boolean handleRequest(WSRequest request, StartActivityInfo startActivity);
    boolean handleRequest(WSRequest request, StartActivityInfo startActivity, String pickKey);
    boolean handleRequestForflow(WSRequest request, StartActivityInfo startActivity, Collection pickKey);
    
    EngineInfo getEngineInfo(String appName, String bpid, String domainName, Collection messageList);

    InstanceInfo getInstanceInfo(String appName, String processType, String corrKey, Collection corrVals);

    /**
     * Both waits take a long timeout and return nothing; getInstanceInfo accepts the same first
     * three keys for a later lookup.
     */
    void waitForBPInstanceCreation(String domainName,
                                         String processTypeId,
                                         String corrKey,
                                         Collection corrVals,
                                         long timeout
                                         );

    void waitForCorrelatingActivity(String domainName,
                                          String processTypeId,
                                          String corrKey,
                                          String pickKey,
                                          long timeout
                                          );
    long getEngineReceiveTimeout();
    int getEngineWaitFactor();
    BPELProcessInfo findBPELProcessInfo(String appRef, String bpelId);
    int getInstaceCountByProcessType(String appName, String processType);

    /**
     * Declared here in addition to the SPI's own cleanup and destroy methods.
     */
    void close();
}
