/*
 * Declares message lookup by key from a bundle chosen either by a Class or by a bundle name.
 * Overloads take no arguments, one to three arguments, or an Object array.
 */
package com.cyvonor.codegen.framework.model.util;

public interface ResourceBundleUtil {

    public String getMessage(Class c, String messageKey);
    
    public String getMessage(Class c, String messageKey, Object[] args);
    
    /**
     * Each Class-based overload has a bundle-name counterpart with the same argument shape.
     */
    public String getMessage(final String bundleName, final String messageKey, final Object[] args);
    
    public String getMessage(Class c, String messageKey, Object arg1);
    
    public String getMessage(Class c, String messageKey, Object arg1, Object arg2);
    
    public String getMessage(Class c, String messageKey, Object arg1, Object arg2, Object arg3);
    
    public String getMessage(final String bundleName, final String messageKey, final Object arg1);
    
    public String getMessage(final String bundleName, final String messageKey, final Object arg1, final Object arg2);
    
    public String getMessage(final String bundleName, final String messageKey, final Object arg1, final Object arg2, final Object arg3);
    
    public String getMessage(final String bundeName, final String messageKey);



}
