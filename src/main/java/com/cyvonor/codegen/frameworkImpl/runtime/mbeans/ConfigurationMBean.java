package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

/**
 * This interface represents the invocation of operations of the
 * configuration MBean.
 */
public interface ConfigurationMBean {
    
    /**
     * Transform the input string and return the value if it is retrievable.
     * If it cannot be transformed (eg not an ldap url), return the input string
     * 
     * @param somethingToCheck string to check for URI and transform if found
     * @return transformed object value or the input string
     */
    public String attemptTransform(String somethingToCheck) throws Exception;
}
