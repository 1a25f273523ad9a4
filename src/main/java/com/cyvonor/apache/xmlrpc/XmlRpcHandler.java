package com.cyvonor.apache.xmlrpc;

import java.util.Vector;

/**
 * Interface implemented by all XML-RPC handler classes.
 */
public interface XmlRpcHandler
{
    /**
     * The returned object is the call result; any exception thrown is a failed call.
     */
    public Object execute(String pMethod, Vector pParams) throws Exception;
}
