package com.cyvonor.repository.utilities;

/**
 * Argument checks shared by the repository's classes.
 */
public class MethodArgument {

    /** Characters that an RCS symbol (branch or tag name) may not hold. */
    private static final String RCS_SYMBOL_SPECIALS = "$,.:;@";

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isEmpty(String str) {
        // A string of only spaces or control characters counts as empty, because trim removes
        // every char up to a space.
        return str == null || str.trim().length() == 0;
    }

    public static void validateObjectArgument(Object obj) {
        validateObjectArgument(obj, "Argument must not be null");
    }

    public static void validateObjectArgument(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void validateStringArgument(String str) {
        if (isEmpty(str)) {
            throw new IllegalArgumentException("Argument must not be null or empty");
        }
    }

    /** A null or empty name passes; any other must be a valid RCS symbol. */
    public static void validateBranchName(String name) {
        validateSymbol("Branch", name);
    }

    /** A null or empty name passes; any other must be a valid RCS symbol. */
    public static void validateTagName(String name) {
        validateSymbol("Tag", name);
    }

    /**
     * An RCS symbol starts with a letter and holds no white space, control character or any of
     * $ , . : ; @.
     */
    private static void validateSymbol(String kind, String name) {
        // Null passes here, so a required name must also be checked with validateStringArgument.
        if (isEmpty(name)) {
            return;
        }
        // isLetter accepts any Unicode letter. Names starting with a digit or underscore are
        // rejected, so 1a fails.
        if (!Character.isLetter(name.charAt(0))) {
            throw new IllegalArgumentException(kind + " name must start with a letter: " + name);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Example: v1.2 fails on the dot. rel_1 and v1-2 pass.
            if (Character.isWhitespace(c) || Character.isISOControl(c)
                    || RCS_SYMBOL_SPECIALS.indexOf(c) >= 0) {
                throw new IllegalArgumentException(kind + " name holds an invalid character '" + c
                        + "': " + name);
            }
        }
    }
}
