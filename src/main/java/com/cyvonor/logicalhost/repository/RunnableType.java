package com.cyvonor.logicalhost.repository;

/**
 * A logical-host element that runs deployed code, such as an integration server.
 */
public interface RunnableType {
}
