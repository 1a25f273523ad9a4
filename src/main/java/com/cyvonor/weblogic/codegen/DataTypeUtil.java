/*
 * Looks up the wrapper class simple name for a Java primitive type name, using a static map filled
 * once when the class loads. isPrimitiveType tests whether the name is a key, and
 * getObjectTypeName returns its mapped name: for example, "int" gives "Integer". Any name not in
 * the map, such as "void" or "Integer", gives null.
 */
package com.cyvonor.weblogic.codegen;

import java.util.HashMap;

public class DataTypeUtil {

    private static HashMap primitiveToObjectTypeMap = new HashMap();

    static {
        // Initialize the map of primitive type names to its object counterpart name.
        primitiveToObjectTypeMap.put("boolean","Boolean");
        primitiveToObjectTypeMap.put("byte","Integer");
        primitiveToObjectTypeMap.put("double","Double");
        primitiveToObjectTypeMap.put("float","Float");
        primitiveToObjectTypeMap.put("int","Integer");
        primitiveToObjectTypeMap.put("long","Long");
        primitiveToObjectTypeMap.put("short","Integer");
        primitiveToObjectTypeMap.put("char","Character");
    }

    public static boolean isPrimitiveType(String primitiveJavaType) {
        return primitiveToObjectTypeMap.containsKey(primitiveJavaType);
    }

    public static String getObjectTypeName(String primitiveJavaType) {
        return (String) primitiveToObjectTypeMap.get(primitiveJavaType);
    }
}
