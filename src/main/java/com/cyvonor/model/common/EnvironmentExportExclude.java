/*
 * Declares no members, so it serves only as a type tag for implementors.
 */
package com.cyvonor.model.common;

public interface EnvironmentExportExclude{
}
