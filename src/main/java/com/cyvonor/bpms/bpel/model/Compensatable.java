/*
 * Anything that owns a compensation handler and is identified by a name.
 */
package com.cyvonor.bpms.bpel.model;

public interface Compensatable {
    CompensationHandler getCompensationHandler();
    void setCompensationHandler(CompensationHandler handler);
    String getName();
}
