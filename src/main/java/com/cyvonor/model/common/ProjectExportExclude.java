/*
 * Declares no members; implementors such as Environment carry it only as a type tag.
 */
package com.cyvonor.model.common;

public interface ProjectExportExclude{
}
