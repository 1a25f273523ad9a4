package com.cyvonor.configuration;

/**
 * A parameter of type boolean.
 */
public interface IMBoolean extends IParameter {
}
