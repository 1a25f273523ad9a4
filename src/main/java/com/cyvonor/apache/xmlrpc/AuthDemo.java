/*
 * Checks only the user name: refused callers get an XmlRpcException with code 5, and all others
 * get a greeting string.
 */
package com.cyvonor.apache.xmlrpc;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

public class AuthDemo implements AuthenticatedXmlRpcHandler
{
  public Object execute(String method, Vector params, String username, String password)
    throws Exception
  {

     
    // Null is tested first, so startsWith is never called on null.
    if (username == null || username.startsWith("bad"))
    {
      throw new XmlRpcException(5, "Sorry, you're not allowed in here!");
    }
    else
    {
      return "Hello " + username;
    }
  }

}
