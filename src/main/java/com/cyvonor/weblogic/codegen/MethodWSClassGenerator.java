package com.cyvonor.weblogic.codegen;

import com.cyvonor.connector.appconn.ejbapplication.ExceptionUtil;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.otd.codegen.CodeGeneratorUtil;
import com.cyvonor.weblogic.builder.model.EJBObject;
import com.cyvonor.weblogic.builder.model.MethodDescriptor;
import com.cyvonor.weblogic.builder.model.ParameterDescriptor;
import com.cyvonor.weblogic.builder.model.TypeDescriptor;
import com.cyvonor.weblogic.builder.utils.StringUtil;
import com.cyvonor.weblogic.builder.wsdl.WSDLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every generator method is static, so the class is used only through generate; all shared state
 * sits in mWorkingDir and the static maps below.
 */
public class MethodWSClassGenerator {

    /**
     * Static logger used by the static generator methods, both for errors met while generating and
     * for the debug traces written by the reflection helpers.
     */
    private static Logger mLogger = 
        LogFactory.getLogger("STC.eWay.Weblogic." + MethodWSClassGenerator.class.getName());
    /**
     * Suffix of each generated request class name: a method named placeOrder yields
     * placeOrderWLServiceMethodRequest, and its holder class adds Type to that name.
     */
    public final static String METHOD_REQUEST_TAG = "WLServiceMethodRequest";
    /**
     * Suffix of each generated response class name, built the same way as the request name, so
     * placeOrder yields placeOrderWLServiceMethodResponse and
     * placeOrderWLServiceMethodResponseType.
     */
    public final static String METHOD_RESPONSE_TAG = "WLServiceMethodResponse";
    /**
     * Prefix tested case-insensitively by isCreateMethod; any method name that starts with create,
     * in any case, is treated as a create method and not as a business method.
     */
    public final static String METHOD_CREATE_TAG = "create";
    /**
     * Prefix tested by isFindMethod; because it is a prefix match, findByPrimaryKey and findAll
     * both count as find methods.
     */
    public final static String METHOD_FIND_TAG = "find";
    /**
     * Prefix tested by isFindByPrimaryKeyMethod. Together with the create test it decides that
     * addMethodWSReturnValue types the return value as the remote interface, while other find
     * methods keep their declared return type.
     */
    public final static String METHOD_FINDBYPRIMARYKEY_TAG = "findByPrimaryKey";
    /**
     * Bean name of the implicit remote-interface member on business-method requests, which gives
     * _RemoteInterface, setRemoteInterface and RemoteInterface_isSet in the generated code.
     */
    public final static String METHOD_REMOTE_INTERFACE = "RemoteInterface";
    /**
     * Bean name of the return value in response type classes, which gives the field _ReturnValue
     * and the accessors getReturnValue and setReturnValue.
     */
    public final static String METHOD_RETURN_VALUE_NAME = "ReturnValue";
    /**
     * Placed between a complex type's simple name and the request or response suffix, so a type
     * Address gives AddressConstructorWLServiceMethodRequest.
     */
    public final static String METHOD_CONSTRUCTOR = "Constructor";
    
    /**
     * Output directory for every generated file. generate sets it before any writer runs, and
     * every private add method assumes it is already assigned. Because it is static, it is shared
     * by all callers of this class.
     */
    private static File mWorkingDir; 
    
    //
    // Data structures for handling complex types
    // String, byte[] and primitive datatypes
    public static HashMap javaToWsdlType0Map = new HashMap();
    
    // Java wrapper objects for primitive types
    public static HashMap javaToWsdlType1Map = new HashMap();

    // Datatypes that need special handling
    public static HashMap javaToWsdlType2Map = new HashMap();

    // User-defined complex types
    public static HashMap userComplexTypeMap = new HashMap();

    // java type to java object map
    public static HashMap javaTypeNameMap = new HashMap();
    /**
     * Maps the same descriptor letters as javaTypeNameMap to the simple names of the wrapper
     * classes. getClassOfArray uses it so that generated code can box primitive array elements,
     * for example new Integer(responses[i]); the names are unqualified and resolve through
     * java.lang in the generated source.
     */
    public static HashMap javaClassNameMap = new HashMap();

    // java type to java default value map
    public static HashMap javaTypeDefaultValueMap = new HashMap();

    /**
     * Instance logger. The generator's own methods are static, so they log through mLogger
     * instead.
     */
    private Logger logger = LogFactory.getLogger("STC.eWay.Weblogic." + getClass().getName());

    static {

        // Plain types map to themselves. A property of such a type is exposed with its own type
        // and copied without conversion, and getWsdlType checks this map first.
        javaToWsdlType0Map.put("byte[]", "byte[]");
        javaToWsdlType0Map.put("boolean", "boolean");
        javaToWsdlType0Map.put("byte", "byte");
        javaToWsdlType0Map.put("double", "double");
        javaToWsdlType0Map.put("float", "float");
        javaToWsdlType0Map.put("byte[]", "byte[]");
        javaToWsdlType0Map.put("int", "int");
        javaToWsdlType0Map.put("long", "long");
        javaToWsdlType0Map.put("javax.xml.namespace.QName", 
                               "javax.xml.namespace.QName");
        javaToWsdlType0Map.put("short", "short");
        javaToWsdlType0Map.put("java.lang.String", "java.lang.String");

        // Each wrapper class maps to its primitive name, and that name is used twice: as the
        // exposed type of the generated accessor and as the prefix of the unboxing call. So
        // java.lang.Integer becomes int, and its getter returns _x.intValue().
        javaToWsdlType1Map.put("java.lang.Boolean", "boolean");
        javaToWsdlType1Map.put("java.lang.Character", "char");
        javaToWsdlType1Map.put("java.lang.Byte", "byte");
        javaToWsdlType1Map.put("java.lang.Short", "short");
        javaToWsdlType1Map.put("java.lang.Integer", "int");
        javaToWsdlType1Map.put("java.lang.Long", "long");
        javaToWsdlType1Map.put("java.lang.Float", "float");
        javaToWsdlType1Map.put("java.lang.Double", "double");

        // Each special type maps to the type exposed in its place. Date, time and timestamp values
        // travel as strings in yyyy-mm-ddThh:mm:ss form, BigDecimal travels as double and
        // BigInteger as long. The numeric values also name the unboxing call, so BigDecimal is
        // read back with doubleValue().
        javaToWsdlType2Map.put("java.util.Calendar", "java.lang.String");
        javaToWsdlType2Map.put("java.math.BigDecimal", "double");
        javaToWsdlType2Map.put("java.math.BigInteger", "long");
        javaToWsdlType2Map.put("java.sql.Time", "java.lang.String");
        javaToWsdlType2Map.put("java.sql.Timestamp", "java.lang.String");
        javaToWsdlType2Map.put("java.sql.Date", "java.lang.String");
        javaToWsdlType2Map.put("java.sql.Blob", "byte[]");
        javaToWsdlType2Map.put("java.sql.Clob", "java.lang.String");

        // JVM descriptor letters for primitives, as found after the last [ of an array class name
        // such as [J. getTypeOfArray and getArrayType turn them into primitive names, so [J gives
        // long.
        javaTypeNameMap.put("Z", "boolean");
        javaTypeNameMap.put("B", "byte");
        javaTypeNameMap.put("D", "double");
        javaTypeNameMap.put("F", "float");
        javaTypeNameMap.put("S", "short");
        javaTypeNameMap.put("I", "int");
        javaTypeNameMap.put("J", "long");

        javaClassNameMap.put("Z", "Boolean");
        javaClassNameMap.put("B", "Byte");
        javaClassNameMap.put("D", "Double");
        javaClassNameMap.put("F", "Float");
        javaClassNameMap.put("S", "Short");
        javaClassNameMap.put("I", "Integer");
        javaClassNameMap.put("J", "Long");

        // Source literals that generated indexed array getters return when the index is the append
        // position. Primitive entries are written as code, so int gives return 0. Object entries
        // are placed inside quotes as a constructor argument, so java.lang.Integer gives new
        // java.lang.Integer("0") and java.lang.String gives a one-space string.
        javaTypeDefaultValueMap.put("boolean", "true");
        javaTypeDefaultValueMap.put("byte", "' '");
        javaTypeDefaultValueMap.put("double", "0.0");
        javaTypeDefaultValueMap.put("float", "0.0f");
        javaTypeDefaultValueMap.put("short", "0");
        javaTypeDefaultValueMap.put("int", "0");
        javaTypeDefaultValueMap.put("long", "0");
        javaTypeDefaultValueMap.put("java.lang.String", " ");
        javaTypeDefaultValueMap.put("java.lang.Boolean", "true");
        javaTypeDefaultValueMap.put("java.lang.Byte", "' '");
        javaTypeDefaultValueMap.put("java.lang.Double", "0.0");
        javaTypeDefaultValueMap.put("java.lang.Float", "0.0");
        javaTypeDefaultValueMap.put("java.lang.Short", "0");
        javaTypeDefaultValueMap.put("java.lang.Integer", "0");
        javaTypeDefaultValueMap.put("java.lang.Long", "0");
        javaTypeDefaultValueMap.put("java.math.BigInteger", "0");
        javaTypeDefaultValueMap.put("java.math.BigDecimal", "0.0");
    }

    /*
     * This method generates implicit wrapper classes for each EJB method
     * exposed in the remote interface.
     * The names of the wrapper classes is of the foll:
     * 
     *                methodName + "WLServiceMethodRequest"         
     */
    private static void addMethodWSRequestClass(MethodDescriptor methodDesc,
                                                String packageName, 
                                                String otdName, 
                                                String remoteInterfaceFullName,
						ClassLoader codegenClsLoader) throws Exception {
        // Writes <method>WLServiceMethodRequest.java. The steps run on one builder in a fixed
        // order. The common part opens the class block and declares the shared fields; then come
        // the remote-interface member for business methods and the parameter members; the
        // persistence step comes last, because it also closes the class and finishes the file. The
        // matching Type holder is written afterwards as a separate file.
        String methodName = methodDesc.getJavaName();
        String className = methodName + METHOD_REQUEST_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);
        
        addMethodWSRequestClassCommon(packageName, otdName, className, 
                                      model, codegenClsLoader);
        
        /*
         * Add implicit field _RemoteInterface, which is not part of method signature
         */
        if (isBusinessMethod(methodName))
            addMethodWSRemoteInterface(remoteInterfaceFullName, model, 
                                       methodDesc.getNumParameters(), codegenClsLoader);
        
        // Generate all the get and set methods for all the IN parameters
        addMethodWSParams(packageName, methodDesc, model, "IN", codegenClsLoader);
        
        // Handle persistence of request
        addMethodWSRequestPersistence(methodDesc, model, codegenClsLoader);

