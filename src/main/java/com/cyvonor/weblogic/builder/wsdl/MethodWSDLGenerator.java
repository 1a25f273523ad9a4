/*
 * Builds the WSDL pieces for one EJB object: a port-type operation with request, response and
 * fault messages, and the XML Schema complex types those messages point to. populateWsdlOperations
 * names the operation after the object and records each message's part type in a complexTypes map
 * that the caller supplies. populateSchema is then called for each message type. It emits a
 * complexType whose sequence mirrors the matching method's parameters or return value from the
 * model. Nested complex types found on the way collect in a per-call typeNodeList and are appended
 * after the main type, and each one that is neither a collection nor field-less also gets its own
 * constructor operation on the same port type. Every piece is added to the WSDLDocument object
 * model, and nothing is returned.
 */
package com.cyvonor.weblogic.builder.wsdl;

import com.cyvonor.bpms.common.model.XMLComment;
import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.wsdl.Operation;
import com.cyvonor.bpms.common.model.wsdl.OperationFault;
import com.cyvonor.bpms.common.model.wsdl.OperationInput;
import com.cyvonor.bpms.common.model.wsdl.OperationOutput;
import com.cyvonor.bpms.common.model.wsdl.Part;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;
import org.apache.log4j.Logger;
import com.cyvonor.weblogic.builder.model.EJBObject;
import com.cyvonor.weblogic.builder.model.EJBObjectModelImpl;
import com.cyvonor.weblogic.builder.model.MethodDescriptor;
import com.cyvonor.weblogic.builder.model.ParameterDescriptor;
import com.cyvonor.weblogic.builder.model.TypeDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static members and keeps no state between calls; all data moves through the document,
 * port type, definitions and maps passed in.
 */
public class MethodWSDLGenerator {
    /**
     * Names are built by concatenation: an operation is the object's Java name plus
     * WEBLOGIC_SERVICE, its messages add METHOD_REQUEST or METHOD_RESPONSE, and schema types add
     * "Type", so an object named getOrder gives getOrderWLServiceMethodRequestType. Several
     * methods below test and strip these suffixes with literal strings of the same text, so
     * changing a value here also means changing those literals.
     */
    public static final String METHOD_REQUEST = "MethodRequest";
    public static final String METHOD_RESPONSE = "MethodResponse";
    public static final String METHOD_RETURN_VALUE_NAME = "ReturnValue";
    public static final String WEBLOGIC_SERVICE = "WLService";
    public static final String METHOD_CREATE_TAG = "create";
    public static final String METHOD_FIND_TAG = "find";
    /**
     * Placed between a nested type name and WEBLOGIC_SERVICE to name constructor operations, so
     * type Address yields AddressConstructorWLService.
     */
    public static final String METHOD_CONSTRUCTOR = "Constructor";
    /**
     * Element name under which the request of a business method carries the remote interface's
     * class name.
     */
    public static final String REMOTE_INTERFACE_TAG = "RemoteInterface";
    
    private static Logger mLogger = Logger.getLogger("STC.eWay.Weblogic." +
        MethodWSDLGenerator.class.getName());

    /**
     * Generate the WSDL operation and its messages for a business method.
     *
     * @param   wsdlDoc         the WSDL object model
     * @param   portType        the port type the operation is added to
     * @param   objDesc         the ejb component
     */
    static void populateWsdlOperations(WSDLDocument wsdlDoc,
        PortType portType, EJBObject objDesc,
        HashMap complexTypes, WSDLDefinitions wsdlDefinitions) throws Exception
    {
        String objectName = objDesc.getJavaName();
        String operationName = null;
        ArrayList currentOperations = null;
        // For an object named getOrder the operation is getOrderWLService;
        // populateWsdlOperationInputOut derives every message name from this string, so the name
        // must be set before that call.
        operationName = objectName + WEBLOGIC_SERVICE;
        Operation operation = wsdlDoc.createOperation();
        operation.setName(operationName);
        portType.addOperation(operation);
        // Passing complexTypes lets the request and response message names be recorded with their
        // part types for the caller's later schema generation.
        populateWsdlOperationInputOut(wsdlDoc, operation, complexTypes, wsdlDefinitions);
    }

