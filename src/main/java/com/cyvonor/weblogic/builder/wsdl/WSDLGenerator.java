/*
 * Builds a WSDL document in memory from OTD metadata and writes it to a file. The constructor that
 * takes a project path must run first: it fetches the repository manager and creates the document
 * and its definitions under the target namespace. generate() then creates one port type and, for
 * each EJB object in the model derived from the container, calls MethodWSDLGenerator to add
 * operations. Those calls record request and response types in the static complexTypes map, which
 * generate() later turns into an xsd:schema inside the types element. generateWSDL() serializes
 * the result, and the static helpers map Java type names to xsd-qualified or tns-qualified type
 * names.
 */
package com.cyvonor.weblogic.builder.wsdl;

import com.cyvonor.bpms.common.model.QName;
import com.cyvonor.bpms.common.model.XMLComment;
import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.Types;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;
import com.cyvonor.bpms.common.repository.EInsightManager;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.weblogic.builder.model.EJBObject;
import com.cyvonor.weblogic.builder.model.EJBObjectImpl;
import com.cyvonor.weblogic.builder.model.EJBObjectModelFactory;
import com.cyvonor.weblogic.builder.model.EJBObjectModelImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WSDLGenerator {
    /**
     * Appended to the first OTD tree's Java name to name the port type; for example, "Orders"
     * becomes "Orders_WebService".
     */
    private static final String WEBSERVICE_TAG = "_WebService";

    private static final String LISTENTER_TAG = "_Listener";

    static public final String WEBSERVICE_DEFAULT_TARGETNAMESPACE = "tns";

    static public final String WL_WEBSERVICE_EXCEPTION_CLASSNAME = "EjbWebServiceException";

    static public final String XSD_COMPLEXTYPE = "complexType";

    static public final String XSD_ELEMENT = "element";

    static public final String XSD_SEQUENCE = "sequence";

    /**
     * Bound to the "wsdl" prefix on the types element.
     */
    private static final String WSDL_TARGETNAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Keys are exact Java type names, so an unqualified "String" does not match; values are
     * xsd-prefixed names.
     */
    public static HashMap builtInTypes;

    public static HashMap builtInCollections;

    public static HashMap builtInEncodedTypes;

    private File workingDir;

    /**
     * Next slot passed to setPortType; it is incremented after each port type, so each generate()
     * call adds a new port type after any earlier one.
     */
    private int portTypeIndex = 0;

    /**
     * Created lazily inside the loop in generate(), so it stays null when the model has no
     * objects.
     */
    private ArrayList ejbObjectList = null;

    /**
     * Static and shared by every instance. MethodWSDLGenerator fills it with operation name to
     * type name entries, and populateWsdlTypeSchema reads it.
     */
    public static HashMap complexTypes;

    private WSDLDocument wsdlDoc = null;

    private WSDLDefinitions wsdlDefinitions = null;

    private Types types = null;

    private ExtensibilityElement schemaRoot = null;

    /**
     * Base namespace; initWSDL appends "/" and the project path when one is given.
     */
    private String targetNamespace = "urn:weblogic:weblogicService";

    // Pointer to Enterprise Repository Manager
    private EInsightManager eInsightManager = null;

    /**
     * Set by generate() and passed on to MethodWSDLGenerator.populateSchema when the schema is
     * built.
     */
    private EJBObjectModelImpl ejbModel = null;

    static {
        builtInTypes = new HashMap();

        builtInTypes.put("byte[]", "xsd:base64Binary");
        builtInTypes.put("boolean", "xsd:boolean");
        builtInTypes.put("byte", "xsd:byte");
        builtInTypes.put("java.util.Calendar", "xsd:dateTime");
        builtInTypes.put("java.math.BigDecimal", "xsd:decimal");
        builtInTypes.put("double", "xsd:double");
        builtInTypes.put("float", "xsd:float");
        // This put replaces the one for the same "byte[]" key above, so the map holds
        // xsd:hexBinary for byte[].
        builtInTypes.put("byte[]", "xsd:hexBinary");
        builtInTypes.put("int", "xsd:integer");
        builtInTypes.put("java.math.BigInteger", "xsd:long");
        builtInTypes.put("long", "xsd:long");
        builtInTypes.put("javax.xml.namespace.QName", "xsd:QName");
        builtInTypes.put("short", "xsd:short");
        builtInTypes.put("java.lang.String", "xsd:string");
        builtInTypes.put("java.sql.Time", "xsd:string");
        builtInTypes.put("java.sql.Timestamp", "xsd:string");
        builtInTypes.put("java.sql.Date", "xsd:string");
        builtInTypes.put("java.lang.Boolean", "xsd:boolean");
        builtInTypes.put("java.lang.Character", "xsd:char");
        builtInTypes.put("java.lang.Byte", "xsd:byte");
        builtInTypes.put("java.lang.Short", "xsd:short");
        builtInTypes.put("java.lang.Integer", "xsd:integer");
        builtInTypes.put("java.lang.Long", "xsd:long");
        builtInTypes.put("java.lang.Float", "xsd:float");
        builtInTypes.put("java.lang.Double", "xsd:double");
        builtInTypes.put("java.sql.Blob", "xsd:string");
        builtInTypes.put("java.sql.Clob", "xsd:string");

        builtInCollections = new HashMap();
        // Collections map to tns-qualified names, giving "tns:Collection" and "tns:Set".
        builtInCollections.put("java.util.Collection", WEBSERVICE_DEFAULT_TARGETNAMESPACE + ":" + "Collection");
        builtInCollections.put("java.util.Set", WEBSERVICE_DEFAULT_TARGETNAMESPACE + ":" + "Set");

        // JVM type descriptors of primitive array components
        builtInEncodedTypes = new HashMap();
        builtInEncodedTypes.put("Z", "xsd:boolean");
        builtInEncodedTypes.put("B", "xsd:byte");
        builtInEncodedTypes.put("D", "xsd:double");
        builtInEncodedTypes.put("F", "xsd:float");
        builtInEncodedTypes.put("S", "xsd:short");
        builtInEncodedTypes.put("I", "xsd:integer");
        builtInEncodedTypes.put("J", "xsd:long");
        complexTypes = new HashMap();
    }

    /**
     * Leaves the document, definitions and repository manager null, so only the static helpers are
     * usable on such an instance, and getWSDLDocument returns null.
     */
    public WSDLGenerator() {

    }

    public WSDLGenerator(String projectPath) throws Exception {

        // Replaces the shared static map, which drops entries recorded by earlier generators and
        // by any other instance still in use.
        complexTypes = new HashMap();
        initWSDL(projectPath);
    }

    private void initWSDL(String projectPath) throws Exception {

        // The manager is the factory for the WSDL document and every node created later.
        eInsightManager = (EInsightManager) GUIRepositoryManager.getActiveRepository().getAPI("EInsightManager/SBYN200");

        // A null or blank path keeps the base namespace; "Orders" gives
        // "urn:weblogic:weblogicService/Orders". The appended path is not trimmed.
        if (null != projectPath && !("".equals(projectPath.trim()))) {
            this.targetNamespace = this.targetNamespace + "/" + projectPath;
        }

        wsdlDoc = eInsightManager.createWSDLDocument();
        wsdlDefinitions = wsdlDoc.createDefinitions();
        wsdlDefinitions.setTargetNamespace(this.targetNamespace);
        wsdlDefinitions.setOtherAttributes("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        wsdlDefinitions.setOtherAttributes("xmlns:tns", this.targetNamespace);
        wsdlDoc.setDocumentDefinitions(wsdlDefinitions);
    }

    /**
     * Needs an instance built with a project path, since it uses wsdlDoc and wsdlDefinitions; it
     * throws when the grove or its first tree is missing.
     */
    public void generate(OtdMetaContainer otdMetaContainer) throws Exception {
        int methodCount = 1;
        OtdTree otdTree = null;
        OtdGrove otdGrove = otdMetaContainer.getOtdGrove();
        if (otdGrove == null)
            throw new Exception("Failed to retrive OTD grove information");

        // Only the first tree is read, and only its Java name is used, to name the single port
        // type.
        otdTree = otdGrove.getFirstTree();
        if (otdTree == null)
            throw new Exception("Failed to retrieve top level OTD Tree");

        String otdJavaName = otdTree.getJavaName();
        PortType portType = this.populateWsdlPortType(otdJavaName + WEBSERVICE_TAG);

        OtdOrigin otdOrigin = otdMetaContainer.getOtdOrigin();
        // Create EJBObjectModelFactory with OTD info
        ejbModel = EJBObjectModelFactory.transform(otdMetaContainer);

        List ejbObjects = ejbModel.getObjects();
        Iterator ejbObjIter = ejbObjects.iterator();

        while (ejbObjIter.hasNext()) {
            if (ejbObjectList == null) {
                ejbObjectList = new ArrayList();
            }

            EJBObject ejbObj = (EJBObject) ejbObjIter.next();
            // Objects that are not already EJBObjectImpl are wrapped, so the list holds only
            // EJBObjectImpl instances, while the unwrapped object is the one passed to
            // MethodWSDLGenerator.
            EJBObjectImpl ejbObjImpl = ejbObj instanceof EJBObjectImpl ? (EJBObjectImpl) ejbObj : new EJBObjectImpl(ejbObj);
            ejbObjectList.add(ejbObjImpl);

            otdOrigin.getOtdSeed("Method" + methodCount);
            methodCount++;
            // Adds this object's operations to the shared port type and records the types they
            // need in complexTypes for the schema step.
            MethodWSDLGenerator.populateWsdlOperations(wsdlDoc, portType, ejbObj, complexTypes, wsdlDefinitions);
        }
        // Runs after the loop because the schema is built from the complexTypes entries the loop
        // recorded.
        populateWsdlTypes(portType);
    }

    private PortType populateWsdlPortType(String portTypeName) {
        PortType portType = wsdlDoc.createPortType();
        portType.setName(portTypeName);
        wsdlDefinitions.setPortType(portTypeIndex, portType);
        portTypeIndex++;
        return portType;
    }

    private void populateWsdlTypes(PortType portType) throws Exception {
        types = wsdlDoc.createTypes();
        types.setOtherAttributes("targetNamespace", this.targetNamespace);
        types.setNamespace("wsdl", WSDL_TARGETNAMESPACE);
        schemaRoot = populateSchemaRoot();
        // The schema root is attached while still empty; populateWsdlTypeSchema then adds children
        // through the same schemaRoot reference.
        appendChildNode(types, schemaRoot);
        populateWsdlTypeSchema(portType);
        wsdlDefinitions.setTypes(types);
    }

    private XMLComment populateXMLCommentNode(String xsdType, boolean isBeginning) throws Exception {
        String comment = null;

        if (isBeginning)
            comment = "Beginning of " + xsdType;
        else
            comment = "End of " + xsdType;

        XMLComment xCmt = wsdlDoc.createXmlComment();
        xCmt.setValue(comment);

        return xCmt;
    }

    /**
     * Creates an xsd-prefixed element and copies each attrMap entry as an attribute; a null map
     * gives no attributes. For example, "element" with name "id" and type "xsd:string" yields an
     * xsd:element carrying those two attributes, in HashMap iteration order.
     */
    public static ExtensibilityElement populateExtensibilityElement(WSDLDocument wsdlDoc, String elemName, HashMap attrMap) throws Exception {
        ExtensibilityElement node = wsdlDoc.createExtensibilityElement();
        node.setQualifiedName(new QName(null, "xsd", elemName));
        if (attrMap != null) {
            Set attrs = attrMap.keySet();
            Iterator it = attrs.iterator();

            while (it.hasNext()) {
                String name = (String) it.next();
                String value = (String) attrMap.get(name);
                node.setAttribute(name, value);
            }
        }

        return node;
    }

    private void populateWsdlTypeSchema(PortType portType) throws Exception {
        Set types = complexTypes.keySet();
        Iterator it = types.iterator();
        ExtensibilityElement schema = null;
        while (it.hasNext()) {
            String opName = (String) it.next();
            String type = (String) complexTypes.get(opName);

            // indexOf must be greater than zero, so the marker cannot start the string:
            // "tns:GetMethodRequest" is passed on, but a type starting with "MethodRequest" and
            // any type without either marker are skipped.
            if ((type.indexOf("MethodRequest") > 0) || (type.indexOf("MethodResponse") > 0))
                MethodWSDLGenerator.populateSchema(schemaRoot, portType, wsdlDoc, wsdlDefinitions, ejbModel, opName, type);
        }
    }

    private ExtensibilityElement populateSchemaRoot() {
        ExtensibilityElement schemaRoot = wsdlDoc.createExtensibilityElement();
        schemaRoot.setOtherAttributes("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

        schemaRoot.setOtherAttributes("targetNamespace", this.targetNamespace);
        schemaRoot.setQualifiedName(new QName(null, "xsd", "schema"));

        // Sets the owner document on the schema root.
        schemaRoot.setOwnerDocument(wsdlDoc);

        return schemaRoot;
    }

    public static void appendChildNode(XMLNode parent, XMLNode child) throws Exception {
        parent.addChild(child);
    }

    public static boolean isBuiltInType(String type) {
        return builtInTypes.get(type) != null;
    }

    public static boolean isBuiltInCollection(String type) {
        return builtInCollections.get(type) != null;
    }

    /**
     * Looks up the text after the last '[' as a type descriptor. "[[I" gives "I" and true, while
     * "[Ljava.lang.Integer;" gives "Ljava.lang.Integer;" and false; a string without '[' gives
     * false.
     */
    public static boolean isPrimitiveArray(String type) {
        int offsetOfBracket = type.lastIndexOf('[');

        if (offsetOfBracket != -1)
            return builtInEncodedTypes.containsKey(type.substring(offsetOfBracket + 1));
        else
            return false;
    }

    // Object arrays use the JVM form "[Lclass.Name;"
    public static boolean isWrapperArray(String type) {
        // lastIndexOf returns -1 when "[L" is absent, and adding 2 turns that into 1, which is
        // what the check tests. For "[Ljava.lang.Integer;" the offset is 2 and the text between it
        // and the trailing ';' is "java.lang.Integer", a built-in key, so the result is true.
        int offsetOfBracket = type.lastIndexOf("[L") + 2;

        if (offsetOfBracket != 1)
            return builtInTypes.containsKey(type.substring(offsetOfBracket, type.length() - 1));
        else
            return false;
    }

    public static boolean isArrayType(String type) {
        return type.startsWith("[");
    }

    /**
     * Only the element type is mapped, so "[[I" and "[I" both give xsd:integer. For
     * "[Ljava.lang.Long;", the first 'L' is at 1, giving xsd:long. Any other array yields tns plus
     * the simple class name without its ';', so "[Lcom.acme.Order;" gives "tns:Order".
     */
    public static String getWSDLArrayType(String type) {
        String wsdlArrayType = null;

        if (isPrimitiveArray(type))
            wsdlArrayType = ((String) builtInEncodedTypes.get(type.substring(type.lastIndexOf('[') + 1)));
        else if (isWrapperArray(type))
            wsdlArrayType = (String) builtInTypes.get(type.substring(type.indexOf('L') + 1, type.length() - 1));
        else
            wsdlArrayType = WEBSERVICE_DEFAULT_TARGETNAMESPACE + ":" + type.substring(type.lastIndexOf('.') + 1, type.length() - 1);

        return wsdlArrayType;
    }

    /**
     * Checks run in this order: scalars, then collections, then arrays, then the fallback. The
     * fallback keeps the full name, so "com.acme.Order" becomes "tns:com.acme.Order", unlike
     * arrays, which use the simple name.
     */
    public static String getWSDLType(String javaType) {
        String wsdlType = null;

        if (isBuiltInType(javaType))
            wsdlType = (String) builtInTypes.get(javaType);
        else if (isBuiltInCollection(javaType))
            wsdlType = (String) builtInCollections.get(javaType);
        else if (isArrayType(javaType))
            wsdlType = getWSDLArrayType(javaType);
        else
            wsdlType = WEBSERVICE_DEFAULT_TARGETNAMESPACE + ":" + javaType;

        return wsdlType;
    }

    /**
     * A name without a dot is returned whole, since lastIndexOf gives -1 and the substring starts
     * at 0.
     */
    public static String extractClassName(String qualifiedClassName) {
        return qualifiedClassName.substring(qualifiedClassName.lastIndexOf('.') + 1);
    }

    public String getTargetNameSpace() {
        return this.targetNamespace;
    }

    /**
     * Null unless the project-path constructor ran.
     */
    public WSDLDocument getWSDLDocument() {
        return this.wsdlDoc;
    }

    public void generateWSDL(String wsdlFileName) throws Exception {
        // The document is written through this writer in whatever encoding FileWriter uses by
        // default; the writer is closed so the whole document reaches the file.
        FileWriter writer = new FileWriter(new File(wsdlFileName));
        try {
            wsdlDoc.serialize(writer);
        } finally {
            writer.close();
        }
    }

    public EInsightManager getEInsightMgr() {
        return this.eInsightManager;
    }
}
