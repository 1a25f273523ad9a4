package com.cyvonor.configuration;

/**
 * A parameter of type date.
 */
public interface IMDate extends IParameter {
}
