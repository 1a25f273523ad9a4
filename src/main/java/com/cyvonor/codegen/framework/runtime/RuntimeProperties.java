/*
 * Loads settings once from a properties resource on the class path and gives every caller the same
 * Properties object. The first getRuntimeProperties call builds the single instance, and its
 * constructor does the read. Later calls return the stored object, so changes to the file are not
 * seen and one caller's edits are visible to all.
 */
package com.cyvonor.codegen.framework.runtime;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.w3c.dom.Element;

public class RuntimeProperties {

    /**
     * Field props
     */
    private Properties props = new Properties();

    /**
     * Field mInstance
     */
    private static RuntimeProperties mInstance;

    /**
     * Field PROPERTIES_FILE_NAME
     */
    private static final String PROPERTIES_FILE_NAME =
        "runtimeproperties.properties";

    /**
     * Constructor RuntimeProperties
     */
    private RuntimeProperties() {

        // The resource is looked up through this class's own class loader.
        URL url = RuntimeProperties.class.getClassLoader().getResource(
            PROPERTIES_FILE_NAME);
        if (url == null) {
            // a missing file leaves the properties empty
            return;
        }

        Element rootConfigEl = null;
        InputStream stream = null;
        URLConnection conn = null;

        try {
            conn = url.openConnection();
            // Caching is turned off so the read gets the resource's current content.
            conn.setUseCaches(false);
            stream = conn.getInputStream();
            stream = new BufferedInputStream(stream);
            props.load(stream);
        } catch (IOException e) {
            // a read failure leaves the properties empty
        } finally {
            try {
                if (stream != null) {
                    // Closing runs whether or not loading succeeded; only a close failure escapes,
                    // as an unchecked exception.
                    stream.close();
                }
                if (conn != null) {
                    conn = null;
                }
            } catch (IOException e) {
                throw new RuntimeException(
                    "Can not load the runtime properties");
            }
        }

    }

    /**
     * Method getRuntimeProperties
     *
     * @return
     */
    public static Properties getRuntimeProperties() {
        if (mInstance == null) {
            mInstance = new RuntimeProperties();
        }
        // Returns the live object, not a copy.
        return mInstance.getProperties();
    }

    /**
     * Method getProperties
     *
     * @return
     */
    private Properties getProperties() {
        return props;
    }

}
