/*
 * Declares one query reporting whether an implementor has a default partner.
 */
package com.cyvonor.model.common;

public interface CMPartner{
  boolean hasDefaultPartner();
}