    /**
     * Wires one operation to three messages and creates each of them in wsdlDefinitions through
     * populateWsdlMessage. For getOrderWLService the input is getOrderWLServiceMethodRequest, the
     * output is getOrderWLServiceMethodResponse and the fault is EjbWebServiceException, each
     * referenced with the tns: prefix.
     */
    private static void populateWsdlOperationInputOut(WSDLDocument wsdlDoc,
        Operation operation, HashMap complexTypes,
        WSDLDefinitions wsdlDefinitions) throws Exception
    {
        OperationInput opInput = wsdlDoc.createOperationInput();
        OperationOutput opOutput = wsdlDoc.createOperationOutput();
        OperationFault opFault = wsdlDoc.createOperationFault();
        String opName = operation.getName();
        String opInputMsg = null;
        String opOutputMsg = null;
        String opFaultMsg = null;
        opInputMsg = opName + METHOD_REQUEST;
        opInput.setName(opInputMsg);
        opInput.setMessage("tns:" + opInputMsg);
        operation.setInput(opInput);
        populateWsdlMessage(wsdlDoc, opInputMsg,
            complexTypes, wsdlDefinitions);
        opOutputMsg = opName + METHOD_RESPONSE;
        opOutput.setName(opOutputMsg);
        opOutput.setMessage("tns:" + opOutputMsg);
        operation.setOutput(opOutput);
        populateWsdlMessage(wsdlDoc, opOutputMsg,
            complexTypes, wsdlDefinitions);
        // The fault name is the same fixed string for every operation; its message gets a single
        // part named message of type xsd:string.
        opFaultMsg = "EjbWebServiceException";
        opFault.setName(opFaultMsg);
        opFault.setMessage("tns:" + opFaultMsg);
        operation.addFault(opFault);
        populateWsdlMessage(wsdlDoc, opFaultMsg,
            complexTypes, wsdlDefinitions);
    }
    
    
    
    /**
     * Does the same wiring as the four-argument overload but passes a null map. The messages of
     * constructor operations are therefore added to the definitions without being recorded, and
     * their schema types are written directly by populateWSDLType and
     * populateConstructorResponseWSDLType.
     */
    private static void populateWsdlOperationInputOut(WSDLDocument wsdlDoc,
        Operation operation, WSDLDefinitions wsdlDefinitions) throws Exception
    {
        OperationInput opInput = wsdlDoc.createOperationInput();
        OperationOutput opOutput = wsdlDoc.createOperationOutput();
        OperationFault opFault = wsdlDoc.createOperationFault();
        String opName = operation.getName();
        String opInputMsg = null;
        String opOutputMsg = null;
        String opFaultMsg = null;
        opInputMsg = opName + METHOD_REQUEST;
        opInput.setName(opInputMsg);
        opInput.setMessage("tns:" + opInputMsg);
        operation.setInput(opInput);
        populateWsdlMessage(wsdlDoc, opInputMsg,
            null, wsdlDefinitions);
        opOutputMsg = opName + METHOD_RESPONSE;
        opOutput.setName(opOutputMsg);
        opOutput.setMessage("tns:" + opOutputMsg);
        operation.setOutput(opOutput);
        populateWsdlMessage(wsdlDoc, opOutputMsg,
            null, wsdlDefinitions);
        opFaultMsg = "EjbWebServiceException";
        opFault.setName(opFaultMsg);
        opFault.setMessage("tns:" + opFaultMsg);
        operation.addFault(opFault);
        populateWsdlMessage(wsdlDoc, opFaultMsg,
            null, wsdlDefinitions);
    }
    

