package com.cyvonor.otd.runtime;

/**
 * Marks an OTD that fronts an outside service (such as an EJB wrapper) rather than a message.
 */
public interface ServicesFacade {
}
