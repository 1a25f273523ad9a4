package com.cyvonor.codegen.framework.metadata;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDQueue extends MDMessagingNode {
}
