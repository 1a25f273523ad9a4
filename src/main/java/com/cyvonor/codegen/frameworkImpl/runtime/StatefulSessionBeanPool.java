/*
 * Offers one shared pool, reached through getInstance, that keeps objects in a first-in, first-out
 * list per key. Every pool method is synchronized on that one instance. returnObject appends,
 * getObject takes the oldest entry or gives null when a key has none, and removeObject drops a
 * given object.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import com.cyvonor.codegen.framework.runtime.ResourcePool;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple singleton pool holding references in a list per key.
 */
public class StatefulSessionBeanPool implements ResourcePool {
    private static StatefulSessionBeanPool mInstance;
	private static final Logger logger = Logger.getLogger(StatefulSessionBeanPool.class.getName());;
    /**
     * Fixed when the class loads, so later log-level changes do not affect these debug messages.
     */
    private static boolean debug = logger.isDebugEnabled();
    private HashMap pool = new HashMap();
    
    private StatefulSessionBeanPool()
    {
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards; the private
     * constructor leaves this as the only way to get it.
     */
    public static ResourcePool getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new StatefulSessionBeanPool();
        }
        return mInstance;
    }
    
    public synchronized  Object getObject(Object key) {
        Object returnObj = null;
        ArrayList list = (ArrayList) pool.get(key);
        // An unseen key gets an empty list registered and yields null, the same result as a key
        // whose list is empty.
        if( null == list )
        {
            list = new ArrayList();
            pool.put(key, list);
        }
        else if (list.size() > 0)
        {
            if(debug)
                logger.debug("Get Object from StatefulSessionBeanPool:" + key);
            
            returnObj = list.get(0);
            list.remove(0);
        }
        return returnObj;
    }
    
    public synchronized  void removeObject(Object key, Object obj){
        
        Object returnObj = null;
        ArrayList list = (ArrayList) pool.get(key);
        if (list != null && list.size() > 0)
        {
            // Removes only the first element equal to obj, and does nothing if none matches.
            list.remove(obj);
            if(debug)
                logger.debug("Remove Object from StatefulSessionBeanPool:" + key);
        }
    }
    
    public synchronized void returnObject(Object key, Object object)
    {
    	
            ArrayList list = (ArrayList) pool.get(key);
            if( null == list )
            {
                list = new ArrayList();
                pool.put(key, list);
            }
            list.add(object);
        
            if(debug)
                logger.debug("Returned Object to StatefulSessionBeanPool:" + key);
           
    }

    /**
     * Hands out the internal map itself, not a copy.
     */
    public synchronized Object getPool() {
        return pool;
    }
}
