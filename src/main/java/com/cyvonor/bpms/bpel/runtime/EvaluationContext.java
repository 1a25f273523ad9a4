/*
 * Lets message code read variables, container data and container properties by name.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface EvaluationContext {

    Object getVariable(String name);

    Object getContainerData(String type, String scopeName, String childScopeName);

    Object getContainerProperty(String variableName, String propertyName);

}
