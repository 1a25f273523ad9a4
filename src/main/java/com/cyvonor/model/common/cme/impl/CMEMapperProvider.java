/*
 * Translates between the class names of connectivity-map implementations and short "CME/" aliases,
 * in both directions, through one shared mapper instance.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.repository.persistence.client.MarshalableFactory;

/**
 * Provides the class name mapper of the connectivity-map objects: an implementation class
 * com.cyvonor.model.common.cme.impl.XImpl or X51Impl has the alias "CME/X" or "CME/X51".
 */
public class CMEMapperProvider {

    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {

        static final String PREFIX = "com.cyvonor.model.common.cme.impl.";
        static final String SUFFIX = "Impl";
        static final String NAMESPACE = "CME/";

        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance() {
            return singleton;
        }

        /**
         * Strips the package prefix and the Impl suffix, so ProcessingNodeImpl in this package
         * becomes "CME/ProcessingNode"; a class outside the package, or one whose name does not
         * end in Impl, gives null.
         */
        public String getAlias(Class clazz) {
            if (null == clazz) {
                return null;
            }
            String name = clazz.getName();
            if (!name.startsWith(PREFIX) || !name.endsWith(SUFFIX)) {
                return null;
            }
            name = name.substring(PREFIX.length(), name.length() - SUFFIX.length());
            return NAMESPACE + name;
        }

        /**
         * Reverses getAlias: "CME/ProcessingNode" becomes the full ProcessingNodeImpl class name,
         * and any alias without the "CME/" namespace gives null.
         */
        public String getClassName(String alias) {
            if (null == alias || !alias.startsWith(NAMESPACE)) {
                return null;
            }
            return PREFIX + alias.substring(NAMESPACE.length()) + SUFFIX;
        }
    }
}
