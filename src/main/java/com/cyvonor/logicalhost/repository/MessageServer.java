package com.cyvonor.logicalhost.repository;

/**
 * The message server of a logical host.
 */
public interface MessageServer extends LogicalHostElement {
}
