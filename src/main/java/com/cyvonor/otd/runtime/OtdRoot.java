package com.cyvonor.otd.runtime;

/**
 * Marks the root class of an OTD (object type definition): the objects that a collaboration's
 * handler may create for a supported message type.
 */
public interface OtdRoot {
}
