/*
 * Stand-in for the net.sf.hulp.measure timing library, which no package registry serves.
 */
package net.sf.hulp.measure;

/**
 * Would wrap an object so that calls through the interface are timed. Its callers cast the result
 * back to the implementation class, so the object itself is handed back.
 */
public class ItfMeasurement {

    public static Object getItfMeasurement(Object target, Class itf) {
        return target;
    }
}
