package com.cyvonor.util.naming;

/**
 * Creates NameMaps. Kind RESTRICTED (3) allows only ASCII letters, digits and '_' and no leading
 * digit, so its names are both Java identifiers and portable file names; any other kind, such as
 * PLAIN (1), replaces only the characters a caller names.
 */
public class NameMapFactory {

    /**
     * Any kind other than RESTRICTED, this one included, gives a map whose mapString(String)
     * returns the name unchanged.
     */
    public static final int PLAIN = 1;

    public static final int RESTRICTED = 3;

    public static NameMap createInstance(int kind) {
        return new CharNameMap(kind == RESTRICTED);
    }

    private static class CharNameMap implements NameMap {

        private boolean restricted;

        CharNameMap(boolean restricted) {
            this.restricted = restricted;
        }

        public String mapString(String name) {
            if (!restricted) {
                return name;
            }
            // The extra slot leaves room for the '_' that may be put in front below.
            StringBuffer sb = new StringBuffer(name.length() + 1);
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'
                    || (c >= '0' && c <= '9');
                sb.append(ok ? c : '_');
            }
            // An empty name becomes "_" and "2go" becomes "_2go", since an identifier may be
            // neither empty nor start with a digit.
            if (sb.length() == 0 || Character.isDigit(sb.charAt(0))) {
                sb.insert(0, '_');
            }
            return sb.toString();
        }

        public String mapString(String name, String invalidChars) {
            StringBuffer sb = new StringBuffer(name.length());
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                sb.append(invalidChars.indexOf(c) == -1 ? c : '_');
            }
            return sb.toString();
        }

        public String resolveName(String name, int maxLength) {
            String mapped = mapString(name);
            if (mapped.length() <= maxLength) {
                return mapped;
            }
            // The suffix hashes the original name, so names that map alike usually still end
            // differently. maxLength must be at least the hash length (up to 8 hex digits) or
            // substring throws; maxLength 20 with an 8-digit hash keeps 12 characters.
            String hash = Integer.toHexString(name.hashCode());
            return mapped.substring(0, maxLength - hash.length()) + hash;
        }
    }
}
