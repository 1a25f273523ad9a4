package com.cyvonor.weblogic.builder.utils;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A subclass of URLClassLoader that will make addURL accessible.
 *
 */
public class DynamicClassLoader extends URLClassLoader 
{
  /**
   * Constructor for DynamicClassLoader.
   * @param pURLs
   */
  public DynamicClassLoader (URL[] pURLs) 
  {
    super(pURLs);
  }
  
  /**
   * Method addURL.
   * @see java.net.URLClassLoader#addURL(URL)
   * @param pURL
   */
  public void addURL (URL pURL) 
  {
  	// Made public so archives can be added after construction; URLs are searched in the order they
  	// were added.
  	super.addURL(pURL);
  }
}