    /**
     * Creates one message with at most one part and always adds it to wsdlDefinitions. A request
     * suffix gives part input of type tns:<name>Type, a response suffix gives part output, and the
     * fault name gives part message of type xsd:string. The test indexOf(...) > 0 requires text
     * before the suffix, so a name that is exactly MethodRequest matches no branch and its message
     * is added with no part.
     */
    private static void populateWsdlMessage(WSDLDocument wsdlDoc,
        String messageName, HashMap complexTypes,
        WSDLDefinitions wsdlDefinitions) throws Exception
    {
        WSDLMessage message = wsdlDoc.createWSDLMessage();
        message.setName(messageName);
        Part part = wsdlDoc.createPart();
        String partType = null;
        if(messageName.indexOf("MethodRequest") > 0)
        {
            part.setName("input");
            partType = messageName + "Type";
        }
        else if(messageName.indexOf("MethodResponse") > 0)
        {
            part.setName("output");
            partType = messageName + "Type";
        }
        else if(messageName.indexOf("EjbWebServiceException") >= 0)
        {
            part.setName("message");
            partType = "xsd:string";
        }
        if(partType != null)
        {
            // Built-in xsd: types are set as they are; any other type is a generated one and is
            // qualified with tns:.
            if(partType.startsWith("xsd:"))
                part.setType(partType);
            else
            {
                part.setType("tns:" + partType);
                // Only generated types are recorded, keyed by message name, for example
                // getOrderWLServiceMethodResponse mapped to getOrderWLServiceMethodResponseType. A
                // name already present keeps its first value, and a null map skips recording.
                if(complexTypes != null)
                {
                    if(complexTypes.containsKey(messageName) == false)
                        complexTypes.put(messageName, partType);
                }
            }
            message.addPart(part);
        }
        wsdlDefinitions.addMessage(message);
    }
    
    
    /**
     * This method create method-level xsd types, and xsd schema for the
     * message types. These xsd schema are used to describe the input, output
     * and fault messages for each business methods. The schema are
     * generated from the parameter and return descritpor in the
     * Model Layer.
     *
     * @param schemaRoot   the schema document fragment
     * @param xsdType      the type name
     */
    static void populateSchema(
        ExtensibilityElement schemaRoot, PortType portType, WSDLDocument wsdlDoc,
        WSDLDefinitions wsdlDefinitions, EJBObjectModelImpl model, String messageName,
        String xsdType) throws Exception
    {
        // typeNodeList maps each nested type name to the complexType node built while walking
        // parameters or the return type. interfaceList holds the names of types built with no
        // fields. Both maps live only for this call.
        HashMap typeNodeList = new HashMap();
        HashMap interfaceList = new HashMap();
        // The main type is bracketed by XML comments reading Beginning of and End of, followed by
        // its name.
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, xsdType, true));
        HashMap attrMap = null;
        // <complexType>
        attrMap = new HashMap();
        // <complexType name="completeCheckerType">
        attrMap.put("name", xsdType);
        ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "complexType", attrMap);
        ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "sequence", null);
        WSDLGenerator.appendChildNode(typeNode, seqNode);
        // The exception type is routed to the request builder as well; when the message name is
        // not a request, that builder adds the single message string element.
        if(messageName.indexOf("MethodRequest") > 0 ||
            xsdType.indexOf("EjbWebServiceException") >= 0)
        {
            // process request parameter
            populateRequestSchema(wsdlDoc, model, messageName,
                xsdType, seqNode, typeNodeList, interfaceList);
        }
        else if(messageName.indexOf("MethodResponse") > 0)
        {
            // process return parameter
            populateResponseSchema(wsdlDoc, model, messageName, xsdType, seqNode,
                typeNodeList, interfaceList);
        }
        // </complexType>
        if(typeNode != null)
            appendChildNode(schemaRoot, typeNode);
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, xsdType, false));
        // Nested types are appended only after the main type's closing comment, and constructor
        // operations are then generated from the same map. Both steps iterate a HashMap, so these
        // types and operations do not come out in the order they were found.
        populateSubtypesSchema(schemaRoot, wsdlDoc, typeNodeList );
        populateComplexTypeConstructors(schemaRoot, portType, wsdlDoc,
            wsdlDefinitions, typeNodeList, interfaceList);
        typeNodeList = null;
    }
    
    
    /**
     * Creates the request type of a constructor operation: a complex type
     * holding an unbounded, nillable element of the given type.
     *
     * @param schemaRoot   the schema document fragment
     * @param messageName  the name of the complex type
     * @param xsdType      the element name and type
     */
    static void populateWSDLType(
        ExtensibilityElement schemaRoot, WSDLDocument wsdlDoc,
        String messageName, String xsdType) throws Exception
    {
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, messageName, true));
        HashMap attrMap = null;
        // <complexType>
        attrMap = new HashMap();
        // <complexType name="completeCheckerType">
        attrMap.put("name", messageName);
        ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "complexType", attrMap);
        ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "sequence", null);
        WSDLGenerator.appendChildNode(typeNode, seqNode);
        // addCollectionElement takes both name and type from xsdType. For typeName Address this
        // gives an unbounded, nillable element named Address whose type comes from
        // WSDLGenerator.getWSDLType("Address").
        addCollectionElement(wsdlDoc, seqNode, xsdType, xsdType);
        // </complexType>
        if(typeNode != null)
            appendChildNode(schemaRoot, typeNode);
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, messageName, false));
    }
    
    
    /**
     * Creates the response type of a constructor operation: a complex type
     * holding a single element of the given type.
     *
     * @param schemaRoot   the schema document fragment
     * @param messageName  the name of the complex type and its element
     * @param xsdType      the element type
     */
    static void populateConstructorResponseWSDLType(
        ExtensibilityElement schemaRoot, WSDLDocument wsdlDoc,
        String messageName, String xsdType) throws Exception
    {
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, messageName, true));
        HashMap attrMap = null;
        // <complexType>
        attrMap = new HashMap();
        // <complexType name="completeCheckerType">
        attrMap.put("name", messageName);
        ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "complexType", attrMap);
        ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "sequence", null);
        WSDLGenerator.appendChildNode(typeNode, seqNode);
        // The element's name equals the complex type name, for example
        // AddressConstructorWLServiceMethodResponseType. When called from
        // populateComplexTypeConstructors, its type is derived from "Collection".
        addElement(wsdlDoc, seqNode, messageName, xsdType);
        // </complexType>
        if(typeNode != null)
            appendChildNode(schemaRoot, typeNode);
        appendChildNode(schemaRoot, populateXMLCommentNode(
            wsdlDoc, messageName, false));
    }
    
    
    /**
     * Matches only the exact, case-sensitive simple names Collection and Set; java.util.Set or
     * List returns false.
     */
    private static boolean isCollection(String typeNameOnly)
    {
        if(typeNameOnly.equals("Collection") || typeNameOnly.equals("Set")== true)
            return true;
        else
            return false;
    }
    
    
    /**
     * Adds one constructor operation for each nested type in typeNodeList. It skips Collection and
     * Set and any type that the no-field builder recorded in interfaceList. For type Address it
     * adds operation AddressConstructorWLService with request, response and fault messages, a
     * request type holding an unbounded Address element, and a response type with one element
     * typed from Collection.
     */
    private static void populateComplexTypeConstructors(
        ExtensibilityElement schemaRoot, PortType portType,
        WSDLDocument wsdlDoc, WSDLDefinitions wsdlDefinitions,
        HashMap typeNodeList, HashMap interfaceList) throws Exception
    {
        String operationName = null;
        ArrayList currentOperations = null;
        Operation operation = null;
        Iterator i = typeNodeList.keySet().iterator();
        while(i.hasNext())
        {
            String typeName = (String) i.next();
            if(isCollection(typeName) == false &&
                interfaceList.containsKey(typeName) == false)
            {
                operationName = typeName + METHOD_CONSTRUCTOR + WEBLOGIC_SERVICE;
                operation = wsdlDoc.createOperation();
                operation.setName(operationName);
                portType.addOperation(operation);
                populateWsdlOperationInputOut(wsdlDoc, operation, wsdlDefinitions);
                // The type names passed here are the message names plus Type, matching the
                // tns:<message>Type part types that populateWsdlMessage just set, e.g.
                // AddressConstructorWLServiceMethodRequestType.
                populateWSDLType(schemaRoot, wsdlDoc,
                    operationName + METHOD_REQUEST + "Type", typeName);
                populateConstructorResponseWSDLType(schemaRoot, wsdlDoc,
                    operationName + METHOD_RESPONSE + "Type", "Collection");
            }
        }
    }
    
    
    /**
     * Appends each collected complexType to the schema root, each wrapped in begin and end
     * comments that carry its type name.
     */
    private static void populateSubtypesSchema(
        ExtensibilityElement schemaRoot, WSDLDocument wsdlDoc, HashMap typeNodeList)
        throws Exception
    {
        String typeName = null;
        ExtensibilityElement typeNode = null;
        Iterator i = typeNodeList.keySet().iterator();
        while(i.hasNext())
        {
            typeName = (String) i.next();
            typeNode = (ExtensibilityElement) typeNodeList.get(typeName);
            appendChildNode(schemaRoot, populateXMLCommentNode(
                wsdlDoc, typeName, true));
            appendChildNode(schemaRoot, typeNode);
            appendChildNode(schemaRoot, populateXMLCommentNode(
                wsdlDoc, typeName, false));
        }
    }
    
    
    private static void populateRequestSchema(
        WSDLDocument wsdlDoc, EJBObjectModelImpl model,
        String messageName, String xsdType,
        ExtensibilityElement seqNode, HashMap typeNodeList,
        HashMap interfaceList) throws Exception
    {
        MethodDescriptor methodDesc = null;
        HashMap attrMap = null;
        if(messageName.indexOf("MethodRequest") > 0)
        {
            // For getOrderWLServiceMethodRequest the method name is getOrder. Without a matching
            // descriptor the parameter list is empty, so the type holds at most the
            // RemoteInterface element.
            String methodName = retrieveMethodName(messageName);
            methodDesc = locateMethodDescriptor(model, methodName);
            // Methods whose names start with create or find, ignoring case, get no RemoteInterface
            // element. Every other method gets that element first, typed by the class name
            // WSDLGenerator.extractClassName takes from the model's remote interface name.
            if(isBusinessMethod(methodName) == true)
            {
                addElement(wsdlDoc, seqNode, REMOTE_INTERFACE_TAG,
                    WSDLGenerator.extractClassName(model.getRemoteInterfaceName()));
            }
            // populate request schema here
            List params = (methodDesc != null)
                ? (methodDesc.getParameters())
                : (Collections.EMPTY_LIST);
            // Each non-null parameter becomes one element, in list order; null entries add
            // nothing.
            for(int paramCount = 0; paramCount < params.size(); paramCount++)
            {
                ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(paramCount);
                if(paramDesc != null)
                {
                    // Built-in collections get a single element rather than an unbounded one,
                    // typed from the full Java type. When the descriptor's unique flag is set, the
                    // collection's type list is also turned into a complex type named by the
                    // extracted class name.
                    if(WSDLGenerator.isBuiltInCollection(paramDesc.getJavaType()) == true)
                    {
                        addElement(wsdlDoc, seqNode, paramDesc.getJavaName(),
                            paramDesc.getJavaType());
                        if(paramDesc.getUniqueComplexType() == true)
                        {
                            populateComplexTypeSchema(wsdlDoc, model,
                                WSDLGenerator.extractClassName(paramDesc.getJavaType()),
                                paramDesc.getTypeList(), typeNodeList);
                        }
                    }
                    else if(WSDLGenerator.isArrayType(paramDesc.getJavaType()) == true)
                    {
                        // Array parameters become unbounded, nillable elements typed through
                        // getWSDLType.
                        addCollectionElement(wsdlDoc, seqNode, paramDesc.getJavaName(),
                            paramDesc.getJavaType());
                    }
                    else
                    {
                        // A complex parameter's element is typed by the extracted class name. When
                        // the parameter has fields, a full complex type is built; when its type
                        // list is empty, an empty type is built and its name is marked in
                        // interfaceList. Either type is built only when getUniqueComplexType
                        // returns true.
                        if(paramDesc.getComplexJavaType() == true)
                        {
                            String javaType = WSDLGenerator.extractClassName(paramDesc.getJavaType());
                            addElement(wsdlDoc, seqNode, paramDesc.getJavaName(),
                                javaType);
                            if(paramDesc.getTypeList().size() > 0)
                            {
                                if(paramDesc.getUniqueComplexType() == true)
                                {
                                    populateComplexTypeSchema(wsdlDoc, model,
                                        javaType, paramDesc.getTypeList(), typeNodeList);
                                }
                            }
                            else
                            {
                                if(paramDesc.getUniqueComplexType() == true)
                                {
                                    populateComplexTypeSchemaWithNoFields(wsdlDoc, model,
                                        WSDLGenerator.extractClassName(javaType),
                                        typeNodeList, interfaceList);
                                }
                            }
                        }
                        else
                        {
                            // Simple parameters hand their raw Java type to getWSDLType.
                            addElement(wsdlDoc, seqNode, paramDesc.getJavaName(),
                                paramDesc.getJavaType());
                        }
                    }
                }
            }
        }
        else if(xsdType.indexOf("EjbWebServiceException") >= 0)
        {
            // Reached for the fault type: its sequence holds one message element of xsd:string,
            // matching the fault message's single part.
            addElement(wsdlDoc, seqNode, "message", "xsd:string");
        }
    }
    

    /**
     * Builds a complexType named typeName whose sequence has one element per field descriptor, and
     * recurses into complex fields that are flagged unique. A null type list builds and stores
     * nothing.
     */
    private static void populateComplexTypeSchema(WSDLDocument wsdlDoc,
        EJBObjectModelImpl model, String typeName, ArrayList typeList,
        HashMap typeNodeList) throws Exception
    {
        if(typeList != null)
        {
            HashMap attrMap = null;
            // <complexType>
            attrMap = new HashMap();
            // <complexType name="completeCheckerType">
            attrMap.put("name", typeName);
            ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
                wsdlDoc, "complexType", attrMap);
            ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
                wsdlDoc, "sequence", null);
            WSDLGenerator.appendChildNode(typeNode, seqNode);
            for(int typeCount = 0; typeCount < typeList.size(); typeCount++)
            {
                TypeDescriptor subtypeDesc = (TypeDescriptor)typeList.get(typeCount);
                if(subtypeDesc != null)
                {
                    if(subtypeDesc.getComplexJavaType() == true)
                    {
                        String subtypeName =
                            WSDLGenerator.extractClassName(subtypeDesc.getJavaType());
                        // A field whose type is the enclosing type gets an x added to its element
                        // name, so a field next of type Node inside Node becomes element nextx of
                        // type Node.
                        if(typeName.equals(subtypeName) == false)
                            addElement(wsdlDoc, seqNode, subtypeDesc.getJavaName(),
                                subtypeName);
                        else
                            addElement(wsdlDoc, seqNode, subtypeDesc.getJavaName() + "x",
                                subtypeName);
                        // the complex type has not been processed
                        if(subtypeDesc.getUniqueComplexType() == true)
                        {
                            populateComplexTypeSchema(wsdlDoc, model,
                                subtypeName, subtypeDesc.getTypeList(),
                                typeNodeList);
                        }
                    }
                    else
                        addElement(wsdlDoc, seqNode, subtypeDesc.getJavaName(),
                            subtypeDesc.getJavaType());
                }
            }
            // The node is stored only after the loop, so types reached during recursion enter the
            // map before this one; storing a name that is already present replaces its earlier
            // node.
            typeNodeList.put(typeName, typeNode);
        }
    }

    
    /**
     * Emits an empty complexType for a type with no known fields and records its name in
     * interfaceList. populateComplexTypeConstructors checks only the key, so a null value is
     * enough to keep a constructor operation from being made for this type.
     */
    private static void populateComplexTypeSchemaWithNoFields(WSDLDocument wsdlDoc,
        EJBObjectModelImpl model, String typeName, HashMap typeNodeList,
        HashMap interfaceList) throws Exception
    {
        HashMap attrMap = null;
        // <complexType>
        attrMap = new HashMap();
        // <complexType name="completeCheckerType">
        attrMap.put("name", typeName);
        ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "complexType", attrMap);
        ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "sequence", null);
        WSDLGenerator.appendChildNode(typeNode, seqNode);
        typeNodeList.put(typeName, typeNode);
        interfaceList.put(typeName, null);
    }

    
    
    /**
     * Builds a complexType named collectionName that wraps one unbounded, nillable element of the
     * same name typed from collectionType, and stores it in typeNodeList like the other nested
     * types.
     */
    private static void populateCollectionTypeSchema(WSDLDocument wsdlDoc,
        EJBObjectModelImpl model, String collectionName, String collectionType,
        HashMap typeNodeList) throws Exception
    {
        HashMap attrMap = null;
        // <complexType>
        attrMap = new HashMap();
        // <complexType name="completeCheckerType">
        attrMap.put("name", collectionName);
        ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "complexType", attrMap);
        ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "sequence", null);
        WSDLGenerator.appendChildNode(typeNode, seqNode);
        addCollectionElement(wsdlDoc, seqNode, collectionName, collectionType);
        typeNodeList.put(collectionName, typeNode);
    }
    
    
    /**
     * Adds an element with name and type to a sequence, the type coming from
     * WSDLGenerator.getWSDLType. minOccurs and maxOccurs are left unset, so the XML Schema default
     * of exactly one occurrence applies.
     */
    private static void addElement(WSDLDocument wsdlDoc, ExtensibilityElement seqNode,
        String elementName, String javaType) throws Exception
    {
        HashMap attrMap = new HashMap();
        attrMap.put("name", elementName);
        attrMap.put("type", WSDLGenerator.getWSDLType(javaType));
        ExtensibilityElement elementNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "element", attrMap);
        WSDLGenerator.appendChildNode(seqNode, elementNode);
    }
    
    
    /**
     * Works like addElement, but the element may repeat without limit and may be nil; arrays and
     * constructor inputs are expressed this way.
     */
    private static void addCollectionElement(WSDLDocument wsdlDoc, ExtensibilityElement seqNode,
        String elementName, String javaType) throws Exception
    {
        HashMap attrMap = new HashMap();
        attrMap.put("name", elementName);
        attrMap.put("type", WSDLGenerator.getWSDLType(javaType));
        attrMap.put("maxOccurs", "unbounded");
        attrMap.put("nillable", "true");
        ExtensibilityElement elementNode = WSDLGenerator.populateExtensibilityElement(
            wsdlDoc, "element", attrMap);
        WSDLGenerator.appendChildNode(seqNode, elementNode);
    }
    
    
    private static void populateResponseSchema(
        WSDLDocument wsdlDoc, EJBObjectModelImpl model,
        String messageName, String xsdType,
        ExtensibilityElement seqNode, HashMap typeNodeList,
        HashMap interfaceList) throws Exception
    {
        HashMap attrMap = null;
        MethodDescriptor methodDesc = null;
        if(messageName.indexOf("MethodResponse") > 0)
        {
            // getOrderWLServiceMethodResponse yields getOrder. A missing descriptor or a method
            // without a return value leaves the response sequence empty.
            String methodName = retrieveMethodName(messageName);
            methodDesc = locateMethodDescriptor(model, methodName);
            if(methodDesc != null)
            {
                // populate response schema here
                // populate the xsd schema if there is a return
                if(methodDesc.getHasReturn() == true)
                {
                    String returnType = methodDesc.getReturnType();
                    // A built-in collection return becomes an unbounded element named after the
                    // response type itself. Its type is taken from the remote interface's class
                    // name, not from the return type.
                    if(WSDLGenerator.isBuiltInCollection(returnType) == true)
                    {
                        addCollectionElement(wsdlDoc, seqNode, xsdType,
                            WSDLGenerator.extractClassName(model.getRemoteInterfaceName()));
                    }
                    else if(WSDLGenerator.isArrayType(returnType) == true)
                        addCollectionElement(wsdlDoc, seqNode, xsdType, returnType);
                    else
                    {
                        // A complex return is one ReturnValue element typed by class name. With a
                        // type descriptor, its fields build a complex type named from the method
                        // descriptor's getJavaType. Without one, an empty type named from the
                        // return type is built and marked in interfaceList. Both paths need the
                        // unique flag.
                        if(methodDesc.getHasComplexReturnType() == true)
                        {
                            addElement(wsdlDoc, seqNode, METHOD_RETURN_VALUE_NAME,
                                WSDLGenerator.extractClassName(returnType));
                            if(methodDesc.getTypeDescriptor() != null)
                            {
                                if(methodDesc.getUniqueComplexType() == true)
                                {
                                    populateComplexTypeSchema(wsdlDoc, model,
                                        WSDLGenerator.extractClassName(methodDesc.getJavaType()),
                                        methodDesc.getTypeDescriptor().getTypeList(),
                                        typeNodeList);
                                }
                            }
                            else if(methodDesc.getUniqueComplexType() == true)
                            {
                                populateComplexTypeSchemaWithNoFields(wsdlDoc, model,
                                    WSDLGenerator.extractClassName(returnType),
                                    typeNodeList, interfaceList);
                            }
                        }
                        else
                            addElement(wsdlDoc, seqNode, METHOD_RETURN_VALUE_NAME,
                                returnType);
                    }
                }
            }
        }
    }

    
    /**
     * Strips the "WLService" plus request or response suffix off a message
     * name, leaving the method name.
     * @param messageName the name of the request or response message
     * @return String containing just the method name, or null if the message
     *         name is neither a request nor a response
     */
    private static String retrieveMethodName(String messageName)
    {
        String methodName = null;
        if(messageName.endsWith("MethodRequest"))
        {
            // For getOrderWLServiceMethodRequest, indexOf finds WLServiceMethodRequest at position
            // 8, which gives getOrder. If the suffix is not directly preceded by WLService,
            // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
            methodName = messageName.substring(0,
                messageName.indexOf("WLService" + "MethodRequest"));
        }
        else if(messageName.endsWith("MethodResponse"))
        {
            methodName = messageName.substring(0,
                messageName.indexOf("WLService" + "MethodResponse"));
        }
        return methodName;
    }
    
    
    /**
     * Scans model.getObjects() in order and returns the first entry whose Java name equals the
     * given name. Entries that are not MethodDescriptor instances are wrapped in a new
     * MethodDescriptor before the comparison. A null name or no match returns null.
     */
    private static MethodDescriptor locateMethodDescriptor(EJBObjectModelImpl model, String objectName)
    {
        List methodList = model.getObjects();
        Iterator iter = methodList.iterator();
        EJBObject iObject = null;
        MethodDescriptor objImpl = null;
        while(iter.hasNext())
        {
            iObject = (EJBObject)iter.next();
            objImpl = (iObject instanceof MethodDescriptor)
                ? ((MethodDescriptor)iObject)
                : (new MethodDescriptor(iObject));
            // Setting the result back to null on each mismatch makes the loop end with null when
            // nothing matched.
            if((objectName != null) && objectName.equals(objImpl.getJavaName()))
                break;
            else
                objImpl = null;
        }
        return objImpl;
    }

    
    private static boolean isBusinessMethod(String methodName)
    {
        boolean status = true;
        // The prefix test ignores case, so createOrder and FindAll are not business methods while
        // getOrder is; any name merely starting with those letters, such as findings, is excluded
        // too.
        if(methodName.regionMatches(true, 0, METHOD_CREATE_TAG, 0, METHOD_CREATE_TAG.length()) ||
            methodName.regionMatches(true, 0, METHOD_FIND_TAG, 0, METHOD_FIND_TAG.length()))
        {
            status = false;
        }
        return status;
    }

    
    /**
     * Appends a child node to a parent node.
     * @param parent    the parent node to append to.
     * @param child     the node to append.
     */
    public static void appendChildNode(XMLNode parent, XMLNode child) throws Exception
    {
        // Used for children of the schema root; nodes inside a type are joined through
        // WSDLGenerator.appendChildNode instead.
        parent.addChild(child);
    }

    
    private static XMLComment populateXMLCommentNode(WSDLDocument wsdlDoc,
        String xsdType, boolean isBeginning) throws Exception
    {
        String comment = null;
        // For type Address this yields Beginning of Address when isBeginning is true and End of
        // Address otherwise.
        comment = (isBeginning) ? ("Beginning of " + xsdType) : ("End of " + xsdType);
        XMLComment xCmt = wsdlDoc.createXmlComment();
        xCmt.setValue(comment);
        return xCmt;
    }

}
