package com.cyvonor.bpms.bpel.model;

/**
 * See Copy
 */
public interface Add extends Copy {
}
