/*
 * Supplies Connection handles, reporting failure as a ResourceException.
 */
package com.cyvonor.bpms.bpel.runtime;

import javax.resource.ResourceException;

public interface ConnectionFactory {
    Connection getConnection() throws ResourceException;
}
