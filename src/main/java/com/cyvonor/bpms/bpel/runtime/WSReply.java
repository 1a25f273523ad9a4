/*
 * Response whose output is set as a message object.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface WSReply extends WSResponse {
    void setOutput(Object wsmObj);
}
