package com.cyvonor.repository.utilities;

/**
 * The repository's log levels. Each one hands on to the java.util.logging level of the same name.
 */
public class Level {

    /**
     * Only these five levels exist, because the constructor is private, so levels can be compared
     * with ==.
     */
    public static final Level ALL = new Level(java.util.logging.Level.ALL);
    public static final Level FINER = new Level(java.util.logging.Level.FINER);
    public static final Level INFO = new Level(java.util.logging.Level.INFO);
    public static final Level WARNING = new Level(java.util.logging.Level.WARNING);
    public static final Level SEVERE = new Level(java.util.logging.Level.SEVERE);

    private final java.util.logging.Level mLevel;

    private Level(java.util.logging.Level level) {
        mLevel = level;
    }

    java.util.logging.Level toJavaLevel() {
        return mLevel;
    }

    public String toString() {
        return mLevel.getName();
    }
}
