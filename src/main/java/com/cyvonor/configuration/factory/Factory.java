package com.cyvonor.configuration.factory;

/**
 * The configuration factory that callers use: the default implementation.
 */
public class Factory extends DefaultConfigurationFactory {
}
