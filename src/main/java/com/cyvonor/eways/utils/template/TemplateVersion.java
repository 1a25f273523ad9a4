package com.cyvonor.eways.utils.template;

/**
 * The revision of a configuration template, as written in its header ("1", "1.2", ...). Revisions
 * compare number by number; a missing revision is older than any other.
 */
public class TemplateVersion {

    private final String revision;

    public TemplateVersion(String revision) {
        this.revision = revision == null ? "" : revision.trim();
    }

    public boolean olderThan(TemplateVersion other) {
        // An empty revision has no parts, so it compares as older than any non-empty one.
        String[] mine = revision.length() == 0 ? new String[0] : revision.split("\\.");
        String[] theirs = other.revision.length() == 0 ? new String[0] : other.revision.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            // A missing part counts as 0, so "1.2" is older than "1.10" (2 < 10). A part that is
            // not a number throws NumberFormatException.
            long a = i < mine.length ? Long.parseLong(mine[i]) : 0;
            long b = i < theirs.length ? Long.parseLong(theirs[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        // If all parts are equal, the shorter one is older: "1" is older than "1.0", and "" is
        // older than "0".
        return mine.length < theirs.length;
    }

    public String toString() {
        return revision;
    }
}
