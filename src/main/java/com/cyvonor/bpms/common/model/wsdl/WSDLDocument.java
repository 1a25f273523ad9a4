/*
 * Builds the WSDL of the designer's model and writes it through wsdl4j. The create methods only
 * construct model objects; callers fill them and attach them to the definitions passed to
 * setDocumentDefinitions, which serialize needs set. Conversion runs in one pass: namespace
 * declarations first, then messages, then port types whose inputs, outputs and faults look those
 * messages up by qualified name, then each schema as DOM. Every "prefix:local" name is resolved
 * against the declarations already on the wsdl4j definition, so an undeclared prefix fails the
 * whole conversion with a WSDLException.
 */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.model.XMLComment;
import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A WSDL document of the designer's model. It creates the model's nodes, holds the definitions,
 * and serializes them through wsdl4j: the definitions become a javax.wsdl.Definition (messages,
 * port types with their operations, types with each schema as DOM) written by its WSDLWriter.
 */
public class WSDLDocument extends XMLNode {
    /**
     * Declared below under the null prefix, which makes it the definition's default namespace.
     */
    private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    /**
     * With the local name "schema" this selects the Schema extension from the populated registry.
     */
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * Null until setDocumentDefinitions; toDefinition reads it without a check.
     */
    private WSDLDefinitions definitions;

    public WSDLDefinitions createDefinitions() {
        return new WSDLDefinitions();
    }

    public void setDocumentDefinitions(WSDLDefinitions definitions) {
        this.definitions = definitions;
    }

    public WSDLDefinitions getDocumentDefinitions() {
        return definitions;
    }

    /**
     * Like the other create methods, this only constructs; the caller attaches the result
     * (setPortType, addOperation, addPart and so on).
     */
    public PortType createPortType() {
        return new PortType();
    }

    public Types createTypes() {
        return new Types();
    }

    public XMLComment createXmlComment() {
        return new XMLComment();
    }

    public ExtensibilityElement createExtensibilityElement() {
        return new ExtensibilityElement();
    }

    public Operation createOperation() {
        return new Operation();
    }

    public OperationInput createOperationInput() {
        return new OperationInput();
    }

    public OperationOutput createOperationOutput() {
        return new OperationOutput();
    }

    public OperationFault createOperationFault() {
        return new OperationFault();
    }

    public WSDLMessage createWSDLMessage() {
        return new WSDLMessage();
    }

    public Part createPart() {
        return new Part();
    }

    /**
     * Writes the document as WSDL to the writer, and flushes it.
     */
    public void serialize(Writer writer) throws Exception {
        WSDLFactory factory = WSDLFactory.newInstance();
        // The same factory builds the definition and the writer that prints it.
        factory.newWSDLWriter().writeWSDL(toDefinition(factory), writer);
        writer.flush();
    }

    private Definition toDefinition(WSDLFactory factory) throws Exception {
        Definition def = factory.newDefinition();
        // The types section below asks this registry for the schema extension, so a populated
        // registry is needed.
        ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
        def.setExtensionRegistry(registry);
        String tns = definitions.getTargetNamespace();
        def.setTargetNamespace(tns);
        def.addNamespace(null, WSDL_NAMESPACE);
        // A copy, so the merge leaves the model alone; when definitions and types declare the same
        // prefix, the URI from types wins.
        Map namespaces = new HashMap(definitions.getNamespaces());
        Types types = definitions.getTypes();
        if (types != null) {
            namespaces.putAll(types.getNamespaces());
        }
        // Every declaration must be on def before the first resolve call below, because resolve
        // looks prefixes up there.
        for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            def.addNamespace((String) e.getKey(), (String) e.getValue());
        }

        for (Iterator it = definitions.getMessages().iterator(); it.hasNext();) {
            WSDLMessage m = (WSDLMessage) it.next();
            Message message = def.createMessage();
            // Message names always take the target namespace, whatever prefixes their parts use.
            message.setQName(new javax.xml.namespace.QName(tns, m.getName()));
            message.setUndefined(false);
            for (Iterator parts = m.getParts().iterator(); parts.hasNext();) {
                Part p = (Part) parts.next();
                javax.wsdl.Part part = def.createPart();
                part.setName(p.getName());
                // For example, "xsd:string" resolves through the xsd declaration; a part type with
                // an undeclared prefix throws.
                part.setTypeName(resolve(def, p.getType()));
                message.addPart(part);
            }
            // Messages are added before port types so that message() finds them by name.
            def.addMessage(message);
        }

