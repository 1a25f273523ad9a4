package com.cyvonor.configuration;

/**
 * A parameter of type object.
 */
public interface IMObject extends IParameter {
}
