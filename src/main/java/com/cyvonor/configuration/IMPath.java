package com.cyvonor.configuration;

/**
 * A parameter of type path.
 */
public interface IMPath extends IParameter {
}
