package com.cyvonor.editor.javamodel.util;

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.MethodParameter;
import org.apache.bcel.classfile.MethodParameters;
import org.apache.bcel.generic.Type;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the class files of a jar with BCEL into one line of text per class:
 * <pre>className;method name(type,type) name,name;method ...</pre>
 * Parameter names come from the MethodParameters attribute (javac -parameters) or else from the
 * local variable table (javac -g); a method whose names the class file does not hold has an
 * empty name list.
 */
public class BCELUtil {
    public static final String METHOD_KEY = "method";
    private static final String RECORD_SEPARATOR = ";";

    /**
     * Returns one introspection line per class file of the jar, in entry order.
     */
    public static String[] introspect(JarFile jarFile) throws IOException {
        List lines = new ArrayList();
        for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
            JarEntry entry = (JarEntry) e.nextElement();
            if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                continue;
            }
            InputStream in = jarFile.getInputStream(entry);
            try {
                lines.add(introspect(new ClassParser(in, entry.getName()).parse()));
            } finally {
                in.close();
            }
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private static String introspect(JavaClass javaClass) {
        StringBuilder line = new StringBuilder(javaClass.getClassName());
        Method[] methods = javaClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Type[] types = methods[i].getArgumentTypes();
            String[] names = parameterNames(javaClass, methods[i], types);
            line.append(RECORD_SEPARATOR).append(METHOD_KEY).append(' ').append(methods[i].getName()).append('(');
            for (int j = 0; j < types.length; j++) {
                line.append(j > 0 ? "," : "").append(types[j].toString());
            }
            line.append(") ");
            for (int j = 0; names != null && j < names.length; j++) {
                line.append(j > 0 ? "," : "").append(names[j]);
            }
        }
        return line.toString();
    }

    private static String[] parameterNames(JavaClass javaClass, Method method, Type[] types) {
        String[] names = new String[types.length];
        Attribute[] attributes = method.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] instanceof MethodParameters) {
                MethodParameter[] params = ((MethodParameters) attributes[i]).getParameters();
                for (int j = 0; j < names.length && j < params.length; j++) {
                    names[j] = params[j].getParameterName(javaClass.getConstantPool());
                }
                return complete(names);
            }
        }
        LocalVariableTable table = method.getLocalVariableTable();
        if (table == null) {
            return null;
        }
        int slot = method.isStatic() ? 0 : 1;
        for (int j = 0; j < types.length; j++) {
            LocalVariable variable = table.getLocalVariable(slot, 0);
            names[j] = variable == null ? null : variable.getName();
            slot += types[j].getSize();
        }
        return complete(names);
    }

    private static String[] complete(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null || names[i].length() == 0) {
                return null;
            }
        }
        return names;
    }

    /**
     * Returns the class name of each introspection line.
     */
    public static String[] getClassNames(String[] introspected) {
        String[] names = new String[introspected.length];
        for (int i = 0; i < introspected.length; i++) {
            int end = introspected[i].indexOf(RECORD_SEPARATOR);
            names[i] = end < 0 ? introspected[i] : introspected[i].substring(0, end);
        }
        return names;
    }

    /**
     * Returns the parameter names of the method with the given name and argument types (full type
     * names, such as "java.lang.String" or "double") in one introspection line; an empty array when
     * there is no such method or the class file holds no names for it.
     */
    public static String[] findMethodParameterNames(String classBody, String methodName, String[] argTypes) {
        StringBuilder signature = new StringBuilder(methodName).append('(');
        for (int i = 0; argTypes != null && i < argTypes.length; i++) {
            signature.append(i > 0 ? "," : "").append(argTypes[i]);
        }
        String wanted = METHOD_KEY + " " + signature.append(") ");
        String[] records = classBody.split(RECORD_SEPARATOR);
        for (int i = 1; i < records.length; i++) {
            if (records[i].startsWith(wanted)) {
                String names = records[i].substring(wanted.length());
                return names.length() == 0 ? new String[0] : names.split(",");
            }
        }
        return new String[0];
    }
}
