/*
 * Declares per-principle access rules: read and write flags, permissions granted per redirect,
 * listing and removal of principles, a full reset, and one encoded string form of the whole rule
 * set.
 */
package com.cyvonor.repository.persistence.client;

import java.util.Collection;
import java.util.Map;

public interface ACLHelper {
    static final String RCS_ID = "$Id: ACLHelper.java,v 1.2 2003/07/25 18:42:57 jdoe Exp $";

    boolean isReadable(String principle);

    boolean isWritable(String principle);

    void setReadable(String principle, boolean isReadable);

    void setWritable(String principle, boolean isWritable);

    /**
     * Pairs with setPermission: both take a principle and a redirect as the key.
     */
    boolean isAuthorized(String principle, String redirect);

    void setPermission(String principle, String redirect, boolean granted);

    Collection getPrinciples();

    void removePrinciple(String principle);

    void reset();

    Map getPermissions(String principle);

    String getEncodedString();
}
