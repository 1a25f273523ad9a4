/*
 * Declares a factory that supplies an Alerter for a given MBeanServer and ObjectName.
 */
package com.cyvonor.codegen.alerter;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public interface AlerterFactory {

	public Alerter getAlerter(MBeanServer mserver, ObjectName name);
}
