package com.cyvonor.util.naming;

/**
 * Maps free-form names (projects, deployments, collaborations) to names that are safe in a given
 * target, such as file names or Java identifiers.
 */
public interface NameMap {

    /**
     * The name with every character the target does not allow replaced by '_'.
     */
    public String mapString(String name);

    /**
     * The name with each of the given characters replaced by '_'.
     */
    public String mapString(String name, String invalidChars);

    /**
     * The mapped name, at most maxLength characters long; a longer one is cut and ends with the
     * hash of the original name, so different names stay apart.
     */
    public String resolveName(String name, int maxLength);
}
