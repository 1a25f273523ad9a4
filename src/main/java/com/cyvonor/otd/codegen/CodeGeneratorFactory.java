package com.cyvonor.otd.codegen;

/**
 * Creates an OTD code generator by its class name through the given class loader.
 */
public class CodeGeneratorFactory {

    public static BaseGenerator createCodeGenerator(String className, ClassLoader classLoader) throws OtdCodeGenException {
        try {
            // The class is initialized; a null loader falls back to this factory's own loader.
            Class c = Class.forName(className, true, classLoader == null ? CodeGeneratorFactory.class.getClassLoader() : classLoader);
            // Any failure, including a class that is not a BaseGenerator, is wrapped in
            // OtdCodeGenException.
            return (BaseGenerator) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new OtdCodeGenException("CodeGeneratorFactory", "Cannot create code generator " + className, e);
        }
    }
}
