package com.cyvonor.otd.forest.provider;

import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.repository.Repository;

/**
 * Entry to the OTD framework: the OTD context of a repository.
 */
public class OtdCommonModule {

    /**
     * Each call builds a new context; nothing is cached between calls.
     */
    public static OtdContext getOtdContext(Repository repository, ClassLoader classLoader) {
        return new OtdContext(repository, classLoader);
    }
}
