package com.cyvonor.codegen.framework.runtime;

/**
 * Interface ResourcePool
 *
 */
public interface ResourcePool {

    /**
     * Method getObject
     *
     * @param connection
     *
     * @return
     */
    public Object getObject(Object connection);

    /**
     * Method returnObject
     *
     * @param connection
     * @param object
     */
    public void returnObject(Object connection, Object object);

    /**
     * Returns the pool object behind this interface. Its type is up to the implementation.
     */
    public Object getPool();

}
