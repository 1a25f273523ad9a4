/*
 * Declares a temporary element store keyed by string, filled through addTempElement and emptied
 * through clearTempMap.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.persistence.client.Persistable;

public interface TempPackagerSupport {

    String RCS_ID = "$$";

    /**
     * clear temp map
     */
    public void clearTempMap();

    public void addTempElement(String string, Persistable persistable);

}