        // Generate class for request Type
        addMethodWSRequestType(packageName, className, codegenClsLoader);
    }

    /**
     * Writes the <className>Type holder: a class with a public otd_name field and two
     * constructors. The request's no-argument constructor uses the one-argument form, passing it
     * the full OTD name. The holder has its own file and builder, so it does not depend on the
     * state of the request builder.
     */
    private static void addMethodWSRequestType(String packageName, 
                                               String className, 
					       ClassLoader codegenClsLoader) throws IOException, Exception {
        // Append Type to the request class name
        className = className + "Type";
        // The holder file name is the request class name plus Type, for example
        // placeOrderWLServiceMethodRequestType.java, which must match the type name used inside
        // the request class.
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);
        model.add("package " + packageName + ";");
        model.openBlock("public class " + className + "  {");
        model.add("public String otd_name;");
        model.openBlock("public " + className + "() {");
        model.closeBlock("}");
        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /**
     * Resolves the exposed type for a Java type name by checking the four maps in a fixed order,
     * so a name found in the plain map wins over the others. For example, java.lang.Long gives
     * long from the wrapper map, and java.sql.Clob gives java.lang.String from the special map.
     * Null means the type is not yet known, and wrapper generation treats such a type as a new
     * complex type.
     */
    private static String getWsdlType(String javaType) {
        if (javaToWsdlType0Map.containsKey(javaType))
            return (String)javaToWsdlType0Map.get(javaType);
        if (javaToWsdlType1Map.containsKey(javaType))
            return (String)javaToWsdlType1Map.get(javaType);
        if (javaToWsdlType2Map.containsKey(javaType))
            return (String)javaToWsdlType2Map.get(javaType);
        if (userComplexTypeMap.containsKey(javaType))
            return (String)userComplexTypeMap.get(javaType);
        return null;
    }

    /**
     * Gives the element type of an array class name. For a primitive array such as [I, the letter
     * after the last [ is looked up, giving int. For an object array such as [Ljava.lang.String;,
     * the text between the first L and the trailing ; is taken, giving java.lang.String. A letter
     * that is missing from javaTypeNameMap yields null.
     */
    private static String getTypeOfArray(String javaTypeName) {
        String typeOfArray;

        if (WSDLGenerator.isPrimitiveArray(javaTypeName)) {
            typeOfArray = (String)javaTypeNameMap.get(javaTypeName.substring(javaTypeName.lastIndexOf('[') + 
                                                                             1));
        } else {
            typeOfArray = 
                    javaTypeName.substring(javaTypeName.indexOf("L") + 1, 
                                           javaTypeName.length() - 1);
        }

        return typeOfArray;

    }

    private static String getArrayType(String javaTypeName) {
        String arrayType;

        if (WSDLGenerator.isPrimitiveArray(javaTypeName)) {
            arrayType = 
                    (String)javaTypeNameMap.get(javaTypeName.substring(javaTypeName.lastIndexOf('[') + 
                                                                       1));
        } else {
            arrayType = 
                    javaTypeName.substring(javaTypeName.indexOf("L") + 1, 
                                           javaTypeName.length() - 1);
        }

        return arrayType + "[]";
    }

    /**
     * Works like getTypeOfArray but maps primitive letters to wrapper class names, so [D gives
     * Double; this is used when elements are boxed. Object arrays give the element class name
     * unchanged.
     */
    private static String getClassOfArray(String javaTypeName) {
        String classOfArray;

        if (WSDLGenerator.isPrimitiveArray(javaTypeName)) {
            classOfArray = 
                    (String)javaClassNameMap.get(javaTypeName.substring(javaTypeName.lastIndexOf('[') + 
                                                                        1));
        } else {
            classOfArray = 
                    javaTypeName.substring(javaTypeName.indexOf("L") + 1, 
                                           javaTypeName.length() - 1);
        }

        return classOfArray;

    }

    /**
     * Returns the literal from javaTypeDefaultValueMap, or null when the type has no entry. The
     * caller pastes the result straight into generated source.
     */
    private static String getDefaultValueOfType(String javaType) {
        return (String)javaTypeDefaultValueMap.get(javaType);
    }

    /*
     *       For every user-defined complex type, an implicit 
     *       wrapper class is generated to provide a way to set/get 
     *       the properties of this type from within a BPEL process.
     * 
     *       For example, for a complexType Person with a public
     *       String field name, the following wrapper class is generated:
     * 
     *       package <packageName>;
     * 
     *       public class Person implements java.io.Serializable {
     *               
     *               private <complexJavaType> instance = null;
     * 
     *               public Person() {
     *                       instance = new <complexJavaType>();
     *               }
     * 
     *               public <complexJavaType> getPerson() {
     *                           return this.instance;
     *               }
     * 
     *               public void setPerson(<complexJavaType> instance) {
     *                           this.instance = instance;
     *               }
     * 
     *               public void setName(java.lang.String name) {
     *                       instance.name = name;
     *               }
     * 
     *               public java.lang.String getName() {
     *                       return instance.name;
     *               }
     *       }
     */
    private static void addConstructorMethodWSTypeWrapper(String packageName, 
                                                          String complexJavaType, 
                                                          ArrayList typeParams,
							  ClassLoader codegenClsLoader) 
                                                          throws IOException, Exception {
        // The class and its file take the simple name of the complex type, so a.b.Person gives
        // Person.java in mWorkingDir. Nested complex properties have their wrapper files written
        // by the recursion below, each with its own writer and builder, before this file is
        // finished.
        String className = WSDLGenerator.extractClassName(complexJavaType);

        PrintWriter pw = 
            new PrintWriter(new FileWriter(new File(mWorkingDir, 
                                                    className + ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);


        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.openBlock("public class " + className + " implements java.io.Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        // The wrapped object. The wrapper's own getter and setter expose it, and every property
        // accessor reads or writes through it.
        model.add("private " + complexJavaType + " instance = null;");
        
        //Add constructor
        model.openBlock("public " + className + "() {");
	// An interface cannot be instantiated, so the constructor body only logs an error and instance
	// stays null; the generator logs the same message at error level. IsInterfaceClass expects the
	// class to be loadable by findtheClass.
	if (IsInterfaceClass(complexJavaType, codegenClsLoader))
	{
	    model.add("logger.error(\"" + complexJavaType + " is an interface that is not instantiable\");");
	    mLogger.error("addConstructorMethodWSTypeWrapper: " + complexJavaType + " is an interface that is not instantiable");
	}
	else
	{
	    // With a public no-argument constructor, the wrapper creates the instance eagerly.
	    // Otherwise the constructor only logs, and instance stays null until the whole-object
	    // setter is called.
	    if (hasEmptyConstructor(complexJavaType, codegenClsLoader))
            {
                model.add("instance = new " + complexJavaType + "();");
            }
            else
            {
                model.add("logger.error(\"There is no public empty constructor for "+complexJavaType+"\");");
		mLogger.error("addConstructorMethodWSTypeWrapper: There is no public empty constructor for " + complexJavaType);
            }
	}

        model.closeBlock("}");

        //Add getter for itself
        model.openBlock("public " + complexJavaType + " get" + className + 
                        "() {");
        model.add("return this.instance;");
        model.closeBlock("}");

        //Add setter for itself
        model.openBlock("public void set" + className + "(" + complexJavaType + 
                        " instance) {");
        model.add("this.instance = instance;");
        model.closeBlock("}");

        //Add the setter-getter for its properties
        for (int i = 0; i < typeParams.size(); i++) {
            // Each TypeDescriptor stands for one property. getName is used for the field name in
            // direct access and for the parameter name, getJavaName is used in the set and get
            // method names, and getJavaType is the declared Java type.
            TypeDescriptor typeDesc = (TypeDescriptor)typeParams.get(i);
            String objName = typeDesc.getName();
            String javaType = typeDesc.getJavaType();
            String beanName = typeDesc.getJavaName();
            
            //This is another complex type
            if (getWsdlType(javaType) == null) {
                //Recursively call generate typed wrapper class for other complex types
                if (typeDesc.getComplexJavaType()) {
                    // A nested complex property gets its own wrapper file first, through a
                    // recursive call that passes the property's own type list.
                    addConstructorMethodWSTypeWrapper(packageName,
                                                      javaType,
                                                      typeDesc.getTypeList(), codegenClsLoader);
                }
                // Registering the type maps it to itself, so from this point getWsdlType returns
                // the type name; without this step the accessors below would be declared with the
                // type null. After this step, every property type is found in one of the four
                // maps. The entry lasts until generate clears the map, so a type met again later
                // does not pass through this branch again.
                userComplexTypeMap.put(javaType, javaType);
            }

            //Rename "setEmployee" to "setEmployeex" when the property
            //has the same name and type as the wrapper class itself.
            if (className.equals(beanName) && 
                complexJavaType.equals(getWsdlType(javaType))) {
                // Appending x avoids a clash with the whole-object setter above, which would
                // otherwise have the same name and parameter type. For example, a wrapper Employee
                // with a property Employee of type Employee yields setEmployeex.
                model.openBlock("public void set" + beanName + "x (" + 
                                getWsdlType(javaType) + " " + objName + 
                                ") {");
            } else {
                model.openBlock("public void set" + beanName + "(" + 
                                getWsdlType(javaType) + " " + objName + 
                                ") {");
            }

            /*
             * Public fields are assigned directly, with the
             * necessary data conversion for wrapper and special Java datatypes
             */
            //Handle public access
            if (typeDesc.getIsPublic()) {
                //primitive, byte[] and String
                if (javaToWsdlType0Map.containsKey(javaType)) {
                    // A plain field type needs no conversion, so the generated setter assigns the
                    // parameter straight to the public field.
                    model.add("instance." + objName + " = " + objName + ";");
                }
                //certain java wrappers (java.lang.*)
                else if (javaToWsdlType1Map.containsKey(javaType)) {
                    // Boxes the primitive argument into the wrapper type before it is assigned to
                    // the public field.
                    addType1SetPublicMethodConversionRules(model, javaType, 
                                                           objName, beanName, codegenClsLoader);
                }
                //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                else if (javaToWsdlType2Map.containsKey(javaType)) {
                    addType2SetPublicMethodConversionRules(model, javaType, 
                                                           objName, beanName, codegenClsLoader);
                }
                //user defined complex type
                else if (userComplexTypeMap.containsKey(javaType)) {
                    // A user complex type is exposed with its own type, so the value is assigned
                    // unchanged.
                    model.add("instance." + objName + " = " + objName + ";");
                }
            } else {
                if (javaToWsdlType0Map.containsKey(javaType)) {
                    // For a non-public property of plain type, genAccessorsCodeSnippet emits
                    // instance.setX(value). It wraps the call in try/catch when the bean's setter
                    // declares exceptions.
                    genAccessorsCodeSnippet(complexJavaType, objName, beanName, javaType,
                                      true, codegenClsLoader, model);
                }
                //certain java wrappers (java.lang.*)
                else if (javaToWsdlType1Map.containsKey(javaType)) {
                    addType1SetMethodConversionRules(model, javaType, objName, 
                                                     beanName, codegenClsLoader);

                }
                //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                else if (javaToWsdlType2Map.containsKey(javaType)) {
                    addType2SetMethodConversionRules(model, javaType, objName, 
                                                     beanName, codegenClsLoader);
                }
                else if (hasAccessors(complexJavaType, beanName, javaType, true, codegenClsLoader))
                {
                    //The "set" accessor
                    genAccessorsCodeSnippet(complexJavaType, objName, beanName, javaType, true, codegenClsLoader, model);
                }
                else {
                    // Reached when a non-public complex property has no setter that takes its
                    // type. The generated setter then only logs, so the value is not stored at run
                    // time, and the generator logs the same message at error level.
                    model.add("logger.error(\"Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL\");");
		    mLogger.error("addConstructorMethodWSTypeWrapper: Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL");

                }
                
            }
            // Closes the property setter. The getter that follows uses the same rename rule.
            model.closeBlock("}");

            /*
             * Rename "getEmployee" to "getEmployeex" when the property
             * has the same name and type as the wrapper class itself.
             */
            if (className.equals(beanName) && 
                complexJavaType.equals(getWsdlType(javaType))) {
                // Appending x avoids a clash with the whole-object getter get<ClassName>(), which
                // has the same name and no parameters.
                model.openBlock("public " + getWsdlType(javaType) + 
                                " get" + beanName + "x () {");
            } else {
                model.openBlock("public " + getWsdlType(javaType) + 
                                " get" + beanName + "() {");
            }

            if (typeDesc.getIsPublic()) {

                //primitive, byte[] and String
                if (javaToWsdlType0Map.containsKey(javaType)) {
                    model.add("return instance." + objName + ";");
                }
                //certain java wrappers (java.lang.*)
                else if (javaToWsdlType1Map.containsKey(javaType)) {
                    // Reads the wrapper-typed field and unboxes it. For example, java.lang.Double
                    // maps to double, so the getter returns _x.doubleValue().
                    addType1GetPublicMethodConversionRules(model, javaType, 
                                                           objName, beanName, codegenClsLoader);
                }
                //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                else if (javaToWsdlType2Map.containsKey(javaType)) {
                    // Converts the special type back to its exposed form, for example a Timestamp
                    // to a date-time string.
                    addType2GetPublicMethodConversionRules(model, javaType, 
                                                           objName, beanName, codegenClsLoader);
                }
                //user defined complex type
                else if (userComplexTypeMap.containsKey(javaType)) {
                    model.add("return instance." + objName + ";");
                }
            } else {
                //primitive, byte[] and String
                if (javaToWsdlType0Map.containsKey(javaType)) {
                    //The "get" accessor
                    genAccessorsCodeSnippet(complexJavaType, objName, beanName, null,
                                      false, codegenClsLoader, model);
                }
                //certain java wrappers (java.lang.*)
                else if (javaToWsdlType1Map.containsKey(javaType)) {
                    addType1GetMethodConversionRules(model, javaType, objName, 
                                                     beanName, codegenClsLoader);
                }
                //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                else if (javaToWsdlType2Map.containsKey(javaType)) {
                    addType2GetMethodConversionRules(model, javaType, objName, 
                                                     beanName, codegenClsLoader);
                }
                else if (hasAccessors(complexJavaType, beanName, null, false, codegenClsLoader))
                {
                    genAccessorsCodeSnippet(complexJavaType, objName, beanName, null, false, codegenClsLoader,model);
                }
                else {
                    // A getter must still return a value, so after logging it returns null. Only
                    // object types reach this branch, because plain, wrapper and special types are
                    // handled above.
                    model.add("logger.error(\"Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL\");");
		    model.add("return null;");
		    mLogger.error("addConstructorMethodWSTypeWrapper: Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL");
                }
            }
            model.closeBlock("}");
        }

        // Closes the wrapper class. Every writer in this file ends with persist and then close on
        // its builder, after which nothing more is added.
        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /*
     *       For the complex return type of a method, and recursively for
     *       its nested complex types, an implicit wrapper class is generated
     *       to provide a way to set/get the properties of this type from
     *       within a BPEL process.
     * 
     *       For example, for a nested type Address
     *       the following wrapper class is generated:
     * 
     *       package <packageName>;
     * 
     *       public class Address  implements java.io.Serializable  {
     *               
     *               private Address instance = null;
     * 
     *               public Address() {
     *                       instance = new Address();
     *               }
     * 
     *               public Address getAddress()  {
     *                           return this.instance;
     *               }
     * 
     *               public void setAddress(Address instance)  {
     *                           this.instance = instance;
     *               }
     *               ...
     *       }
     */
    private static void addMethodWSTypeWrapper(String packageName, 
                                               MethodDescriptor methodDesc,
					       ClassLoader codegenClsLoader) throws IOException, 
                                               Exception {
        // Produces the same layout as addConstructorMethodWSTypeWrapper, but driven by a
        // MethodDescriptor whose return type is the wrapped type; the class and file take that
        // type's simple name.
        String className = 
            WSDLGenerator.extractClassName(methodDesc.getReturnType());

        PrintWriter pw = 
            new PrintWriter(new FileWriter(new File(mWorkingDir, 
                                                    className + ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.openBlock("public class " + className + " implements java.io.Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("private " + methodDesc.getReturnType() + " instance = null;");
        
        //Add constructor
        model.openBlock("public " + className + "() {");
        // The instance is created only when the descriptor carries type information and reports a
        // default constructor; otherwise the constructor body stays empty and instance starts as
        // null. The recursive calls below always set that flag, so nested types still go through
        // the interface and constructor checks.
        if (methodDesc.getTypeDescriptor() != null &&
            methodDesc.getHasDefaultConstructor()) {
	    if (IsInterfaceClass(methodDesc.getReturnType(), codegenClsLoader))
	    {
		model.add("logger.error(\"" + methodDesc.getReturnType() + " is an interface that is not instantiable\");");
		mLogger.error("addMethodWSTypeWrapper: " + methodDesc.getReturnType() + " is an interface that is not instantiable");
	    }
	    else
	    {
		if (hasEmptyConstructor(methodDesc.getReturnType(), codegenClsLoader))
            	{
               	    model.add("instance = new " + methodDesc.getReturnType() + 
                          "();");
            	}
            	else
            	{ 
               	    model.add("logger.error(\"There is no public empty constructor for "+methodDesc.getReturnType()+"\");");
		    mLogger.error("addMethodWSTypeWrapper: There is no public empty constructor for " + methodDesc.getReturnType());
            	}
	    }
        }

        model.closeBlock("}");

        //Add getter for itself
        model.openBlock("public " + methodDesc.getReturnType() + " get" + 
                        className + "() {");
        model.add("return this.instance;");
        model.closeBlock("}");

        //Add setter for itself
        model.openBlock("public void set" + className + "(" + 
                        methodDesc.getReturnType() + 
                        " instance) {");
        model.add("this.instance = instance;");
        model.closeBlock("}");

        //Add the setter-getter for its properties
        if (methodDesc.getTypeDescriptor() != null) {
            // Without a TypeDescriptor, the wrapper has only the whole-object getter and setter.
            ArrayList typeParams = 
                methodDesc.getTypeDescriptor().getTypeList();

            for (int i = 0; i < typeParams.size(); i++) {
                TypeDescriptor typeDesc = (TypeDescriptor)typeParams.get(i);
                String objName = typeDesc.getName();
                String javaType = typeDesc.getJavaType();
                String beanName = typeDesc.getJavaName();

                //This is another complex type
                if (getWsdlType(javaType) == null) {
                    //Recursively call generate typed wrapper class for other complex types
                    if (typeDesc.getComplexJavaType()) {
                      // The recursive call needs a MethodDescriptor, so a throwaway one is built.
                      // Its return type is the nested property's type, and its TypeDescriptor
                      // carries that property's field list and flags. Of these,
                      // addMethodWSTypeWrapper reads only the return type, the default-constructor
                      // flag, whether a type descriptor is present, and the type list.
                      MethodDescriptor dummyMethodDesc = new MethodDescriptor();
                      dummyMethodDesc.setReturnType(javaType);   
		      dummyMethodDesc.setHasDefaultConstructor(true);
                      TypeDescriptor dummyTypeDesc = new TypeDescriptor();
                      dummyTypeDesc.setTypeList(typeDesc.getTypeList());
                      dummyTypeDesc.setIsPublic(typeDesc.getIsPublic());
                      dummyTypeDesc.setComplexJavaType(typeDesc.getComplexJavaType());
                      dummyTypeDesc.setNumOfFields(typeDesc.getNumOfFields());
                      dummyTypeDesc.setOrdinalPosition(typeDesc.getOrdinalPosition());
                      dummyMethodDesc.setTypeDescriptor(dummyTypeDesc);

                      addMethodWSTypeWrapper(packageName,
                                             dummyMethodDesc, codegenClsLoader);
                    }
                    // Registers the nested type as mapping to itself, so getWsdlType no longer
                    // returns null for it and the accessors below get a declared type.
                    userComplexTypeMap.put(javaType, javaType);
                }

                /*
                 * Rename "setEmployee" to "setEmployeex" when the property
                 * has the same name and type as the wrapper class itself.
                 */
                if (className.equals(beanName) && 
                    methodDesc.getReturnType().equals(getWsdlType(javaType))) {
                    // Appending x keeps a property that has the wrapper's own name and type from
                    // clashing with the whole-object setter.
                    model.openBlock("public void set" + beanName + 
                                    "x (" + getWsdlType(javaType) + 
                                    " " + objName + ") {");
                } else {
                    model.openBlock("public void set" + beanName + "(" + 
                                    getWsdlType(javaType) + " " + objName + 
                                    ") {");
                }

                /*
                 * Public fields are assigned directly, with the
                 * necessary data conversion for wrapper and special Java datatypes
                 */

                //Handle public access
                if (typeDesc.getIsPublic()) {
                    
                    //primitive, byte[] and String
                    if (javaToWsdlType0Map.containsKey(javaType)) {
                        model.add("instance." + objName + " = " + objName + ";");
                    }
                    //certain java wrappers (java.lang.*)
                    else if (javaToWsdlType1Map.containsKey(javaType)) {
                        addType1SetPublicMethodConversionRules(model, javaType, 
                                                               objName, beanName, codegenClsLoader);
                    }
                    //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                    else if (javaToWsdlType2Map.containsKey(javaType)) {
                        addType2SetPublicMethodConversionRules(model, javaType, 
                                                               objName, beanName, codegenClsLoader);
                    }
                    //user defined complex type
                    else if (userComplexTypeMap.containsKey(javaType)) {
                        model.add("instance." + objName + " = " + objName + 
                                  ";");
                    }
                } else {
                    //primitive, byte[] and String
                    if (javaToWsdlType0Map.containsKey(javaType)) {
                        //The "set" accessor
                         genAccessorsCodeSnippet(methodDesc.getReturnType(), objName, beanName, javaType,
                                      true, codegenClsLoader, model);
                    }
                    //certain java wrappers (java.lang.*)
                    else if (javaToWsdlType1Map.containsKey(javaType)) {
                        addType1SetMethodConversionRules(model, javaType, objName, 
                                                         beanName, codegenClsLoader);
                    }
                    //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                    else if (javaToWsdlType2Map.containsKey(javaType)) {
                        addType2SetMethodConversionRules(model, javaType, objName, 
                                                         beanName, codegenClsLoader);
                    }
                    else if (hasAccessors(methodDesc.getReturnType(), beanName, javaType, true, codegenClsLoader))
                    {
                    //The "set" accessor
                         genAccessorsCodeSnippet(methodDesc.getReturnType(), objName, beanName, javaType,
                                      true, codegenClsLoader, model);
                    }
                    else {
                        // A non-public complex property with no matching setter gets a setter body
                        // that only logs; the generator logs the same message at error level.
                        model.add("logger.error(\"Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL\");");
			mLogger.error("addMethodWSTypeWrapper: Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL");
                    }
                    
                }
                model.closeBlock("}");

                /*
                 * Rename "getEmployee" to "getEmployeex" when the property
                 * has the same name and type as the wrapper class itself.
                 */
                if (className.equals(beanName) && 
                    methodDesc.getReturnType().equals(getWsdlType(javaType))) {
                    // Appending x keeps the property getter from clashing with the whole-object
                    // getter of the same name.
                    model.openBlock("public " + getWsdlType(javaType) + 
                                    " get" + beanName + "x () {");
                } else {
                    model.openBlock("public " + getWsdlType(javaType) + 
                                    " get" + beanName + "() {");
                }

                if (typeDesc.getIsPublic()) {

                    //primitive, byte[] and String
                    if (javaToWsdlType0Map.containsKey(javaType)) {
                        model.add("return instance." + objName + ";");
                    }
                    //certain java wrappers (java.lang.*)
                    else if (javaToWsdlType1Map.containsKey(javaType)) {
                        addType1GetPublicMethodConversionRules(model, javaType, 
                                                               objName, beanName, codegenClsLoader);
                    }
                    //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                    else if (javaToWsdlType2Map.containsKey(javaType)) {
                        addType2GetPublicMethodConversionRules(model, javaType, 
                                                               objName, beanName, codegenClsLoader);
                    }
                    //user defined complex type
                    else if (userComplexTypeMap.containsKey(javaType)) {
                        model.add("return instance." + objName + ";");
                    }
                } else {
                    //primitive, byte[] and String
                    if (javaToWsdlType0Map.containsKey(javaType)) {
                        //The "get" accessor
                         genAccessorsCodeSnippet(methodDesc.getReturnType(), objName, beanName, null,
                                      false, codegenClsLoader, model);
                    }
                    //certain java wrappers (java.lang.*)
                    else if (javaToWsdlType1Map.containsKey(javaType)) {
                        addType1GetMethodConversionRules(model, javaType, objName, 
                                                         beanName, codegenClsLoader);
                    }
                    //certain special Java datatypes (e.g., Calendar, BigInteger, ...)
                    else if (javaToWsdlType2Map.containsKey(javaType)) {
                        addType2GetMethodConversionRules(model, javaType, objName, 
                                                         beanName, codegenClsLoader);
                    }
                    else if (hasAccessors(methodDesc.getReturnType(), beanName, null, false, codegenClsLoader))
                    {
                         genAccessorsCodeSnippet(methodDesc.getReturnType(), objName, beanName, null,
                                      false, codegenClsLoader, model);
                    }
                    else {
                        // A getter must return something, so after logging it returns null; only
                        // object types reach this branch.
                        model.add("logger.error(\"Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL\");");
			model.add("return null;");
			mLogger.error("addMethodWSTypeWrapper: Unable to generate wrapper code body because "+ javaType + " is not well-formed for BPEL");
                    }
                }
                model.closeBlock("}");
            }
        }

        // Closes the wrapper class and finishes its file.
        model.closeBlock("}");
        model.persist();
        model.close();
    }

     /*
      *      For example, for element java.lang.Integer count, its wrapper setter body
      * 
      *                   java.lang.Integer _count = new java.lang.Integer(count);
      *                   instance.setcount(_count);
      * 
      */
    private static void addType1SetMethodConversionRules(JavaClassSourceBuilder model, 
                                                         String javaType, 
                                                         String objName, 
                                                         String beanName,
							 ClassLoader codegenClsLoader) {
        // objName becomes both the setter's parameter and, with a leading underscore, the local
        // that holds the boxed value. beanName chooses the bean setter that is called on instance.
        model.add(javaType + " _" + objName + " = new " + javaType + 
                  "(" + objName + ");");
        model.add("instance.set" + beanName + "(_" + objName + ");");
    }

    /*
     *      For example, for element java.lang.Integer count, its public setter body
     * 
     *                   java.lang.Integer _count = new java.lang.Integer(count);
     *                   instance.count = _count;
     * 
     */
    private static void addType1SetPublicMethodConversionRules(JavaClassSourceBuilder model, 
                                                               String javaType, 
                                                               String objName, 
                                                               String beanName,
							       ClassLoader codegenClsLoader) {
        // The same boxing as the bean-setter version, but the result is stored straight into the
        // public field named objName.
        model.add(javaType + " _" + objName + " = new " + javaType + 
                  "(" + objName + ");");
        model.add("instance." + objName + " = _" + objName + ";");
    }

    /*
     *      For example, for element java.math.BigDecimal xTitle, Its wrapper setter method
     * 
     *       public void setxTitle(double xTitle) {
     *                   java.math.BigDecimal _xTitle = new java.math.BigDecimal(xTitle);
     *                   instance.setxTitle(_xTitle);
     *       }
     * 
     */
    private static void addType2SetMethodConversionRules(JavaClassSourceBuilder model, 
                                                         String javaType, 
                                                         String objName, 
                                                         String beanName,
							 ClassLoader codegenClsLoader) {
        // Each branch declares _<objName> from the incoming value, and the last line hands it to
        // the bean setter. For a string in yyyy-mm-ddThh:mm:ss form, substring(0, 10) keeps the
        // date part for Date.valueOf and substring(11, 19) keeps hh:mm:ss for Time.valueOf. The
        // timestamp branch swaps T for a space and appends nine zero digits, which matches the
        // yyyy-mm-dd hh:mm:ss.fffffffff form that Timestamp.valueOf reads. The time and timestamp
        // branches need at least 19 characters.
        if (javaType.equals("java.sql.Date")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ".substring(0, 10));");
        } else if (javaType.equals("java.sql.Time")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ".substring(11, 19));");
        } else if (javaType.equals("java.sql.Timestamp")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + 
                      ".substring(0, 19).replace('T', ' ') + \".000000000\");");
        } else if (javaType.equals("java.math.BigInteger")) {
            // BigInteger is exposed as long, so valueOf(long) rebuilds it. BigDecimal is exposed
            // as double and is rebuilt here with the double constructor.
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ");");
        } else if (javaType.equals("java.math.BigDecimal")) {
            model.add(javaType + " _" + objName + " = new " + javaType + 
                      "(" + objName + ");");
        }

        model.add("instance.set" + beanName + "(_" + objName + ");");

    }

    /*
     *      For example, for element java.math.BigDecimal xTitle, Its public setter method
     * 
     *       public void setxTitle(double xTitle) {
     *                   java.math.BigDecimal _xTitle = java.math.BigDecimal.valueOf(xTitle);
     *                   instance.xTitle = _xTitle;
     *       }
     * 
     */
    private static void addType2SetPublicMethodConversionRules(JavaClassSourceBuilder model, 
                                                               String javaType, 
                                                               String objName, 
                                                               String beanName,
							       ClassLoader codegenClsLoader) {
        // Uses the same conversions as the bean-setter version, but BigDecimal is built with
        // valueOf. valueOf goes through Double.toString, so 0.1 becomes 0.1, whereas the
        // constructor keeps the full binary expansion of the double. The result is assigned to the
        // public field.
        if (javaType.equals("java.sql.Date")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ".substring(0, 10));");
        } else if (javaType.equals("java.sql.Time")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ".substring(11, 19));");
        } else if (javaType.equals("java.sql.Timestamp")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + 
                      ".substring(0, 19).replace('T', ' ') + \".000000000\");");
        } else if (javaType.equals("java.math.BigInteger") ||
                   javaType.equals("java.math.BigDecimal")) {
            model.add(javaType + " _" + objName + " = " + javaType + 
                      ".valueOf(" + objName + ");");
        }

        model.add("instance." + objName + " = _" + objName + ";");
    }

    /*
     *      For example, for element java.lang.Boolean flag, Its wrapper getter body
     * 
     *              java.lang.Boolean _flag = instance.getflag();
     *              return _flag.booleanValue();
     * 
     */
    private static void addType1GetMethodConversionRules(JavaClassSourceBuilder model, 
                                                         String javaType, 
                                                         String objName, 
                                                         String beanName, 
                                                         ClassLoader codegenClsLoader) {
        // The unboxing method name comes from the wrapper map: java.lang.Boolean maps to boolean,
        // which gives booleanValue().
        model.add(javaType + " _" + objName + " = instance.get" + beanName + 
                  "();");
        model.add("return _" + objName + "." + 
                  (String)javaToWsdlType1Map.get(javaType) + "Value();");
    }

    /*
     *      For example, for element java.lang.Boolean flag, Its public getter body
     * 
     *              java.lang.Boolean _flag = instance.flag;
     *              return _flag.booleanValue();
     * 
     */
    private static void addType1GetPublicMethodConversionRules(JavaClassSourceBuilder model, 
                                                               String javaType, 
                                                               String objName, 
                                                               String beanName,
							       ClassLoader codegenClsLoader) {
        // Works like the bean-getter version, but reads the public field named objName directly.
        model.add(javaType + " _" + objName + " = instance." + objName + 
                  ";");
        model.add("return _" + objName + "." + 
                  (String)javaToWsdlType1Map.get(javaType) + "Value();");
    }

    /*
     *      For example, for element java.math.BigDecimal xTitle, Its wrapper getter method
     * 
     *       public double getxTitle() {
     *                   java.math.BigDecimal _xTitle = instance.getxTitle();
     *                   return _xTitle.doubleValue();
     *       }
     * 
     */
    private static void addType2GetMethodConversionRules(JavaClassSourceBuilder model, 
                                                         String javaType, 
                                                         String objName, 
                                                         String beanName,
							 ClassLoader codegenClsLoader) {

        // The value from the bean getter is read into _<objName> and then turned into its exposed
        // form.
        model.add(javaType + " _" + objName + " = instance.get" + beanName + 
                  "();");

        // Date.toString gives yyyy-mm-dd, and the appended suffix turns it into a string for
        // midnight at UTC.
        if (javaType.equals("java.sql.Date")) {
            model.add("return _" + objName + ".toString() + \"T00:00:00Z\";");
        } else if (javaType.equals("java.sql.Time")) {
            // Time.toString gives hh:mm:ss. A fixed date part is prefixed and Z is appended, which
            // forms a full date-time string.
            model.add("return \"0001-01-01T\" + _" + objName + ".toString() + \"Z\";");
        } else if (javaType.equals("java.sql.Timestamp")) {
            // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f. Replacing the dot with Z gives
            // yyyy-mm-dd hh:mm:ssZf, substring(0, 20) keeps yyyy-mm-dd hh:mm:ssZ, and the last
            // replace puts a T between date and time. Fractional seconds are dropped.
            model.add("return _" + objName + ".toString().replace('.','Z').substring(0,20).replace(' ','T');");
        } else if (javaType.equals("java.math.BigInteger") ||
                   javaType.equals("java.math.BigDecimal")) {
            // BigDecimal maps to double, which gives doubleValue(), and BigInteger maps to long,
            // which gives longValue(); longValue keeps only the low 64 bits of a larger value.
            model.add("return _" + objName + "." + 
                      (String)javaToWsdlType2Map.get(javaType) + "Value();");
        }
    }

    /*
     *      For example, for element java.math.BigDecimal xTitle, Its public getter method
     * 
     *      public double getxTitle() {
     *                   java.math.BigDecimal _xTitle = instance.xTitle;
     *                   return _xTitle.doubleValue();
     *      }
     *
     */
    private static void addType2GetPublicMethodConversionRules(JavaClassSourceBuilder model, 
                                                               String javaType, 
                                                               String objName, 
                                                               String beanName,
							       ClassLoader codegenClsLoader) {

        // Uses the same conversions back to the exposed form as the bean-getter version, but reads
        // the public field.
        model.add(javaType + " _" + objName + " = instance." + objName + 
                  ";");

        if (javaType.equals("java.sql.Date")) {
            model.add("return _" + objName + ".toString() + \"T00:00:00Z\";");
        } else if (javaType.equals("java.sql.Time")) {
            model.add("return \"0001-01-01T\" + _" + objName + ".toString() + \"Z\";");
        } else if (javaType.equals("java.sql.Timestamp")) {
            model.add("return _" + objName + ".toString().replace('.','Z').substring(0,20).replace(' ','T');");
        } else if (javaType.equals("java.math.BigInteger") ||
                   javaType.equals("java.math.BigDecimal")) {
            model.add("return _" + objName + "." + 
                      (String)javaToWsdlType2Map.get(javaType) + "Value();");
        }
    }

    /**
     * Emits persist and restore for a method request, then closes the class opened by
     * addMethodWSRequestClassCommon and finishes the file, so it must be the last step on the
     * request builder. The stream holds three UTF strings (OTD name, namespace, package name),
     * then, for each IN or INOUT parameter in declaration order, its _isSet flag and its value.
     * restore reads in exactly that order, so a change to one side must be made to the other.
     */
    private static void addMethodWSRequestPersistence(MethodDescriptor methodDesc, 
                                                      JavaClassSourceBuilder model,
						      ClassLoader codegenClsLoader) throws Exception {
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to persist \" + getClass().getName());");
        model.add("try {");
        // Each persist call wraps the given stream in a new ObjectOutputStream, which writes a
        // stream header; the ObjectInputStream that restore creates reads that header in its
        // constructor.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("out.writeUTF(otd_name);");
        model.add("out.writeUTF(namespace);");
        model.add("out.writeUTF(packageName);");

        ArrayList params = methodDesc.getParameters();

        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            // OUT parameters have no request member, so only IN and INOUT parameters are written.
            // Both the flag and the value are written whether or not the parameter was set, which
            // lets restore read each slot in turn.
            if (paramType.equals("IN") || paramType.equals("INOUT")) {
                model.add("out.writeBoolean(" + objInstance + "_isSet);");
                handleWriteObject(model, javaType, objInstance);
            }
        }
        model.add("out.flush();");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully persisted: \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");

        // Reads back what persist wrote, in the same order, into the request's fields.
        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to restore: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("this.otd_name = in.readUTF();");
        model.add("this.namespace = in.readUTF();");
        model.add("this.packageName = in.readUTF();");
        // The operations table is rebuilt rather than read, because persist does not write it;
        // each parameter that was set gets its entry back below.
        model.add("this.operations = new Hashtable();");
        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();

            if (paramType.equals("IN") || paramType.equals("INOUT")) {
                model.add("this." + objInstance + "_isSet = in.readBoolean();");
                String javaType = paramDesc.getJavaType();

                // Primitives are read inline with the matching DataInput call. This mirrors the
                // primitive branch of handleWriteObject, which writes primitives without a
                // presence flag.
                if (DataTypeUtil.isPrimitiveType(javaType)) {
                    if (javaType.equalsIgnoreCase("boolean"))
                        model.add("this." + objInstance + 
                                  " = in.readBoolean();");
                    else if (javaType.equalsIgnoreCase("byte"))
                        model.add("this." + objInstance + 
                                  " = in.readByte();");
                    else if (javaType.equalsIgnoreCase("double"))
                        model.add("this." + objInstance + 
                                  " = in.readDouble();");
                    else if (javaType.equalsIgnoreCase("float"))
                        model.add("this." + objInstance + 
                                  " = in.readFloat();");
                    else if (javaType.equalsIgnoreCase("int"))
                        model.add("this." + objInstance + 
                                  " = in.readInt();");
                    else if (javaType.equalsIgnoreCase("long"))
                        model.add("this." + objInstance + 
                                  " = in.readLong();");
                    else if (javaType.equalsIgnoreCase("short"))
                        model.add("this." + objInstance + 
                                  " = in.readShort();");
                } else {
                    // Array parameters are declared in the request class as, for example, int[],
                    // so the cast in handleReadObject needs that form rather than the class name
                    // [I.
                    if (WSDLGenerator.isArrayType(javaType)) {
                        javaType = getArrayType(javaType);
                    }
                    // Passing the parameter index keeps each generated hasObject<i> local distinct
                    // inside restore.
                    handleReadObject(model, javaType, objInstance, i);
                }
                // Only parameters that were set get an operations entry. The entry holds what
                // their setter would have recorded: the value, its class and the parameter
                // position.
                model.openBlock("if(this." + objInstance + "_isSet) {");
                model.add("java.util.List al = new java.util.ArrayList();");
                // A primitive value cannot be stored in a List directly. It is boxed, and its
                // primitive class is recorded, just as the generated setter does.
                if (DataTypeUtil.isPrimitiveType(javaType)) {
                    model.add("al.add(new " + 
                              DataTypeUtil.getObjectTypeName(javaType) + 
                              "(this." + objInstance + "));");
                    model.add("al.add(" + javaType + ".class);");
                } else {
                    model.add("al.add(this." + objInstance + ");");
                    model.add("al.add(" + javaType + ".class);");
                }
                // The recorded position is the parameter's index in the method descriptor, so the
                // first parameter records 0.
                model.add("al.add(new Integer(" + i + "));");
                model.add("operations.put(\"set" + objName + "\", al);");
                model.closeBlock("}");
            }
        }
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");
        // This second closeBlock ends the request class itself.
        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /*
     * Generates the persist and restore methods of a constructor request
     * class, which store the vector of constructed type instances.
     */
    private static void addConstructorMethodWSRequestPersistence(EJBObject desc, 
                                                                 JavaClassSourceBuilder model,
								 ClassLoader codegenClsLoader) throws Exception {
        // Writes persist and restore for a constructor request class, then closes the class and
        // finishes its file. The stream holds the three UTF strings, the _<Type>_isSet flag and
        // then the whole _<Type>Vector through writeObject, and restore reads them in the same
        // order. Both ParameterDescriptor and MethodDescriptor objects are passed in here, so both
        // are EJBObject types.
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to persist \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("out.writeUTF(otd_name);");
        model.add("out.writeUTF(namespace);");
        model.add("out.writeUTF(packageName);");

        // For a type a.b.Address, the names are _Address_isSet and _AddressVector. These match the
        // fields that addConstructorMethodWSCommonValue declares for the same simple name.
        String className = WSDLGenerator.extractClassName(desc.getJavaType());
        String objInstance = "_" + className;
        String varName = objInstance + "Vector";
        model.add("out.writeBoolean(" + objInstance + "_isSet);");
        model.add("out.writeObject(" + varName + ");");
        model.add("out.flush();");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully persisted: \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");

        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to restore: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("this.otd_name = in.readUTF();");
        model.add("this.namespace = in.readUTF();");
        model.add("this.packageName = in.readUTF();");
        model.add("this.operations = new Hashtable();");
        model.add("this." + objInstance + "_isSet = in.readBoolean();");
        model.add("this." + varName + " = (Vector) in.readObject();");
        model.openBlock("if(this." + objInstance + "_isSet) {");
        model.add("java.util.List al = new java.util.ArrayList();");
        model.add("al.add(this." + varName + ");");
        // The restored entry records the vector's runtime class at position 0, under set<Type>.
        model.add("al.add(this." + varName + ".getClass());");
        model.add("al.add(new Integer(0));");
        model.add("operations.put(\"set" + className + "\", al);");
        model.closeBlock("}");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /**
     * Emits the package, the imports and the opening of a request class with its shared fields and
     * accessors. It leaves the class block open for the caller to add parameter members and close.
     * The operations Hashtable maps setter names to [value, class, position] lists filled by the
     * setters. The no-argument constructor fixes otd_name as <packageName>.<otdName>, so p.q and
     * MyOtd give p.q.MyOtd, and passes that name to the Type holder.
     */
    private static void addMethodWSRequestClassCommon(String packageName, 
                                                      String otdName, 
                                                      String className, 
                                                      JavaClassSourceBuilder model,
						      ClassLoader codegenClsLoader) {

        model.add("package " + packageName + ";");
        model.add("import java.util.Hashtable;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.Vector;");
        model.openBlock("public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        // The field's type is the holder written by addMethodWSRequestType, whose name is the same
        // className plus Type.
        model.add("private " + className + "Type " + " request;");
        model.add("private String otd_name;");
        model.add("private String namespace;");
        model.add("private " + otdName + " otdInstance;");
        model.add("private Hashtable operations;");
        model.add("private String packageName;");
        // Generate a default constructor
        model.openBlock("public " + className + "() {");
        model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
        model.add("operations = new Hashtable();");
        model.add("this.request = new " + className + "Type(this.otd_name);");
        model.add("this.packageName = \"" + packageName + "\";");
        model.closeBlock("}");

        model.openBlock("public String getOtdName(){");
        model.add("return this.otd_name;");
        model.closeBlock("}");

        model.openBlock("public String getNamespace(){");
        model.add("return this.namespace;");
        model.closeBlock("}");

        model.openBlock("public void setNamespace(String name) {");
        model.add("this.namespace = name;");
        model.closeBlock("}");

        model.openBlock("public String getPackageName() {");
        model.add("return this.packageName;");
        model.closeBlock("}");

        model.openBlock("public void setInput(" + className + "Type req)" + 
                        "{");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"setInput: \" + req.toString());");
        model.add("this.request = req;");
        model.closeBlock("}");

        // getInput returns the request object itself, not its Type holder.
        model.openBlock("public " + className + " getInput() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"getInput: \" + this.toString());");
        model.add("return this;");
        model.closeBlock("}");

        model.openBlock("public " + className + "Type " + "get" + className + 
                        "Type (){");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Request.getType(): \" + request.toString());");
        model.add("return request;");
        model.closeBlock("}");

        model.openBlock("public void set" + className + "Type (" + className + 
                        "Type request" + "){");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Request.setType(): \" + request.toString());");
        model.add("this.request = request;");
        model.closeBlock("}");

        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"setOtd(): \" + otdInstance.toString());");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");

        model.openBlock("public " + otdName + " getOtd() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"getOtd()\" + this.otdInstance.toString());");
        model.add("return this.otdInstance;");
        model.closeBlock("}");

        model.openBlock("public Hashtable getOperations() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"getOperations():\" + operations.toString());");
        model.add("return this.operations;");
        model.closeBlock("}");


    }

    /*
     * This method generates implicit wrapper classes for each unique complex
     * parameter type.
     * The names of the wrapper classes is of the following type:
     * 
     *                TypeNameConstructorWLServiceMethodRequest
     *                TypeNameConstructorWLServiceMethodRequestType
     */
    private static void addComplexTypeConstructorMethodWSRequestClass(ParameterDescriptor paramDesc, 
                                                                      String packageName, 
                                                                      String otdName,
								      ClassLoader codegenClsLoader) throws Exception {
        // Class names come from the parameter type's simple name, so a.b.Address gives
        // AddressConstructorWLServiceMethodRequest. The file is built from the common request
        // part, the vector-backed members for the type, and the constructor persistence, which
        // closes the class. After that, the Type holder and the property wrapper Address.java are
        // written as separate files.
        String methodName = 
            WSDLGenerator.extractClassName(paramDesc.getJavaType()) + 
            METHOD_CONSTRUCTOR;
        String className = methodName + METHOD_REQUEST_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        addMethodWSRequestClassCommon(packageName, otdName, className, model, codegenClsLoader);
        // With IN, this declares the _<Type>Vector and _<Type>_isSet members and their accessors,
        // which the persistence step that follows refers to.
        addConstructorMethodWSParams(packageName, paramDesc, model, "IN", codegenClsLoader);

        // Handle persistence of request
        addConstructorMethodWSRequestPersistence(paramDesc, model, codegenClsLoader);

        // Generate class for request Type
        addMethodWSRequestType(packageName, className, codegenClsLoader);

        addConstructorMethodWSTypeWrapper(packageName, 
                                          paramDesc.getJavaType(),
                                          paramDesc.getTypeList(), codegenClsLoader);
    }

    /*
      * This method generates implicit wrapper classes for the unique complex
      * type returned by a business method.
      * The names of the wrapper classes is of the following type:
      * 
      *                TypeNameConstructorWLServiceMethodRequest
      *                TypeNameConstructorWLServiceMethodRequestType
      */
    private static void addComplexTypeConstructorMethodWSRequestClass(MethodDescriptor methodDesc, 
                                                                      String packageName, 
                                                                      String otdName,
								      ClassLoader codegenClsLoader) throws Exception {
        // Works like the parameter version, but is keyed on the method descriptor's getJavaType.
        // No property wrapper is written here; addMethodWSReturnValue writes the return type's
        // wrapper when the type is complex and marked unique.
        String methodName = 
            WSDLGenerator.extractClassName(methodDesc.getJavaType()) + 
            METHOD_CONSTRUCTOR;
        String className = methodName + METHOD_REQUEST_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        addMethodWSRequestClassCommon(packageName, otdName, className, model, codegenClsLoader);
        addConstructorMethodWSReturnValue(packageName, methodDesc, model, codegenClsLoader);
        addConstructorMethodWSRequestPersistence(methodDesc, model, codegenClsLoader);

        // Generate class for request Type
        addMethodWSRequestType(packageName, className, codegenClsLoader);

    }

    /**
     * Writes <method>WLServiceMethodResponse.java as a complete class, then picks one of three
     * holder generators by return type. A built-in collection, as WSDLGenerator decides, gets a
     * Vector-backed holder; an array type gets a Vector-backed holder with array-typed setters;
     * anything else gets a single-value holder.
     */
    private static void addMethodWSResponseClass(MethodDescriptor methodDesc, 
                                                 String packageName, 
                                                 String remoteInterfaceFullname,
						 ClassLoader codegenClsLoader) throws Exception {
        String methodName = methodDesc.getJavaName();
        String className = methodName + METHOD_RESPONSE_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        addMethodWSResponseClassCommon(packageName, className, model, codegenClsLoader);

        // Check whether this is a collection or array
        if (WSDLGenerator.isBuiltInCollection(methodDesc.getReturnType())) {
            addMethodWSCollectionResponseTypeClass(methodDesc, packageName, 
                                                   remoteInterfaceFullname, 
                                                   className, codegenClsLoader);
        } else if (WSDLGenerator.isArrayType(methodDesc.getReturnType())) {
            addMethodWSArrayResponseTypeClass(methodDesc, packageName, 
                                              remoteInterfaceFullname, 
                                              className, codegenClsLoader);
        } else {
            addMethodWSResponseTypeClass(methodDesc, packageName, 
                                         remoteInterfaceFullname, className, codegenClsLoader);
        }

    }

    /**
     * A constructor response always uses the Vector-backed holder, whose elements are the wrapper
     * class of the parameter's type.
     */
    private static void addComplexTypeConstructorMethodWSResponseClass(ParameterDescriptor paramDesc, 
                                                                       String packageName,
								       ClassLoader codegenClsLoader) throws Exception {
        String methodName = 
            WSDLGenerator.extractClassName(paramDesc.getJavaType()) + 
            METHOD_CONSTRUCTOR;
        String className = methodName + METHOD_RESPONSE_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        addMethodWSResponseClassCommon(packageName, className, model, codegenClsLoader);

            addConstructorMethodWSCollectionResponseTypeClass(paramDesc, 
                                                              packageName, 
                                                              className, codegenClsLoader);
    }

    private static void addComplexTypeConstructorMethodWSResponseClass(MethodDescriptor methodDesc, 
                                                                       String packageName,
								       ClassLoader codegenClsLoader) throws Exception {
        String methodName = 
            WSDLGenerator.extractClassName(methodDesc.getJavaType()) + 
            METHOD_CONSTRUCTOR;
        String className = methodName + METHOD_RESPONSE_TAG;
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        addMethodWSResponseClassCommon(packageName, className, model, codegenClsLoader);

            addConstructorMethodWSCollectionResponseTypeClass(methodDesc, 
                                                              packageName, 
                                                              className, codegenClsLoader);
    }

    /**
     * Writes a complete response class around a <className>Type holder. persist and restore wrap
     * the given stream in an object stream and, through the private writeObject and readObject
     * pair, delegate to the holder's public writeObject and readObject, so every holder must
     * provide both. Because the class is Serializable and those private methods have the standard
     * signatures, Java serialization also calls them. In the generated code, failures on these
     * paths are caught and logged at debug level rather than rethrown.
     */
    private static void addMethodWSResponseClassCommon(String packageName, 
                                                       String className, 
                                                       JavaClassSourceBuilder model,
						       ClassLoader codegenClsLoader) throws Exception {

        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " implements Serializable, PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("private " + className + "Type " + " response;");
        // A fixed serialVersionUID is emitted, so the response classes generated by this method
        // share one serialization version id whatever their content.
        model.add("static final long serialVersionUID = -3738069531251284425L;");

        // Generate a default constructor
        model.openBlock("public " + className + "() {");
        // Every response starts with an empty holder, so getOutput and persist have an object to
        // work with before setOutput is called.
        model.add(" response = new " + className + "Type();");
        model.closeBlock("}");


        model.openBlock("public void setOutput(" + className + "Type res){");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"setOutput(): raw response is:\" + res);");
        model.add("this.response = res;");
        model.closeBlock("}");


        model.openBlock("public " + className + "Type " + "getOutput() {");
        // Send out the response object
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"getOutput(): \" + response.toString());");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"getOutput(): raw response is:\" + response);");
        model.add("return this.response;");
        model.closeBlock("}");

        model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to persist \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("this.writeObject(out);");
        model.add("out.flush();");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully persisted \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");

        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Trying to restore: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("this.readObject(in);");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        model.add("} catch(Exception e) {");
        model.add("logger.debug(e.getMessage(), e);");
        model.add("}");
        model.closeBlock("}");

        // Handle persisting the response object
        model.openBlock(" private void writeObject(java.io.ObjectOutputStream out) throws IOException {");

        model.add("try {");
        model.add("response.writeObject(out);");
        model.add("} catch (Exception ioe) {");
        model.add("logger.debug(ioe.getMessage(), ioe);");
        model.add("}");
        model.closeBlock("}");

        // Handle reading the response object
        model.openBlock("private void readObject(java.io.ObjectInputStream in)" + 
                        "throws IOException, ClassNotFoundException {");

        model.add("try {");
        model.add("response.readObject(in);");
        model.add("} catch (Exception ioe) {");
        model.add("logger.debug(ioe.getMessage(), ioe);");
        model.add("}");
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /*
     * Generates the response type class for a method returning a collection.
     * The returned objects are held in a Vector with count/set/get/add
     * accessors; writeObject and readObject persist the OUT and INOUT
     * parameters.
     */
    private static void addMethodWSCollectionResponseTypeClass(MethodDescriptor methodDesc, 
                                                               String packageName, 
                                                               String remoteInterfaceFullname, 
                                                               String className,
							       ClassLoader codegenClsLoader) throws IOException, 
                                                               Exception {

        // The holder file name is the response class name plus Type, which matches the field type
        // declared in the response class.
        className = className + "Type";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import java.util.Vector;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " implements Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("static final long serialVersionUID = -2718069531751284525L;");

        // Add a default constructor and private member
        model.openBlock("public " + className + "() {");
        // The vector starts empty, so count returns 0 until a setter or add call appends
        // something.
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");

        addMethodWSParams(packageName, methodDesc, model, "OUT", codegenClsLoader);

        // Add the get and set methods for the collection
        addMethodWSReturnCollectionValue(methodDesc, model, 
                                         remoteInterfaceFullname, 
                                         CodeGeneratorUtil.makeBeanName(className), codegenClsLoader);

        // Persist out parameters
        model.openBlock("public void writeObject(ObjectOutputStream out) throws Exception { ");
        // writeObject writes each INOUT or OUT parameter in declaration order, and readObject
        // below reads the same parameters in the same order.
        ArrayList params = methodDesc.getParameters();

        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            if (paramType.equals("INOUT") || paramType.equals("OUT")) {
                handleWriteObject(model, javaType, objInstance);
            }
        }
        model.closeBlock("}");

        model.openBlock("public void readObject(ObjectInputStream in) throws Exception { ");
        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();

            if (paramType.equals("OUT") || paramType.equals("INOUT")) {
                String javaType = paramDesc.getJavaType();
                // Passing i keeps the names of the hasObject<i> locals distinct inside readObject.
                handleReadObject(model, javaType, objInstance, i);
            }
        }
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /*
     * Generates the response type class for a method returning an array.
     * The returned elements are held in a Vector with count/set/get/add
     * accessors; writeObject and readObject persist the OUT and INOUT
     * parameters.
     */
    private static void addMethodWSArrayResponseTypeClass(MethodDescriptor methodDesc, 
                                                               String packageName, 
                                                               String remoteInterfaceFullname, 
                                                               String className,
							       ClassLoader codegenClsLoader) throws IOException, 
                                                               Exception {

        // Uses the same layout as the collection holder, with accessors from
        // addMethodWSReturnArrayValue that also accept the method's declared array type.
        className = className + "Type";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import java.util.Vector;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " implements Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("static final long serialVersionUID = -2718069531751284525L;");

        // Add a default constructor and private member
        model.openBlock("public " + className + "() {");
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");

        addMethodWSParams(packageName, methodDesc, model, "OUT", codegenClsLoader);

        // Add the get and set methods for the collection
        addMethodWSReturnArrayValue(methodDesc, model, 
                                         remoteInterfaceFullname, 
                                         CodeGeneratorUtil.makeBeanName(className), codegenClsLoader);

        // Persist out parameters
        model.openBlock("public void writeObject(ObjectOutputStream out) throws Exception { ");
        ArrayList params = methodDesc.getParameters();

        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            if (paramType.equals("INOUT") || paramType.equals("OUT")) {
                handleWriteObject(model, javaType, objInstance);
            }
        }
        model.closeBlock("}");

        model.openBlock("public void readObject(ObjectInputStream in) throws Exception { ");
        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();

            if (paramType.equals("OUT") || paramType.equals("INOUT")) {
                String javaType = paramDesc.getJavaType();
                handleReadObject(model, javaType, objInstance, i);
            }
        }
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /**
     * Holder for a constructor response: a Vector of <packageName>.<Type> wrapper objects with
     * count, get, set and add accessors, saved as one serialized Vector.
     */
    private static void addConstructorMethodWSCollectionResponseTypeClass(MethodDescriptor methodDesc, 
                                                                          String packageName, 
                                                                          String className,
									  ClassLoader codegenClsLoader) throws IOException, 
                                                                          Exception {

        className = className + "Type";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import java.util.Vector;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " implements Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("static final long serialVersionUID = -2718069531751284525L;");

        // Add a default constructor and private member
        model.openBlock("public " + className + "() {");
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");

        addConstructorMethodWSReturnCollectionValue(packageName, 
                                                    methodDesc.getJavaType(), 
                                                    model, CodeGeneratorUtil.makeBeanName(className), codegenClsLoader);

        //Add persistence methods for the responseCollection
        addConstructorMethodWSResponsePersistence(methodDesc.getJavaType(), 
                                                  model);

        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /**
     * Parameter version of the constructor holder; its elements are wrappers of the parameter's
     * type.
     */
    private static void addConstructorMethodWSCollectionResponseTypeClass(ParameterDescriptor paramDesc, 
                                                                          String packageName, 
                                                                          String className,
									  ClassLoader codegenClsLoader) throws IOException, 
                                                                          Exception {

        className = className + "Type";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import java.util.Vector;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " implements Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("static final long serialVersionUID = -2718069531751284525L;");

        // Add a default constructor and private member
        model.openBlock("public " + className + "() {");
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");

        addConstructorMethodWSParams(packageName, paramDesc, model, "OUT", codegenClsLoader);
        addConstructorMethodWSReturnCollectionValue(packageName, 
                                                    paramDesc.getJavaType(), 
                                                    model, CodeGeneratorUtil.makeBeanName(className), codegenClsLoader);

        //Add persistence methods for the responseCollection
        addConstructorMethodWSResponsePersistence(paramDesc.getJavaType(), 
                                                  model);

        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /**
     * writeObject serializes the whole Vector in one call and readObject casts it back, so every
     * element must be Serializable; the wrapper classes generated in this file implement
     * Serializable.
     */
    private static void addConstructorMethodWSResponsePersistence(String javaType, 
                                                                  JavaClassSourceBuilder model) {

        String varName = 
            "_" + WSDLGenerator.extractClassName(javaType) + "Vector";
        model.openBlock("public void writeObject(ObjectOutputStream out) throws Exception { ");
        model.add("out.writeObject(responseCollection);");
        model.closeBlock("}");
        model.openBlock("public void readObject(ObjectInputStream in) throws Exception { ");
        model.add("this.responseCollection = (Vector) in.readObject();");
        model.closeBlock("}");
    }

    /*
     * Generates the response type class for a method with a single
     * return value. writeObject and readObject persist the return value
     * (the EJB handle for create and find methods) followed by the
     * OUT and INOUT parameters.
     */
    private static void addMethodWSResponseTypeClass(MethodDescriptor methodDesc, 
                                                     String packageName, 
                                                     String remoteInterfaceFullname, 
                                                     String className,
						     ClassLoader codegenClsLoader) throws IOException, 
                                                     Exception {
        // Holder for a method with at most one return value. writeObject stores the return value
        // first and then the OUT and INOUT parameters, and readObject restores them in that order.
        className = className + "Type";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(mWorkingDir , 
                                                                 className + 
                                                                 ".java")));
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(pw);

        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import java.io.Serializable;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        // Handle and PortableRemoteObject are imported for the create and find branch of
        // writeObject and readObject below.
        model.add("import javax.ejb.Handle;");
        model.add("import javax.rmi.PortableRemoteObject;");
        model.openBlock("public class " + className + " implements Serializable {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.Weblogic.\" + getClass().getName());");
        model.add("static final long serialVersionUID = -2718069531751284525L;");

        // Generate a default constructor
        model.openBlock("public " + className + "() {");
        // Fields start at their Java defaults and are filled later through the setters added
        // below.
        model.closeBlock("}");

        addMethodWSParams(packageName, methodDesc, model, "OUT", codegenClsLoader);

        // Generate get and set return value methods
        addMethodWSReturnValue(packageName, methodDesc, model, 
                               remoteInterfaceFullname, codegenClsLoader);


        // Persist out parameters
        model.openBlock("public void writeObject(ObjectOutputStream out) throws Exception { ");
        ArrayList params = methodDesc.getParameters();

        // For create and find methods only the EJB handle is saved
        if (methodDesc.getHasReturn() && 
            methodDesc.getInterfaceType().equals("WEBLOGIC_REMOTEINTERFACETYPE")) {
            // The return value is saved only for methods that return something and belong to the
            // remote interface type. The block is wrapped in try, so the generated code logs a
            // failure and rethrows it as a plain Exception with the same message.
            String returnObjInstance = "_" + METHOD_RETURN_VALUE_NAME;
            model.add("try {");

            // Business methods save the return value itself. A complex return that is not
            // built-in, not an EJB interface and not the remote interface is saved as its
            // generated wrapper, which matches the _ReturnValue field type declared by
            // addMethodWSReturnValue.
            if (!isCreateMethod(methodDesc.getJavaName()) && 
                !isFindMethod(methodDesc.getJavaName())) {
                String javaType = methodDesc.getReturnType();

                if (methodDesc.getHasComplexReturnType() && 
                    !isBuiltInObject(javaType) && 
                    !isEJBInterfaceObject(javaType) && 
                    !javaType.equals(remoteInterfaceFullname)) {
                    String typeName = 
                        WSDLGenerator.extractClassName(javaType);
                    String wrapperType = packageName + "." + typeName;
                    javaType = wrapperType;
                }

                handleWriteObject(model, javaType, returnObjInstance);
            } else {
                // Create and find results are saved as their EJB Handle, which is serializable,
                // rather than as the remote stub. readObject turns the Handle back into a
                // reference with getEJBObject and PortableRemoteObject.narrow.
                model.add("Handle handle = " + returnObjInstance + 
                          ".getHandle();");
                model.add("out.writeObject(handle);");
            }

            model.add("} catch (Exception e) {");
            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"" + 
                      packageName + "." + className + ": writeObject:  \" + e.getMessage());");
            model.add("throw new Exception(e.getMessage());");
            model.add("}");
        }
        // OUT and INOUT parameters follow the return value, in declaration order.
        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            if (paramType.equals("INOUT") || paramType.equals("OUT")) {
                handleWriteObject(model, javaType, objInstance);
            }
        }
        model.closeBlock("}");

        model.openBlock("public void readObject(ObjectInputStream in) throws Exception { ");
        // For create and find methods the object is restored from its EJB handle
        if (methodDesc.getHasReturn() && 
            methodDesc.getInterfaceType().equals("WEBLOGIC_REMOTEINTERFACETYPE")) {
            String returnObjInstance = "_" + METHOD_RETURN_VALUE_NAME;
            model.add("try {");

            if (!isCreateMethod(methodDesc.getJavaName()) && 
                !isFindMethod(methodDesc.getJavaName())) {
                String javaType = methodDesc.getReturnType();

                if (methodDesc.getHasComplexReturnType() && 
                    !isBuiltInObject(javaType) && 
                    !isEJBInterfaceObject(javaType) && 
                    !javaType.equals(remoteInterfaceFullname)) {
                    String typeName = 
                        WSDLGenerator.extractClassName(javaType);
                    String wrapperType = packageName + "." + typeName;
                    javaType = wrapperType;
                }
                // Index 0 names the local hasObject0. It is declared inside the try block, so it
                // does not clash with the hasObject0 that a first OUT or INOUT parameter declares
                // after the block.
                handleReadObject(model, javaType, returnObjInstance, 0);
            } else {
                model.add("Handle handle = (Handle) in.readObject();");
                model.add("Object ref = handle.getEJBObject();");
                // narrow checks the reference and casts it to the remote interface given to the
                // generator.
                model.add(returnObjInstance + " = (" + 
                          remoteInterfaceFullname + 
                          ") PortableRemoteObject.narrow(ref, " + 
                          remoteInterfaceFullname + ".class" + ");");
            }
            model.add("} catch (Exception e) {");

            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"" + 
                      packageName + "." + className + ": readObject:  \" + e.getMessage());");
            model.add("throw new Exception(e.getMessage());");
            model.add("}");
        }
        for (int i = 0; i < methodDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor)params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();

            if (paramType.equals("OUT") || paramType.equals("INOUT")) {
                String javaType = paramDesc.getJavaType();
                handleReadObject(model, javaType, objInstance, i);
            }
        }
        model.closeBlock("}");
        model.closeBlock("}");
        model.persist();
        model.close();

    }

    /*
     * Adds fields and accessors for the method parameters; only
     * generated when paramType is "IN".
     */
    private static void addMethodWSParams(String packageName, 
                                          MethodDescriptor methodDesc, 
                                          JavaClassSourceBuilder model, 
                                          String paramType,
					  ClassLoader codegenClsLoader) {
        ArrayList params = methodDesc.getParameters();
        boolean isRightParamType = false;

        // A null parameter list emits nothing. Otherwise the loop runs getNumParameters times, so
        // the list must hold at least that many entries.
        if (params != null) {
            for (int i = 0; i < methodDesc.getNumParameters(); i++) {

                ParameterDescriptor paramDesc = 
                    (ParameterDescriptor)params.get(i);

                //check the requested param type, not the one of paramDesc
                if (paramType.equals("IN")) {
                    String javaType = paramDesc.getJavaType();

                    String objInstance = "_" + paramDesc.getJavaName();
                    // Every parameter gets a member when IN is requested, whatever its own
                    // direction. The member name is _ plus the bean name, and i is recorded as the
                    // member's position.
                    addMethodWSParamField(packageName, model, paramType, i, 
                                          paramDesc.getJavaName(), javaType,
                                          objInstance, paramDesc.getComplexJavaType(), codegenClsLoader);
                }
            }
        }
    }

    /**
     * Emits one parameter's member, its isSet flag, its setters and getters, and, where it
     * applies, its wrapper accessors and an extra setter overload that takes the exposed form.
     * Setters for IN members also record what was set in the operations table.
     */
    private static void addMethodWSParamField(String packageName, 
                                              JavaClassSourceBuilder model, 
                                              String paramType, int i, 
                                              String objName, 
                                              String javaTypeName, 
                                              String objInstance,
					      boolean isComplexType,
					      ClassLoader codegenClsLoader) {

        boolean isArrayType = WSDLGenerator.isArrayType(javaTypeName);
        String javaType;
        if (isArrayType) {
            javaType = getArrayType(javaTypeName);
        } else {
            javaType = javaTypeName;
        }

        model.add("private " + javaType + " " + objInstance + ";");
        if (paramType.equals("IN"))
            model.add("private boolean " + objInstance + "_isSet = " + 
                      "false;");
        model.openBlock("public void set" + objName + "(" + javaType + 
                        " value) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                  objName + "\");");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"value=\"+value);");
        model.add(objInstance + " = value;");
        // The IN setter also records an operations entry [value, class, position], which replaces
        // any earlier entry under set<name>, and marks the parameter as set. Primitive values are
        // boxed with the object type that DataTypeUtil names, while the class literal stays
        // primitive, for example int.class.
        if (paramType.equals("IN")) {
            model.add("java.util.List list" + objName + 
                      " = new java.util.ArrayList();");
            if (DataTypeUtil.isPrimitiveType(javaType)) {
                model.add("list" + objName + ".add(new " + 
                          DataTypeUtil.getObjectTypeName(javaType) + 
                          "(value));");
                model.add("list" + objName + ".add(" + javaType + ".class);");
            } else {
                model.add("list" + objName + ".add(value);");
                model.add("list" + objName + ".add(" + javaType + ".class);");
            }
            model.add("list" + objName + ".add(new Integer(" + i + "));");
            model.add("operations.put(\"set" + objName + "\",list" + objName + 
                      ");");
            model.add(objInstance + "_isSet = true;");
        }
        model.closeBlock("}");

        // Array members also get an indexed setter that builds or grows the array one element at a
        // time.
        if (isArrayType) {
            String typeOfArray = getTypeOfArray(javaTypeName);
            model.openBlock("public void set" + objName + "(int index, " + 
                            typeOfArray + " value) {");
            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                      objName + "(int index, " + typeOfArray + 
                      " value)\");");
            if (paramType.equals("IN")) {
                model.add("java.util.List list" + objName + ";");
                // On the first indexed set, an array of length index + 1 is created and registered.
                // Later calls reuse the array kept in slot 0 of the operations entry.
                model.openBlock("if (!operations.containsKey(\"set" + objName + 
                                "\")) {");
                model.add("list" + objName + " = new java.util.ArrayList();");
                model.add(objInstance + " = new " + typeOfArray + "[index + 1];");
                model.add(objInstance + "[index] = value;");
                model.add("list" + objName + ".add(" + objInstance + ");");
                model.add("list" + objName + ".add(" + javaType + ".class);");
                model.add("list" + objName + ".add(new Integer(" + i + "));");
                model.add("operations.put(\"set" + objName + "\",list" + objName + 
                          ");");
                model.add(objInstance + "_isSet = true;");
                model.closeBlock("} else {");
                model.openBlock("");
                model.add("list" + objName + 
                          " = (java.util.ArrayList) operations.get(\"set" + 
                          objName + "\");");
                // Slot 0 holds whichever array the last whole-array or indexed set stored.
                model.add(objInstance + " = (" + javaType + ") list" + objName + 
                          ".get(0);");
                // Example: a first call with index 2 creates an array of length 3. A later call
                // with index 5 copies those 3 elements into a new array of length 6, stores the
                // value at 5, and puts the new array back in slot 0 of the entry, so the
                // operations entry holds the grown array.
                model.openBlock("if (index < " + objInstance + ".length) {");
                model.add(objInstance + "[index] = value;");
                model.closeBlock("} else {");
                model.openBlock("");
                model.add(javaType + " " + objInstance + "Temp = new " + 
                          typeOfArray + "[index + 1];");
                model.add("System.arraycopy(" + objInstance + ", 0, " + 
                          objInstance + "Temp, 0, " + objInstance + ".length);");
                model.add(objInstance + "Temp[index] = value;");
                model.add(objInstance + " = " + objInstance + "Temp;");
                model.add("list" + objName + ".remove(0);");
                model.add("list" + objName + ".add(0," + objInstance + ");");
                model.closeBlock("} // else");
                model.closeBlock("} // else");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"" + 
                          objInstance + "[\" + index + \"] = \" + " + 
                          objInstance + "[index]" + ");");
            }
            model.closeBlock("}");
        }


        // The isSet query lets callers tell a value that was never set apart from one set to its
        // default.
        if (paramType.equals("IN")) {
            model.openBlock("public boolean " + objName + "_isSet() {");
            model.add("return " + objInstance + "_isSet;");
            model.closeBlock("}");
        }

        // A non-array complex parameter that is neither built-in nor an EJB interface type is
        // exposed through its generated wrapper <packageName>.<SimpleName>. The getter lazily
        // creates a wrapper and passes it to the wrapper setter, which unwraps it with
        // get<SimpleName>() and calls the raw setter, which in turn records the operations entry.
        if (!isArrayType && isComplexType &&
	    !isBuiltInObject(javaType) &&
            !isEJBInterfaceObject(javaType)) {
           
	    String typeName = WSDLGenerator.extractClassName(javaType);
            String wrapperType = packageName + "." + typeName;
            model.add("private " + wrapperType + " wrapperInstance" + i + ";");
            model.openBlock("public " + wrapperType + " get" + objName + 
                            "() {");
            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                      objName + " wrapper\");");
            // The wrapper is created only while the parameter is still unset.
            model.openBlock("if (" + objInstance + "_isSet == false) {");
            model.add("wrapperInstance" + i + " = new " + 
                      wrapperType + "();");
            model.openBlock("if (wrapperInstance" + i + " != null) {");
            model.add("set" + objName + "(wrapperInstance" + i + ");");
            model.closeBlock("} // if ");
            model.closeBlock("} // if " + objInstance + "_isSet");
            model.add("return wrapperInstance" + i + ";");
            model.closeBlock("}");

            model.openBlock("public void set" + objName + "(" + wrapperType + 
                            " value) {");
            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                      objName + " wrapper\");");
            model.add("set" + objName + "(value.get" + typeName + "());");
            model.closeBlock("}");
        } else {
            // Other parameters get a getter that returns the stored member as it is.
            model.openBlock("public " + javaType + " get" + objName + "() {");
            model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                      objName + "\");");
            model.add("return " + objInstance + ";");
            model.closeBlock("}");

            if (isArrayType) {
                String typeOfArray = getTypeOfArray(javaTypeName);
                model.openBlock("public " + typeOfArray + " get" + objName + 
                                "(int index) {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                          objName + "(int index)\");");
                model.openBlock("if ((" + objInstance + " == null && index == 0) || (" + 
                                objInstance + " != null && index == " + 
                                objInstance + ".length)) {");
                if (WSDLGenerator.isPrimitiveArray(javaTypeName)) {
                    model.add("return " + 
                              getDefaultValueOfType(typeOfArray) + ";");
                } else {
                    model.add("return new " + typeOfArray + "(\"" + 
                              getDefaultValueOfType(typeOfArray) + "\");");
                }
                model.closeBlock("}");
                model.add("return " + objInstance + "[index];");
                model.closeBlock("}");
            } else if (isBuiltInCollection(javaType)) {
                model.openBlock("public Object get" + objName + "(int index) {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                          objName + "(int index)\");");
                model.openBlock("if ((" + objInstance + " == null && index == 0) || (" + 
                                objInstance + " != null && index == " + 
                                objInstance + ".size())) {");
                model.add("return new Object();");
                model.closeBlock("}");
                model.add("return (" + objInstance + ".toArray())[index];");
                model.closeBlock("}");
            }

            // Boxed wrapper and special types get one more setter that takes the exposed form, so
            // a java.lang.Integer parameter also gets set<name>(int value). Plain types are
            // excluded because their exposed type equals the declared one, so the overload would
            // repeat the main setter's signature.
            if (!javaToWsdlType0Map.containsKey(javaType) &&
                !isComplexType && 
		!isBuiltInObject(javaType) &&
                !isEJBInterfaceObject(javaType) &&
                getWsdlType(javaType) != null) {
                model.openBlock("public void set" + objName + "(" + getWsdlType(javaType) + 
                                " value) {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                          objName + " wrapper\");");
		//certain java wrappers (java.lang.*)
		if (javaToWsdlType1Map.containsKey(javaType)) {
		    // The literal value is passed as objName, so the local becomes _value; the parameter
		    // name is passed as beanName and names the setter called on this.
		    addType1SetMethod2ConversionRules(model, javaType, "value", 
                                                     objName, codegenClsLoader);
		}
		//certain special Java datatypes (e.g., Calendar, BigInteger, ...)
		else if (javaToWsdlType2Map.containsKey(javaType)) {
	 	    addType2SetMethod2ConversionRules(model, javaType, "value", 
                                                     objName, codegenClsLoader);
		}
                model.closeBlock("}");
            }

         }
    }

    /**
     * For java.lang.Long and the parameter qty, this emits: java.lang.Long _value = new
     * java.lang.Long(value); this.setqty(_value); The call on this picks the wrapper-typed
     * overload, because the argument's static type is java.lang.Long.
     */
    private static void addType1SetMethod2ConversionRules(JavaClassSourceBuilder model,
							  String javaType,
							  String objName,
							  String beanName,
							  ClassLoader codegenClsLoader) 
    {
        model.add(javaType + " _" + objName + " = new " + javaType 
                           + "(" + objName + ");");
        model.add("this.set" + beanName + "(_" + objName + ");");
    }

    /**
     * Uses the same string and number conversions as addType2SetMethodConversionRules, but ends
     * with a call to the request's own setter instead of the bean's. BigDecimal is built here with
     * the double constructor.
     */
    private static void addType2SetMethod2ConversionRules(JavaClassSourceBuilder model,
							  String javaType,
							  String objName,
							  String beanName,
							  ClassLoader codegenClsLoader) 
    {
	if (javaType.equals("java.sql.Date"))
        {
            model.add(javaType + " _" + objName + " = " + javaType + ".valueOf(" + 
                      objName + ".substring(0, 10));");
        }
        else if (javaType.equals("java.sql.Time"))
        {
            model.add(javaType + " _" + objName + " = " + javaType + ".valueOf(" + 
                      objName + ".substring(11, 19));");
        }
        else if (javaType.equals("java.sql.Timestamp"))
        {
            model.add(javaType + " _" + objName + " = " + javaType + ".valueOf(" + 
                      objName + ".substring(0, 19).replace('T', ' ') + " + 
                      "\".000000000\");");
        }
        else if (javaType.equals("java.math.BigInteger"))
        {
            model.add(javaType + " _" + objName + " = " + javaType + ".valueOf(" + 
                      objName + ");");
        }
        else if (javaType.equals("java.math.BigDecimal"))
        {
            model.add(javaType + " _" + objName + " = new " + javaType + 
                      "(" + objName + ");");
        }

        model.add("this.set" + beanName + "(_" + objName + ");");
    }


    /**
     * Emits vector-backed indexed accessors for one parameter. The getter casts the element back
     * to the declared type and, for primitives, unboxes it with <prim>Value(). For IN, the first
     * set appends to the member vector and registers [vector, class, position]; later sets append
     * to the vector held in the operations entry.
     */
    private static void addConstructorMethodWSParamField(JavaClassSourceBuilder model, 
                                                         String paramType, 
                                                         int i, 
                                                         String objName, 
                                                         String javaType, 
                                                         String objInstance,
							 ClassLoader codegenClsLoader) {
        model.add("private java.util.Vector " + objInstance + "Collection" + 
                  " = new Vector();");
        if (paramType.equals("IN"))
            model.add("private boolean " + objInstance + "_isSet = " + 
                      "false;");
        model.openBlock("public " + javaType + " get" + objName + 
                        "(int index) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                  objName + "\");");
        if (DataTypeUtil.isPrimitiveType(javaType)) {
            model.add("return ((" + 
                      DataTypeUtil.getObjectTypeName(javaType) + ")" + 
                      objInstance + "Collection.get(index))." + 
                      javaType + "Value();");
        } else {
            model.add("return (" + javaType + ")" + objInstance + 
                      "Collection.get(index);");
        }
        model.closeBlock("}");
        model.openBlock("public void set" + objName + "(int index," + javaType + 
                        " value) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                  objName + "\");");
        // The index argument is not used by the setter; values are appended in call order.
        if (paramType.equals("IN")) {
            model.openBlock("if (" + objInstance + "_isSet) {");
            if (DataTypeUtil.isPrimitiveType(javaType)) {
                model.add("((java.util.Vector)((java.util.List)operations.get(\"set" + 
                          objName + "\")).get(0)).add(new " + 
                          DataTypeUtil.getObjectTypeName(javaType) + "(value));");
            } else {
                model.add("((java.util.Vector)((java.util.List)operations.get(\"set" + 
                          objName + "\")).get(0)).add(value);");
            }
            model.closeBlock("} else {");
            model.openBlock("");
            if (DataTypeUtil.isPrimitiveType(javaType)) {
                model.add(objInstance + "Collection.add(new " + 
                          DataTypeUtil.getObjectTypeName(javaType) + "(value));");
            } else {
                model.add(objInstance + "Collection.add(value);");
            }
            model.add("java.util.List list" + objName + 
                      " = new java.util.ArrayList();");
            model.add("list" + objName + ".add(" + objInstance + 
                      "Collection);");
            model.add("list" + objName + ".add(" + javaType + ".class);");
            model.add("list" + objName + ".add(new Integer(" + i + "));");
            model.add("operations.put(\"set" + objName + "\",list" + objName + 
                      ");");
            model.add(objInstance + "_isSet = true;");
            model.closeBlock("} // else");
        }
        model.closeBlock("}");
        if (paramType.equals("IN")) {
            model.openBlock("public boolean " + objName + "_isSet() {");
            model.add("return " + objInstance + "_isSet;");
            model.closeBlock("}");
        }
    }

    /**
     * Declares _<Name>_isSet and a Vector _<Name>Vector of <packageName>.<Name> wrappers, with
     * array, count, indexed get and indexed set accessors. The first access to an empty vector
     * registers it in operations at position 0 and marks it set: the getter registers it under
     * get<Name> and the setter under set<Name>. The registered list holds the vector itself, so
     * later additions are visible through the entry.
     */
    private static void addConstructorMethodWSCommonValue(String packageName, 
                                                          JavaClassSourceBuilder model, 
                                                          String objName,
							  ClassLoader codegenClsLoader) {

        String varName = "_" + objName + "Vector";
        model.add("private boolean _" + objName + "_isSet = false;");

        model.add("private java.util.Vector " + varName + " = new Vector();");
        // Vector.toArray returns a new array, so the caller receives a snapshot of the current
        // wrappers.
        model.openBlock("public java.lang.Object[] get" + objName + "() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                  objName + "():\" + " + varName + ".toArray());");
        model.add("return " + varName + ".toArray();");
        model.closeBlock("}");

        model.openBlock("public int count" + objName + "() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"count" + 
                  objName + "():\" + " + varName + ".size());");
        model.add("return " + varName + ".size();");
        model.closeBlock("}");

        model.openBlock("public " + packageName + "." + objName + " get" + 
                        objName + "(int index) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                  objName + "(\"+index+\")\");");
        model.openBlock("if (" + varName + ".size() == 0) {");
        model.add("java.util.List list" + objName + 
                  " = new java.util.ArrayList();");
        model.add("list" + objName + ".add(" + varName + ");");
        model.add("list" + objName + ".add(" + packageName + "." + objName + 
                  ".class);");
        model.add("list" + objName + ".add(new Integer(0));");
        model.add("operations.put(\"get" + objName + "\",list" + objName + 
                  ");");
        model.add("_" + objName + "_isSet = true;");
        model.closeBlock("} // if");
        // The getter fills a missing slot with a new wrapper. Vector.add(index, ...) requires
        // index <= size(), so slots must be reached at most one past the end: with size 2, get(2)
        // appends, and get(5) throws ArrayIndexOutOfBoundsException.
        model.openBlock("if (" + varName + ".size() < index + 1) {");
        model.add(varName + ".add(index, new " + packageName + "." + objName + 
                  "());");
        model.closeBlock("}");
        model.add("return (" + packageName + "." + objName + ")" + varName + 
                  ".get(index);");
        model.closeBlock("}");

        model.openBlock("public void set" + objName + "(int index, " + 
                        packageName + "." + objName + " value) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                  objName + "(\"+index+\"):\" + value);");
        model.openBlock("if (" + varName + ".size() == 0) {");
        model.add("java.util.List list" + objName + 
                  " = new java.util.ArrayList();");
        model.add("list" + objName + ".add(" + varName + ");");
        model.add("list" + objName + ".add(" + packageName + "." + objName + 
                  ".class);");
        model.add("list" + objName + ".add(new Integer(0));");
        model.add("operations.put(\"set" + objName + "\",list" + objName + 
                  ");");
        model.add("_" + objName + "_isSet = true;");
        model.closeBlock("} // if");
        // An index equal to size appends and an index below size replaces the element; a larger
        // index fails in Vector.add, as in the getter.
        model.openBlock("if (" + varName + ".size() < index + 1) {");
        model.add(varName + ".add(index, value);");
        model.closeBlock("} else {");
        model.openBlock("");
        model.add(varName + ".set(index, value);");
        model.closeBlock("}");
        model.closeBlock("}");

    }

    /**
     * Only IN adds members. They are named after the parameter type's simple name, so a.b.Address
     * gives getAddress(int index) and _AddressVector.
     */
    private static void addConstructorMethodWSParams(String packageName, 
                                                     ParameterDescriptor paramDesc, 
                                                     JavaClassSourceBuilder model, 
                                                     String paramType,
						     ClassLoader codegenClsLoader) {

        if (paramType.equals("IN")) {
            String objName = WSDLGenerator.extractClassName(paramDesc.getJavaType());
            addConstructorMethodWSCommonValue(packageName, model, objName, codegenClsLoader);
        }
    }


    /**
     * The members are named after the simple name of the method descriptor's getJavaType.
     */
    private static void addConstructorMethodWSReturnValue(String packageName, 
                                                          MethodDescriptor methodDesc, 
                                                          JavaClassSourceBuilder model, ClassLoader codegenClsLoader) {

        String objName = 
            WSDLGenerator.extractClassName(methodDesc.getJavaType());

        addConstructorMethodWSCommonValue( packageName, model, objName, codegenClsLoader);
    }
    
    /*
     * Adds count/set/get/add accessors for the responseCollection of a
     * MethodWSResponseType class, with elements typed as the remote
     * interface.
     */
    private static void addMethodWSReturnCollectionValue(MethodDescriptor methodDesc, 
                                                         JavaClassSourceBuilder model, 
                                                         String remoteInterfaceFullname, 
                                                         String className,
							 ClassLoader codegenClsLoader) {

        // Nothing is emitted for a method without a return value. set(int, result) replaces an
        // existing element through Vector.set, so the index must be below count; the array setters
        // append every element to whatever is already there.
        if (methodDesc.getHasReturn()) {
          model.openBlock("public int count" + className + "() { ");
          model.add("return this.responseCollection.size();");
          model.closeBlock("}");

          model.openBlock("public void set" + className + " (int index, " + 
                          remoteInterfaceFullname + " result) {");
          model.add("responseCollection.set(index, result);");
          model.closeBlock("}");
          model.openBlock("public void set" + className + " (" + 
                          remoteInterfaceFullname + " [] responses) {");
          model.openBlock("for (int i=0;i < responses.length; i++) {");
          model.add("responseCollection.add (responses[i]);");
          model.closeBlock("}");
          model.closeBlock("}");
          model.openBlock("public void set" + className + 
                          " (java.lang.Object[] responses) {");
          model.openBlock("for (int i=0;i < responses.length; i++) {");
          // The Object[] overload casts each element to the remote interface. An element of
          // another type stops the loop with a ClassCastException, and the elements before it stay
          // added.
          model.add("responseCollection.add ((" + remoteInterfaceFullname + 
                    ")responses[i]);");
          model.closeBlock("}");
          model.closeBlock("}");
          model.openBlock("public java.lang.Object[] get" + className + 
                          "() {");
          model.add("return responseCollection.toArray();");
          model.closeBlock("}");

          model.openBlock("public " + remoteInterfaceFullname + " get" + 
                          className + "(int index) {");
          model.add("return (" + remoteInterfaceFullname + 
                    ")responseCollection.get(index);");
          model.closeBlock("}");
          model.openBlock("public void add" + className + " (" + 
                          remoteInterfaceFullname + " response) {");
          model.add("responseCollection.add(response);");
          model.closeBlock("}");
        }
    }

    /*
     * Adds count/set/get/add accessors for the responseCollection of a
     * MethodWSResponseType class for a method returning an array;
     * elements of primitive arrays are boxed.
     */
    private static void addMethodWSReturnArrayValue(MethodDescriptor methodDesc, 
                                                         JavaClassSourceBuilder model, 
                                                         String remoteInterfaceFullname, 
                                                         String className,
							 ClassLoader codegenClsLoader){

        // Emits the same accessors as addMethodWSReturnCollectionValue, plus a setter for the
        // method's own array type.
        if (methodDesc.getHasReturn()) {
          model.openBlock("public int count" + className + "() { ");
          model.add("return this.responseCollection.size();");
          model.closeBlock("}");

          model.openBlock("public void set" + className + " (int index, " + 
                          remoteInterfaceFullname + " result) {");
          model.add("responseCollection.set(index, result);");
          model.closeBlock("}");
          model.openBlock("public void set" + className + " (" + 
                          remoteInterfaceFullname + " [] responses) {");
          model.openBlock("for (int i=0;i < responses.length; i++) {");
          model.add("responseCollection.add (responses[i]);");
          model.closeBlock("}");
          model.closeBlock("}");
          model.openBlock("public void set" + className + " ("+ getArrayType(methodDesc.getReturnType()) + " responses) {");
          model.openBlock("for (int i=0;i < responses.length; i++) {");
	  if (WSDLGenerator.isPrimitiveArray(methodDesc.getReturnType())) {
              model.add("responseCollection.add(new " + getClassOfArray(methodDesc.getReturnType()) + "(responses[i]));");
          } else {
              model.add("responseCollection.add(responses[i]);");
          }
          model.closeBlock("}");
          model.closeBlock("}");

          model.openBlock("public java.lang.Object[] get" + className + 
                          "() {");
          model.add("return responseCollection.toArray();");
          model.closeBlock("}");

          model.openBlock("public " + remoteInterfaceFullname + " get" + 
                          className + "(int index) {");
          model.add("return (" + remoteInterfaceFullname + 
                    ")responseCollection.get(index);");
          model.closeBlock("}");
          model.openBlock("public void add" + className + " (" + 
                          remoteInterfaceFullname + " response) {");
          model.add("responseCollection.add(response);");
          model.closeBlock("}");
        }
    }


    /*
     * Adds count/set/get/add accessors for the responseCollection of a
     * constructor response type class, with elements typed as the
     * wrapper class <packageName>.<TypeName>.
     */
    private static void addConstructorMethodWSReturnCollectionValue(String packageName, 
                                                                    String javaType, 
                                                                    JavaClassSourceBuilder model, 
                                                                    String className,
								    ClassLoader codegenClsLoader) {

        // The accessors match addMethodWSReturnCollectionValue, but the elements are typed as the
        // wrapper <packageName>.<SimpleName>, so a.b.Address under package p gives p.Address.
        String resultType = packageName + "." + 
            WSDLGenerator.extractClassName(javaType);
        model.openBlock("public int count" + className + "() { ");
        model.add("return this.responseCollection.size();");
        model.closeBlock("}");

        model.openBlock("public void set" + className + " (int index, " + 
                        resultType + " result) {");
        model.add("responseCollection.set(index, result);");
        model.closeBlock("}");

        model.openBlock("public void set" + className + " (" + resultType + 
                        "[] responses) {");
        model.openBlock("for (int i=0;i < responses.length; i++) {");
        model.add("responseCollection.add (responses[i]);");
        model.closeBlock("}");
        model.closeBlock("}");

        model.openBlock("public void set" + className + " (java.lang.Object[] responses) {");
        model.openBlock("for (int i=0;i < responses.length; i++) {");
        model.add("responseCollection.add ((" + resultType + 
                  ")responses[i]);");
        model.closeBlock("}");
        model.closeBlock("}");

        model.openBlock("public java.lang.Object[] get" + className + 
                        "() {");
        model.add("return responseCollection.toArray();");
        model.closeBlock("}");

        model.openBlock("public " + resultType + " get" + className + 
                        "(int index) {");
        model.add("return (" + resultType + ")responseCollection.get(index);");
        model.closeBlock("}");

        model.openBlock("public void add" + className + " (" + resultType + 
                        " response) {");
        model.add("responseCollection.add(response);");
        model.closeBlock("}");

    }


    /*
     * Adds methods for getting and setting return parameters, specifically
     * the methodReturnValue for MethodWSResponseType classes.
     * 
     *       private java.lang.String _ReturnValue;
     * 
     *       public void setReturnValue(java.lang.String value)     
     *       {
     *    _ReturnValue = value;
     *       }
     * 
     *       public java.lang.String getReturnValue()     
     *       {
     *    return _ReturnValue;
     *       }
     * 
     */
    private static void addMethodWSReturnValue(String packageName, 
                                               MethodDescriptor methodDesc, 
                                               JavaClassSourceBuilder model, 
                                               String remoteInterfaceFullname,
					       ClassLoader codegenClsLoader) throws IOException, 
                                               Exception {

        // Nothing is emitted when the method returns nothing.
        if (methodDesc.getHasReturn()) {
            String objName = METHOD_RETURN_VALUE_NAME;
            String objInstance = "_" + objName;
            String javaType;

            // If method is "create" or "findByPrimaryKey", use remote interface instead
            if (!(isCreateMethod(methodDesc.getJavaName()))
                && !(isFindByPrimaryKeyMethod(methodDesc.getJavaName()))) {
                javaType = methodDesc.getReturnType();
            } else {
                // Create methods and findByPrimaryKey are typed as the bean's remote interface,
                // while other find methods keep their declared return type.
                javaType = remoteInterfaceFullname;
            }

            // A complex return type that is not built-in, not an EJB interface and not the remote
            // interface is held as its wrapper: setReturnValue takes the raw object and wraps it,
            // and getReturnValue returns the wrapper. The wrapper class is written from here only
            // when the descriptor marks the type as unique.
            if (methodDesc.getHasComplexReturnType() && 
                !isBuiltInObject(javaType) &&
                !isEJBInterfaceObject(javaType) &&
                !javaType.equals(remoteInterfaceFullname)) {
                if (methodDesc.getUniqueComplexType())
                    addMethodWSTypeWrapper(packageName, methodDesc, codegenClsLoader);
                String typeName = 
                    WSDLGenerator.extractClassName(javaType);
                String wrapperType = packageName + "." + typeName;
                model.add("private " + wrapperType + " " + objInstance + 
                          ";");

                model.openBlock("public " + wrapperType + " get" + 
                                objName + "() {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                          objName + " wrapper\");");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"raw return object is:\" + " + 
                          objInstance + ");");
                model.add("return " + objInstance + ";");
                model.closeBlock("}");

                model.openBlock("public void set" + objName + "(" + 
                                javaType + " value) {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                          objName + " wrapper\");");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"raw value to be set is:\" + value);");
                model.add(objInstance + " = new " + wrapperType + "();");
                // Each set creates a fresh wrapper and hands it the raw value through the
                // wrapper's whole-object setter.
                model.add(objInstance + ".set" + typeName + "(value);");
                model.closeBlock("}");
            } else {
                model.add("private " + javaType + " " + objInstance + ";");
                model.openBlock("public void set" + objName + "(" + 
                                javaType + " value) {");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                          objName + "\");");
                model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"raw value to be set is:\" + value);");
                model.add(objInstance + " = value;");
                model.closeBlock("}");

                // Plain types, the complex types not wrapped above, built-ins, EJB interface types
                // and the remote interface are returned as stored.
                if (javaToWsdlType0Map.containsKey(javaType) || 
                    methodDesc.getHasComplexReturnType() ||
                    isBuiltInObject(javaType) ||
                    isEJBInterfaceObject(javaType) ||
                    javaType.equals(remoteInterfaceFullname)) {
                    model.openBlock("public " + javaType + " get" + 
                                    objName + "() {");
                    model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                              objName + "\");");
                    model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"raw return object is:\" + " + 
                              objInstance + ");");
                    model.add("return " + objInstance + ";");
                    model.closeBlock("}");
                } else {
                    // Wrapper and special types get a getter that returns the exposed form, so a
                    // java.lang.Long return gives long getReturnValue() returning
                    // _value.longValue(). A type with no exposed form gets no getter.
                    if (getWsdlType(javaType) != null) {
                        model.openBlock("public " + getWsdlType(javaType) + 
                                        " get" + objName + "() {");
                        if (javaToWsdlType1Map.containsKey(javaType)) {
                            // Here the field name, such as _ReturnValue, goes in objName and
                            // beanName names the local copy. The emitted code therefore copies
                            // the stored value into _value and converts it.
                            addType1GetMethod2ConversionRules(model, javaType, 
                                                              objInstance, "value", codegenClsLoader);
                        } else if (javaToWsdlType2Map.containsKey(javaType)) {
                            addType2GetMethod2ConversionRules(model, javaType, 
                                                              objInstance, "value", codegenClsLoader);
                        }

                        model.closeBlock("}");
                    }

                }

            }

        }
    }

    /**
     * Emits a local copy followed by an unboxing return. objName is the expression that is read
     * and beanName names the local, so (_ReturnValue, value) with java.lang.Long gives
     * java.lang.Long _value = _ReturnValue; return _value.longValue();
     */
    private static void addType1GetMethod2ConversionRules(JavaClassSourceBuilder model,
							  String javaType,
							  String objName,
							  String beanName,
							  ClassLoader codegenClsLoader) {
        model.add(javaType + " _" + beanName + " = " + objName + ";");
        model.add("return _" + beanName + "." + 
              (String)javaToWsdlType1Map.get(javaType) + "Value();");
    }


     /**
      * Works like addType2GetMethodConversionRules, but reads the expression given in objName
      * instead of calling a bean getter, storing it in the local _<beanName>.
      */
     private static void addType2GetMethod2ConversionRules(JavaClassSourceBuilder model,
							   String javaType,
							   String objName,
							   String beanName,
							   ClassLoader codegenClsLoader) {
        model.add(javaType + " _" + beanName + " = " + objName + ";");

        if (javaType.equals("java.sql.Date")) {
            model.add("return _" + beanName + ".toString() + \"T00:00:00Z\";");
        } else if (javaType.equals("java.sql.Time")) {
            model.add("return \"0001-01-01T\" + _" + beanName + ".toString() + \"Z\";");
        } else if (javaType.equals("java.sql.Timestamp")) {
            model.add("return _" + beanName + ".toString().replace('.','Z').substring(0,20).replace(' ','T');");
        } else if (javaType.equals("java.math.BigInteger") ||
                   javaType.equals("java.math.BigDecimal")) {
            model.add("return _" + beanName + "." + 
                      (String)javaToWsdlType2Map.get(javaType) + "Value();");
        }
    }


    // Entry of this module

    public static void generate(File mWorkingDir, 
                                String packageName, 
                                MethodDescriptor methodDesc, 
                                String otdName, 
                                String remoteInterfaceFullname,
				ClassLoader codegenClsLoader) throws Exception {
        
	// Every writer below builds its File from this static field, so it is assigned first. Because
	// the directory and the complex-type map are static, one generate call must finish before
	// another starts.
	MethodWSClassGenerator.mWorkingDir = mWorkingDir;
        methodDesc.getJavaName();

        // Generate request class
        addMethodWSRequestClass(methodDesc, packageName, otdName, 
                                remoteInterfaceFullname, codegenClsLoader);
        // Generate response class
        addMethodWSResponseClass(methodDesc, packageName, 
                                 remoteInterfaceFullname, codegenClsLoader);

        // Handle complex types for child nodes.

        // Loop through the parameters
        ArrayList params = methodDesc.getParameters();

        // Each parameter whose complex type is marked unique gets a constructor request and
        // response pair, in parameter order. By now userComplexTypeMap may already hold types
        // registered while earlier wrappers were written, and getWsdlType will find them.
        if (params != null) {
            for (int i = 0; i < methodDesc.getNumParameters(); i++) {
                ParameterDescriptor paramDesc = 
                    (ParameterDescriptor)params.get(i);
                if (hasComplexTypeConstructor(paramDesc)) {
                    addComplexTypeConstructorMethodWSRequestClass(paramDesc, 
                                                                  packageName, 
                                                                  otdName, codegenClsLoader);
                    addComplexTypeConstructorMethodWSResponseClass(paramDesc, 
                                                                   packageName,
								   codegenClsLoader);
                }
            }
        }

        // Handle complex type for return value separately
        if (hasComplexTypeConstructor(methodDesc)) {
            // The return type gets its own constructor pair when hasComplexTypeConstructor accepts
            // the method descriptor.
            addComplexTypeConstructorMethodWSRequestClass(methodDesc, 
                                                          packageName, 
                                                          otdName, codegenClsLoader);
            // After this call, the complex-type map is cleared, so the next generate call starts
            // without this method's types.
            addComplexTypeConstructorMethodWSResponseClass(methodDesc, 
                                                           packageName, codegenClsLoader);
        }

	//Forget the complex types collected for this method
	userComplexTypeMap.clear();
    }
    
    /**
     * A parameter needs constructor classes only when its descriptor marks the complex type as
     * unique and it is neither an EJB interface type nor java.util.Collection, java.util.Set or
     * java.lang.Object.
     */
    private static boolean hasComplexTypeConstructor(ParameterDescriptor paramDesc) {
        return (
		paramDesc.getUniqueComplexType() &&
                !isEJBInterfaceObject(paramDesc.getJavaType()) &&
                !isBuiltInObject(paramDesc.getJavaType()));
    }

    /**
     * For the return type, the method must also belong to the remote interface type, be a business
     * method and not return an array. The EJB and built-in checks here use getJavaType, not
     * getReturnType.
     */
    private static boolean hasComplexTypeConstructor(MethodDescriptor methodDesc) {
        return (
		methodDesc.getUniqueComplexType() &&
                methodDesc.getInterfaceType().equals("WEBLOGIC_REMOTEINTERFACETYPE") &&
                isBusinessMethod(methodDesc.getJavaName()) &&
                !WSDLGenerator.isArrayType(methodDesc.getReturnType()) &&
                !isEJBInterfaceObject(methodDesc.getJavaType()) &&
                !isBuiltInObject(methodDesc.getJavaType()));
    }
    
    /**
     * Types treated as generic containers: java.util.Collection, java.util.Set and
     * java.lang.Object. The match is on the exact name, so java.util.List is not included.
     */
    private static boolean isBuiltInObject(String type) {
        return (type.equals("java.util.Collection") || 
                type.equals("java.util.Set") || 
                type.equals("java.lang.Object"));
    }

    /**
     * The same as isBuiltInObject without java.lang.Object; it decides whether a parameter gets an
     * indexed getter over its elements.
     */
    private static boolean isBuiltInCollection(String type) {
        return (type.equals("java.util.Collection") || 
                type.equals("java.util.Set")); 
    }

    /**
     * Any name that starts with neither create nor find, ignoring case, is a business method; for
     * example getBalance is one, while findAll and CreateUser are not.
     */
    private static boolean isBusinessMethod(String methodName) {
        return (!isCreateMethod(methodName) && 
                !isFindMethod(methodName));
    }

    /**
     * Exact matches against the javax.ejb container and handle types. Parameters and returns of
     * these types are passed as they are, without wrappers or constructor classes.
     */
    private static boolean isEJBInterfaceObject(String type) {
        return (type.equals("javax.ejb.EJBObject") || 
                type.equals("javax.ejb.Handle") || 
                type.equals("javax.ejb.EJBHome") || 
                type.equals("javax.ejb.HomeHandle") || 
                type.equals("javax.ejb.EntityContext") || 
                type.equals("javax.ejb.SessionContext") || 
                type.equals("javax.ejb.EJBLocalObject") || 
                type.equals("javax.ejb.EJBLocalHome") || 
                type.equals("javax.ejb.EJBMetaData"));
        
    }

    /**
     * Case-insensitive prefix test. regionMatches compares the first six characters of methodName
     * with create while ignoring case, so createAccount and CREATE match, and a name shorter than
     * six characters cannot match.
     */
    private static boolean isCreateMethod(String methodName) {
        return methodName.regionMatches(true, 0, 
                                        MethodWSClassGenerator.METHOD_CREATE_TAG, 
                                        0, 
                                        MethodWSClassGenerator.METHOD_CREATE_TAG.length());
    }

    /**
     * The same prefix test for find, so findByPrimaryKey, findAll and finder all match.
     */
    private static boolean isFindMethod(String methodName) {
        return methodName.regionMatches(true, 0, 
                                        MethodWSClassGenerator.METHOD_FIND_TAG, 
                                        0, 
                                        MethodWSClassGenerator.METHOD_FIND_TAG.length());
    }

    /**
     * Prefix test for findByPrimaryKey, so a longer name that starts with it also matches.
     */
    private static boolean isFindByPrimaryKeyMethod(String methodName) {
        return methodName.regionMatches(true, 0, 
                                        MethodWSClassGenerator.METHOD_FINDBYPRIMARYKEY_TAG, 
                                        0, 
                                        MethodWSClassGenerator.METHOD_FINDBYPRIMARYKEY_TAG.length());
    }

    /**
     * Adds the implicit remote-interface member to a business-method request. Its setter registers
     * the stub under setRemoteInterface with position numOfParameters, one past the last real
     * parameter, so a method with three parameters records 3.
     */
    private static void addMethodWSRemoteInterface(String remoteInterfaceFullName, 
                                                   JavaClassSourceBuilder model, 
                                                   int numOfParameters,
						   ClassLoader codegenClsLoader) {
        String objName = METHOD_REMOTE_INTERFACE;
        String javaType = remoteInterfaceFullName;
        String objInstance = "_" + objName;

        model.add("private " + javaType + " " + objInstance + ";");
        model.add("private boolean " + objInstance + "_isSet = false;");
        model.openBlock("public " + javaType + " get" + objName + "() {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"get" + 
                  objName + "\");");
        model.add("return " + objInstance + ";");
        model.closeBlock("}");
        model.openBlock("public void set" + objName + "(" + javaType + 
                        " value) {");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"set" + 
                  objName + "\");");
        model.add("if (this.logger.isDebugEnabled()) this.logger.debug(\"value=\"+value);");
        model.add(objInstance + " = value;");

        model.add("java.util.List list" + objName + 
                  " = new java.util.ArrayList();");
        if (DataTypeUtil.isPrimitiveType(javaType)) {
            model.add("list" + objName + ".add(new " + 
                      DataTypeUtil.getObjectTypeName(javaType) + 
                      "(value));");
            model.add("list" + objName + ".add(" + javaType + ".class);");
        } else {
            model.add("list" + objName + ".add(value);");
            model.add("list" + objName + ".add(" + javaType + ".class);");
        }
        // The position comes from the parameter count rather than a loop index, which keeps it
        // clear of the positions 0 to numOfParameters - 1 used by the real parameters.
        model.add("list" + objName + ".add(new Integer(" + numOfParameters + 
                  "));");

        model.add("operations.put(\"set" + objName + "\",list" + objName + 
                  ");");
        model.add(objInstance + "_isSet = true;");
        model.closeBlock("}");
        model.openBlock("public boolean " + objName + "_isSet() {");
        model.add("return " + objInstance + "_isSet;");
        model.closeBlock("}");
    }

    /**
     * Emits code that writes one value. A primitive uses the stream call for its type; an object
     * is written as a true flag followed by writeObject, or as a false flag alone when null. The
     * value must be read back with handleReadObject and the same type.
     */
    private static void handleWriteObject(JavaClassSourceBuilder model,
                                          String javaType, String objInstance) {

        if (DataTypeUtil.isPrimitiveType(javaType)) {
            if (javaType.equalsIgnoreCase("boolean"))
                model.add("out.writeBoolean(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("byte"))
                model.add("out.writeByte(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("double"))
                model.add("out.writeDouble(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("float"))
                model.add("out.writeFloat(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("int"))
                model.add("out.writeInt(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("long"))
                model.add("out.writeLong(" + objInstance + ");");
            else if (javaType.equalsIgnoreCase("short"))
                model.add("out.writeShort(" + objInstance + ");");
        } else {

            // a presence flag precedes the object
            model.openBlock("if(" + objInstance + " != null) {");
            model.add("out.writeBoolean(true);");
            model.add("out.writeObject(" + objInstance + ");");
            model.add("} else {");
            model.add("out.writeBoolean(false);");
            model.closeBlock("}");


        }
    }


    /**
     * Mirrors handleWriteObject. For objects it declares a local hasObject<i>, so each call within
     * one generated method needs a distinct i. The value read is cast to javaType, which must
     * therefore be a source type such as int[] rather than [I.
     */
    private static void handleReadObject(JavaClassSourceBuilder model,
                                         String javaType, 
                                         String objInstance, int i) {
        if (DataTypeUtil.isPrimitiveType(javaType)) {
            if (javaType.equalsIgnoreCase("boolean"))
                model.add("this." + objInstance + " = in.readBoolean();");
            else if (javaType.equalsIgnoreCase("byte"))
                model.add("this." + objInstance + " = in.readByte();");
            else if (javaType.equalsIgnoreCase("double"))
                model.add("this." + objInstance + " = in.readDouble();");
            else if (javaType.equalsIgnoreCase("float"))
                model.add("this." + objInstance + " = in.readFloat();");
            else if (javaType.equalsIgnoreCase("int"))
                model.add("this." + objInstance + " = in.readInt();");
            else if (javaType.equalsIgnoreCase("long"))
                model.add("this." + objInstance + " = in.readLong();");
            else if (javaType.equalsIgnoreCase("short"))
                model.add("this." + objInstance + " = in.readShort();");
        } else {
            model.add("boolean hasObject" + i + "= in.readBoolean();");
            model.openBlock("if(hasObject" + i + ") {");
            model.add("this." + objInstance + " = (" + javaType + 
                      ") in.readObject();");
	    model.add(" } else { ");
            model.add("this." + objInstance + " = null;");
            model.closeBlock("}");

        }

    }

    /**
     * Loads and initializes the class through findtheClass and reports whether it is an interface.
     * It expects the class to be loadable, because the lookup result is used directly.
     */
    private static boolean IsInterfaceClass(String fullClassName, ClassLoader codegenClsLoader)
    {
	boolean isIntf = false;
	Class   aClass = null;

        aClass  = findtheClass(fullClassName, true, codegenClsLoader);
        if (aClass.isInterface())
        {
            isIntf = true;
        }

	return isIntf;
    }

    /**
     * True only when Class.getConstructor() finds a public no-argument constructor. A missing
     * constructor, or any other failure, including a class that could not be loaded, leaves the
     * result false. A null or empty name is logged at debug level and gives false.
     */
    private static boolean hasEmptyConstructor(String fullClassName, ClassLoader codegenClsLoader)
    {
        boolean hasEmptyConstr = false;
        Class   aClass = null;

	if (fullClassName != null && fullClassName.length() > 0)
	{
        	aClass  = findtheClass(fullClassName, true, codegenClsLoader);
        	try
        	{
            		aClass.getConstructor(); 
            		hasEmptyConstr = true;
        	}
        	catch (Exception e)
        	{
            		if (e instanceof NoSuchMethodException) 
            		{
                		hasEmptyConstr = false;
            		}
        	}
	}
	else
	{
		String msg = "MethodWSClassGenerator: hasEmptyConstructor: " +
           "fullClassName is null or empty";
		mLogger.debug(msg);
	}
        return hasEmptyConstr;
    }

    /**
     * Looks up a public set<baseName>(argType) or get<baseName>() method, including inherited
     * public ones, as getMethod does. Any failure, including an argument type that cannot be
     * loaded, gives false. Example: baseName Name with setterType true and argTypeName
     * java.lang.String checks for setName(java.lang.String).
     */
    private static boolean hasAccessors(String fullClassName, String baseName,
                                        String argTypeName, boolean setterType, ClassLoader codegenClsLoader)
    {
        boolean rtnValue  = false;
        Class   aClass = null;
	Class   argTypeClass = null;

	if (fullClassName != null && fullClassName.length() > 0 && baseName != null && baseName.length() > 0)
	{
		aClass = findtheClass(fullClassName, true, codegenClsLoader);
		if (aClass != null)
		{
        		try
        		{
				Method m = null;
				if (setterType)
				{
					argTypeClass = findtheClass(argTypeName, true, codegenClsLoader);
					m = aClass.getMethod("set" + baseName, argTypeClass);
            				rtnValue = true;
				}
				else
				{
					
            				// getMethod treats a null parameter list as an empty one, so this
            				// finds the getter that takes no parameters.
            				m = aClass.getMethod("get" + baseName, null);
					rtnValue = true;

				}
        		}
        		catch (Exception e)
        		{
        		}
		}
	}
	else
	{
		String msg = "MethodWSClassGenerator: hasAccessors: " +
           "baseName or fullClassName is null or empty";
		mLogger.debug(msg);
	}
        return rtnValue;
    }

    /**
     * Finds the same accessor as hasAccessors and returns the fully qualified names of its
     * declared exceptions, in declaration order. An accessor that declares none gives an empty
     * array, and a failed lookup gives null.
     */
    private static String[] getAccessorsExceptions(String fullClassName, String baseName,
                                        String argTypeName, boolean setterType, ClassLoader codegenClsLoader)
    {
        String[] exceptionTypes  = null;
	Class[]  exceptionClassTypes = null;
        Class   aClass = null;
	Class   argTypeClass = null;

	if (fullClassName != null && fullClassName.length() > 0 && baseName != null && baseName.length() > 0)
	{
        	aClass  = findtheClass(fullClassName, true, codegenClsLoader);
		if (aClass != null)
		{
        		try
        		{
				Method m = null;
				if (setterType)
				{
					argTypeClass = findtheClass(argTypeName, true, codegenClsLoader);
					m = aClass.getMethod("set" + baseName, argTypeClass);
				}
				else
				{
				   m = aClass.getMethod("get" + baseName, null);
				}

				try
				{
					exceptionClassTypes = m.getExceptionTypes();
					exceptionTypes = new String[exceptionClassTypes.length];
					for (int k = 0; k < exceptionClassTypes.length; k++)
					{
						  exceptionTypes[k] = exceptionClassTypes[k].getName();
					}
				}
				catch (Exception ex)
				{
						String msg = "MethodWSClassGenerator: getAccessorsExceptions: " + StringUtil.stack2string(ex);
						mLogger.debug(msg);
				}		   
        		}
        		catch (Exception e)
        		{
                		// ExceptionUtil builds the message from the failure and the accessor name;
                		// the message is logged at debug level and null is returned.
                		String msg = ExceptionUtil.handleGetMethodJavaLangException(e,
                        	"MethodWSClassGenerator: getAccessorsExceptions: ", "set(get)" + baseName);
				mLogger.debug(msg);
					exceptionTypes = null;
        		}
		}
	}
	else
	{
		String msg = "MethodWSClassGenerator: getAccessorsExceptions: " +
           "baseName is null or empty";
		mLogger.debug(msg);
	}
        return exceptionTypes;
    }

    /**
     * Emits the body of a property accessor that goes through the bean method:
     * instance.set<beanName>(objName) for a setter, or return instance.get<beanName>() for a
     * getter. When the bean method declares exceptions, the call is wrapped in try with one catch
     * per exception that logs its message; when it declares none, or the lookup fails, the call is
     * emitted without a try.
     */
    private static void genAccessorsCodeSnippet(
				String fullClassName, String objName, String beanName, 
				String argTypeName, boolean setterType, ClassLoader codegenClsLoader,
                                JavaClassSourceBuilder model) 
    {


	if (fullClassName != null && fullClassName.length() > 0) 
	{
		String[] exceptionsArray = getAccessorsExceptions(fullClassName, beanName, argTypeName, 
									setterType, codegenClsLoader);

		if ((exceptionsArray != null) && (exceptionsArray.length > 0))
		{
		    model.add("try {");
		    if (setterType)
		    {
			model.add("instance.set" + beanName + "(" + objName + ");");
		    }
		    else
		    {
            		model.add("return instance.get" + beanName + "();");
		    }

		    for (int j = 0; j < exceptionsArray.length; j++)
		    {
			String exTypeName = exceptionsArray[j];
			// Builds the catch variable name from the simple exception name, so
			// java.rmi.RemoteException gives RemoteException, then remoteexception, then
			// remoteexceptionCaught.
			String exName = exTypeName.substring(exTypeName.lastIndexOf(".") + 1,
												   exTypeName.length());
			exName = exName.toLowerCase();
			exName = exName + "Caught";
			model.add("} catch (" + exTypeName + " " + exName + ") {");
            		model.add("logger.error(\"Exception caught in \" + getClass().getName() + \":\" + " + exName + ".getMessage());");
		    }
		    
		    model.add("}");

		}
		else
		{
			if (setterType)
			{
			    model.add("instance.set" + beanName + "(" + objName + ");");
			}
			else
			{
            		    model.add("return instance.get" + beanName + "();");
			}
		}
	}
	else
	{
		String msg = "MethodWSClassGenerator: genAccessorsCodeSnippet: " +
           "fullClassName is null or empty";
		mLogger.debug(msg);
	}
    }
    
    /**
     * Loads a class by name with the supplied loader, or with the thread's context class loader
     * when none is given, and runs static initializers when initialize is true. It returns null on
     * any failure. Exceptions such as ClassNotFoundException and errors such as
     * NoClassDefFoundError or ExceptionInInitializerError are caught and logged at debug level
     * through ExceptionUtil.
     */
    private static Class findtheClass(String fullClassName, boolean initialize, ClassLoader codegenClsLoader)
    {
        Class aClass = null;
        // load the class using the codegen ClassLoader
	if (fullClassName != null && fullClassName.length() > 0)
	{
        	try
        	{
				// The supplied class loader is preferred, so classes from the EJB being processed
				// are found even when the current thread's loader cannot see them.
				if(codegenClsLoader!=null)
				{
					aClass  = Class.forName(fullClassName, 
                                    initialize, codegenClsLoader);
				}
				else
        		{
           			aClass  = Class.forName(fullClassName, 
                                    initialize, Thread.currentThread().getContextClassLoader());
        		}	
           }
           catch (Exception e)
        	{
                String msg = ExceptionUtil.handleForNameJavaLangException(e,
                        "MethodWSClassGenerator: findtheClass: ", fullClassName);
                mLogger.debug(msg);
        	}
        	catch (java.lang.Error er)
        	{
                String msg = ExceptionUtil.handleForNameJavaLangError(er,
                        "MethodWSClassGenerator: findtheClass: ", fullClassName);
                mLogger.debug(msg);
        	}
	}
	else
	{
           String msg = "MethodWSClassGenerator: findtheClass: " +
           "fullClassName is null or empty";
           mLogger.debug(msg);
	}
        return aClass;
    }
}
