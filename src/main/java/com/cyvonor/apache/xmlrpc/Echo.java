package com.cyvonor.apache.xmlrpc;

import java.util.Vector;

/**
 * Simple XML-RPC handler class for performance testing.
 */
public class Echo implements XmlRpcHandler
{
    /**
     * Returns the parameter vector itself, so the caller gets back exactly what it sent.
     */
    public Object execute(String pMethod, Vector pParams) throws Exception
    {
        return pParams;
    }
}
