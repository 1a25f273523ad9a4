/*
 * Checks MethodArgument's validators. Sample branch and tag names pass and each listed bad name
 * throws IllegalArgumentException from both validators, while a blank string or a null object is
 * refused.
 */
package com.cyvonor.repository.utilities;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MethodArgumentTest {

    @Test
    void branchAndTagNamesMustBeRcsSymbols() {
        assertDoesNotThrow(() -> MethodArgument.validateBranchName("Release_5-1"));
        assertDoesNotThrow(() -> MethodArgument.validateTagName("build42"));
        // An empty branch name passes, whereas a blank string given to validateStringArgument is
        // refused.
        assertDoesNotThrow(() -> MethodArgument.validateBranchName(""));
        // Each bad name breaks one rule: a leading digit, a space, a dot, or one of the characters
        // : $ @ ; and ,. The name doubles as the assertion message.
        for (String bad : new String[] {"1branch", "my branch", "v1.0", "a:b", "a$b", "a@b", "a;b", "a,b"}) {
            assertThrows(IllegalArgumentException.class, () -> MethodArgument.validateBranchName(bad), bad);
            assertThrows(IllegalArgumentException.class, () -> MethodArgument.validateTagName(bad), bad);
        }
    }

    @Test
    void emptyOrNullArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> MethodArgument.validateStringArgument(" "));
        assertThrows(IllegalArgumentException.class, () -> MethodArgument.validateObjectArgument(null, "x"));
    }
}
