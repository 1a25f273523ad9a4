package com.cyvonor.repository.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/**
 * Sets up the repository's logging and writes timing lines.
 */
public class LoggerUtil {

    /** Property naming the level of the "com.cyvonor.repository" loggers. */
    public static final String LOG_LEVEL = "Log_Level";

    /** Property naming the log file, relative to the base directory. */
    public static final String LOG_FILE = "Log_File";

    private static boolean sInitialized = false;

    /**
     * Applies the level and the log file that the properties name, once per JVM. Without them the
     * loggers keep java.util.logging's defaults.
     */
    public static synchronized void initLogSystem(String baseDirectory, Properties props) {
        // A null props returns without marking the system initialized, so a later call that has
        // properties still applies them.
        if (sInitialized || props == null) {
            return;
        }
        // The flag is set before parsing. A bad level name makes Level.parse throw
        // IllegalArgumentException, and no later call retries.
        sInitialized = true;
        java.util.logging.Logger root = java.util.logging.Logger.getLogger("com.cyvonor.repository");
        String level = props.getProperty(LOG_LEVEL);
        if (level != null && level.trim().length() > 0) {
            // Level.parse accepts names such as FINE as well as integer values such as 500.
            root.setLevel(java.util.logging.Level.parse(level.trim()));
        }
        String file = props.getProperty(LOG_FILE);
        if (file != null && file.trim().length() > 0) {
            try {
                File logFile = new File(baseDirectory, file.trim());
                logFile.getParentFile().mkdirs();
                // true opens the file in append mode, so earlier runs' lines are kept.
                FileHandler handler = new FileHandler(logFile.getAbsolutePath(), true);
                handler.setFormatter(new SimpleFormatter());
                root.addHandler(handler);
            } catch (IOException e) {
                root.warning("Cannot open log file " + file + ": " + e);
            }
        }
    }

    /** Logs at FINER how long the labelled step took. */
    public static void logTime(Logger logger, String label, long startTime, long endTime) {
        // The check keeps the message string from being built when FINER is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, label + " took " + (endTime - startTime) + " ms");
        }
    }
}
