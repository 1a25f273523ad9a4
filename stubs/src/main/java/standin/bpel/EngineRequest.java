/*
 * Stand-in for the BPEL engine's request to a partner service (a host: the engine is not part of
 * this tree). The engine hands a partner's handler a CMRequest for an invoke activity: the
 * operation and the root of the input message. The handler answers through the request's reply
 * or fault, which the engine then reads: the output message, or the fault's name and value.
 */
package standin.bpel;

import com.cyvonor.bpms.bpel.runtime.WSMessage;
import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;

public class EngineRequest implements CMRequest, CMReply, CMFault {

    private String operation;
    private String portType;
    private String destination;
    private Object cookie;
    private final Object input;

    private Object output;
    private String faultName;
    private Object faultValue;

    /** A request for the operation, carrying the input message's root (the message bean). */
    public EngineRequest(String operation, WSMessage input) {
        this.operation = operation;
        this.input = input.getRoot();
    }

    public void setCMOperation(String operation) { this.operation = operation; }
    public String getCMOperation() { return operation; }
    public void setCMPortType(String portType) { this.portType = portType; }
    public String getCMPortType() { return portType; }
    public void setCMCookie(Object cookie) { this.cookie = cookie; }
    public Object getCMCookie() { return cookie; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getDestination() { return destination; }
    public Object getInputMessage() { return input; }
    public CMFault createCMFault() { return this; }
    public CMReply createCMReply() { return this; }
    public CMRequest getCMRequest() { return this; }

    public void setOutputMessage(Object message) {
        output = message;
    }

    /** The latest fault set replaces any reply and earlier fault. */
    public void setFaultMessage(String name, Object value) {
        output = null;
        faultName = name;
        faultValue = value;
    }

    /** The reply's output message (a WSMessage), or null when the partner answered with a fault. */
    public WSMessage getOutputMessage() {
        return (WSMessage) output;
    }

    public String getFaultName() {
        return faultName;
    }

    public Object getFaultValue() {
        return faultValue;
    }
}
