/*
 * Startup service that supplies a JMX ObjectName and locates the MBeanServer. Both calls declare
 * MBeanLoaderException.
 */
package com.cyvonor.codegen.framework.model;

public interface MBeanLoader extends StartUpService {

   static final String MetaDataMBeanName = "MetaDataManager";

   public javax.management.ObjectName getObjectName() throws com.cyvonor.codegen.framework.model.MBeanLoaderException;
   public javax.management.MBeanServer findMBeanServer() throws MBeanLoaderException;
}
