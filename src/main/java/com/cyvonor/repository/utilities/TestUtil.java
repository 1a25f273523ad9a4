/*
 * Hands out one shared TestUtil, created on first request, but only while the unit.test.enabled
 * system property is set.
 */
package com.cyvonor.repository.utilities;

/**
 * This is for UNIT testing of JavaCAPS
 *
 */
public class TestUtil {

    public final static String UNIT_TEST_ENABLED = "unit.test.enabled";
    private static TestUtil anInstance = null;

    /**
     * Only whether the property exists matters, not its value.
     */
    private static boolean isTestEnabled() {
        return (System.getProperty(UNIT_TEST_ENABLED) != null);
    }

    public static TestUtil getInstance() {
        if (isTestEnabled()) {
            if (anInstance == null) {
                anInstance = new TestUtil();
            }

            return anInstance;
        } else {
            return null;
        }
    }

}