        for (Iterator it = definitions.getPortTypes().iterator(); it.hasNext();) {
            PortType pt = (PortType) it.next();
            // setPortType pads the list with nulls up to the index it is given, so those gaps are
            // skipped.
            if (pt == null) {
                continue;
            }
            javax.wsdl.PortType portType = def.createPortType();
            portType.setQName(new javax.xml.namespace.QName(tns, pt.getName()));
            portType.setUndefined(false);
            for (Iterator ops = pt.getOperations().iterator(); ops.hasNext();) {
                Operation op = (Operation) ops.next();
                javax.wsdl.Operation operation = def.createOperation();
                operation.setName(op.getName());
                operation.setUndefined(false);
                if (op.getInput() != null) {
                    Input input = def.createInput();
                    input.setName(op.getInput().getName());
                    input.setMessage(message(def, op.getInput().getMessage()));
                    operation.setInput(input);
                }
                if (op.getOutput() != null) {
                    Output output = def.createOutput();
                    output.setName(op.getOutput().getName());
                    output.setMessage(message(def, op.getOutput().getMessage()));
                    operation.setOutput(output);
                }
                for (Iterator faults = op.getFaults().iterator(); faults.hasNext();) {
                    OperationFault f = (OperationFault) faults.next();
                    Fault fault = def.createFault();
                    fault.setName(f.getName());
                    fault.setMessage(message(def, f.getMessage()));
                    operation.addFault(fault);
                }
                // Only input and output together give request-response; input alone, output alone
                // or neither is written as one-way.
                operation.setStyle(op.getInput() != null && op.getOutput() != null
                        ? OperationType.REQUEST_RESPONSE : OperationType.ONE_WAY);
                portType.addOperation(operation);
            }
            def.addPortType(portType);
        }

        if (types != null) {
            javax.wsdl.Types wsdlTypes = def.createTypes();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();
            for (Iterator it = types.getChildren().iterator(); it.hasNext();) {
                XMLNode node = (XMLNode) it.next();
                // Comments among the types' children are dropped; every other child becomes a
                // schema.
                if (node instanceof XMLComment) {
                    continue;
                }
                // The merged namespaces serve as the outer scope for prefixes that the schema node
                // uses without declaring them itself.
                Element element = (Element) node.toDOM(doc, namespaces);
                // Each child gets its own Schema extension, which wraps its DOM element.
                Schema schema = (Schema) registry.createExtension(javax.wsdl.Types.class,
                        new javax.xml.namespace.QName(XSD_NAMESPACE, "schema"));
                schema.setElement(element);
                wsdlTypes.addExtensibilityElement(schema);
            }
            def.setTypes(wsdlTypes);
        }
        return def;
    }

    /**
     * The message named by a qualified name, or a new undefined one when none was added.
     */
    private static Message message(Definition def, String qualifiedName) throws WSDLException {
        javax.xml.namespace.QName name = resolve(def, qualifiedName);
        // The lookup matches namespace and local part; a name never added gets a new message that
        // is not added to def or marked defined.
        Message message = def.getMessage(name);
        if (message == null) {
            message = def.createMessage();
            message.setQName(name);
        }
        return message;
    }

    /**
     * Resolves "prefix:local" through the definition's namespace declarations.
     */
    private static javax.xml.namespace.QName resolve(Definition def, String qualifiedName) throws WSDLException {
        // For "tns:Foo" the prefix is "tns" and the local part is "Foo"; for "Foo" the colon index
        // is -1, so the prefix is null and the whole string is the local part.
        int colon = qualifiedName.indexOf(':');
        String prefix = colon < 0 ? null : qualifiedName.substring(0, colon);
        // A null prefix finds the default namespace declared in toDefinition, the WSDL one.
        String ns = def.getNamespace(prefix);
        if (ns == null) {
            throw new WSDLException(WSDLException.OTHER_ERROR, "No namespace declared for " + qualifiedName);
        }
        // The prefix is kept, as "" when there was none.
        return new javax.xml.namespace.QName(ns, qualifiedName.substring(colon + 1), prefix == null ? "" : prefix);
    }
}
