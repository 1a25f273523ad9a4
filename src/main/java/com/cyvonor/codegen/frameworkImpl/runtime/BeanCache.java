/*
 * Keeps reusable objects in a first-in, first-out list per key, and every method is synchronized
 * on the cache. For example, after returnObject(k, a) and returnObject(k, b), three getObject(k)
 * calls give a, then b, then null.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import com.cyvonor.codegen.framework.runtime.ResourcePool;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache of pooled bean instances, kept in a list per key.
 */
public class BeanCache implements ResourcePool
{

    private static final Logger logger = Logger.getLogger(BeanCache.class.getName());;
    /**
     * Read once when the class loads, so later log-level changes do not turn these debug messages
     * on or off.
     */
    private static boolean debug = logger.isDebugEnabled();
    private HashMap pool = new HashMap();

    public synchronized Object getObject(Object key)
    {
        Object returnObj = null;

        ArrayList list = (ArrayList) pool.get(key);

        // The first request for an unknown key registers an empty list for it and returns null, as
        // an empty list also does.
        if (null == list)
        {
            list = new ArrayList();
            pool.put(key, list);
        }
        else if (list.size() > 0)
        {

            if (debug)
                logger.debug("Get Object from BeanCache:" + key);

            returnObj = list.get(0);
            list.remove(0);
        }

        return returnObj;
    }

    public synchronized void removeObject(Object key, Object obj)
    {

        Object returnObj = null;
        ArrayList list = (ArrayList) pool.get(key);

        if (list != null && list.size() > 0)
        {
            // ArrayList.remove(Object) drops only the first element equal to obj; nothing changes
            // if none matches.
            list.remove(obj);
            if (debug)
                logger.debug("Remove Object from BeanCache:" + key);
        }

    }

    public synchronized void returnObject(Object key, Object object)
    {

        ArrayList list = (ArrayList) pool.get(key);
        if (null == list)
        {
            list = new ArrayList();
            pool.put(key, list);
        }
        list.add(object);

        if (debug)
            logger.debug("Returned Object to BeanCache:" + key);

    }

    /**
     * Returns the internal map itself, so changes made through it alter the cache directly.
     */
    public synchronized Object getPool()
    {
        return pool;
    }
}
