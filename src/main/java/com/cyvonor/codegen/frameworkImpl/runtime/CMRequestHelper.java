/*
 * Holds one request's routing details (operation, port type, destination and a cookie) together
 * with a single Reply object. The reply and fault factories both return that same Reply. Whoever
 * answers fills it in as output or as a fault, which wakes one thread waiting on it.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;

/**
 * This helper implements the {@link com.cyvonor.codegen.framework.runtime.CMRequest} interface.  
 *
 */
public abstract class CMRequestHelper implements CMRequest {
  private Object cookie;
  private Reply reply;
  private String operation;
  private String partner;
  private String portType;
  
  /**
   * Made once per request, so every createCMReply or createCMFault call yields this same object.
   */
  public CMRequestHelper() {
    reply = new Reply(this);
  }
  
  public void setCMOperation(String operation) {
    this.operation = operation;
  }
  
  public String getCMOperation() {
    return operation;
  }

  public void setCMPortType(String portType){
    this.portType = portType;
  }
  
  public String getCMPortType() {
    return portType;
  }

  public void setCMCookie(Object cookie) {
    this.cookie = cookie;
  }
  
  public Object getCMCookie() {
    return cookie;
  }
  
  public void setDestination(String partner) {
    this.partner = partner;
  }

  public String getDestination() {
    return partner;
  }

  public CMFault createCMFault() {
    return reply;
  }

  public CMReply createCMReply() {
    return reply;
  }

  public class Reply implements CMReply, CMFault {
    CMRequest request;
    Object output;
    String faultName;
    boolean isFault;

    public Reply(CMRequest request) {
      this.request = request;
    }

    public CMRequest getCMRequest() {
      return request;
    }

    /**
     * Notify needs the monitor held, hence the synchronized block. It wakes at most one thread
     * waiting on this Reply.
     */
    public void setFaultMessage(String faultName, Object value){
      this.output = value;
      this.isFault = true;
      this.faultName = faultName;
      synchronized(this){
        this.notify();
      }
    }

    /**
     * isFault is left unchanged, so a Reply already marked as a fault stays one after this call.
     */
    public void setOutputMessage(Object value){
      this.output = value;
      synchronized(this){
        this.notify();
      }
    }
  }
}
