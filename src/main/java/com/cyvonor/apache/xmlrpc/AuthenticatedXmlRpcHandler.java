/*
 * Handler contract that receives the caller's user name and password along with the method name
 * and parameters.
 */
package com.cyvonor.apache.xmlrpc;

import java.util.Vector;

public interface AuthenticatedXmlRpcHandler
{
  public Object execute(String method, Vector params, String username, String password)
    throws Exception;

}
