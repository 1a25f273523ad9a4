package com.cyvonor.util;

/**
 * Creates OTD objects by class name.
 */
public class OtdObjectFactory {

    /**
     * A new instance of the named class, loaded through the given loader, or the thread's
     * context class loader when it is null.
     */
    public static Object createInstance(ClassLoader loader, String className) throws Exception {
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        // The class must declare a no-argument constructor. The true flag runs its static
        // initialisers on loading.
        return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }
}
