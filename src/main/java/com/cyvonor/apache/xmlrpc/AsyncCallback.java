package com.cyvonor.apache.xmlrpc;

import java.net.URL;

/**
 * Callback interface for results of asynchronous requests.
 */
public interface AsyncCallback
{
    /**
     *  Called when an asynchronous XML-RPC request completes successfully.
     *  @param  result  The result, i.e. the function return value.
     */
    public void handleResult(Object result, URL url, String method);
    /**
     *  Called, if a protocol error or an exception occured.
     *  @param  pException  The error or exception, which has occured.
     */
    public void handleError(Exception pException, URL pURL, String pMethod);
}
