/*
 * Builds a SOAP-style fault message as a DOM document and exposes it through the WSMessage
 * interface as a single part. The constructor creates the document once and stores it in the parts
 * map under the name held in partName. The document has a Fault root in the FaultMessages
 * namespace, with faultcode, faultstring, faultactor and detail children in that order. getRoot
 * and getPart read from that map, while toString formats the four strings kept in fields.
 */
package com.cyvonor.codegen.util.impl;

import com.cyvonor.bpms.bpel.runtime.EvaluationContext;
import com.cyvonor.bpms.bpel.runtime.WSMessage;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericFaultMessage implements WSMessage, Serializable {

    // ie: {namespace}localName
    public static final String GENERICFAULT_QNAME =
            "{http://seebeyond/com/xsddefined/FaultMessages}Fault";

    /**
     * Maps part names to part values; after construction it holds one entry, the fault document
     * under "parameters".
     */
    HashMap parts = new HashMap(0);
    String partName = "parameters";

    private String mFaultCode = "";
    private String mFaultString = "";
    private String mFaultActor = "";
    private String mFaultDetail = "";

    /**
     * Shorter form: actor and detail become empty strings, so their elements are still created,
     * just with empty text.
     */
    public GenericFaultMessage(String faultCode, String faultString) {
        this(faultCode, faultString, "", "");

    }

    public GenericFaultMessage(String faultCode, String faultString,
            String faultActor, String faultDetail) {
        mFaultCode = faultCode;
        mFaultString = faultString;
        mFaultActor = faultActor;
        mFaultDetail = faultDetail;
        Document doc;
        /*
         * <Fault xmlns="http://seebeyond/com/xsddefined/FaultMessages">
         * <faultcode>xs:QName</faultcode>
         * <faultstring>xs:string</faultstring> <faultactor>xs:anyURI</faultactor>
         * <detail>Any content</detail> </Fault>
         */

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        try {
            // A parser configuration failure is wrapped unchecked, so construction fails outright
            // instead of leaving the message without a document.
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
        doc = documentBuilder.newDocument();
        Element rootElem = doc.
                createElementNS("http://seebeyond/com/xsddefined/FaultMessages",
                "Fault");
        doc.appendChild(rootElem);
        Element faultCodeElement =
                doc.createElementNS(
                "http://seebeyond/com/xsddefined/FaultMessages", "faultcode");
        Node txtNode = doc.createTextNode(faultCode);
        faultCodeElement.appendChild(txtNode);

        Element faultStringElement =
                doc.createElementNS(
                "http://seebeyond/com/xsddefined/FaultMessages", "faultstring");
        txtNode = doc.createTextNode(faultString);
        faultStringElement.appendChild(txtNode);


        Element faultActorElement =
                doc.createElementNS(
                "http://seebeyond/com/xsddefined/FaultMessages", "faultactor");
        txtNode = doc.createTextNode(faultActor);
        faultActorElement.appendChild(txtNode);

        Element faultDetailElement =
                doc.createElementNS(
                "http://seebeyond/com/xsddefined/FaultMessages", "detail");
        txtNode = doc.createTextNode(faultDetail);
        faultDetailElement.appendChild(txtNode);

        // Children are appended after each is filled, in the order of the schema sketch above, so
        // the fault lists code, string, actor, detail.
        rootElem.appendChild(faultCodeElement);
        rootElem.appendChild(faultStringElement);
        rootElem.appendChild(faultActorElement);
        rootElem.appendChild(faultDetailElement);

        parts.put(partName, doc);
    }

    @Override
    public Object getRoot() {
        // Returns the Document built in the constructor, or whatever setPart last stored under the
        // same name.
        return parts.get(partName);
    }

    public Object getPart(String name) {
        // Any name other than the value of partName yields null, since no other key is ever put
        // into the map.
        return parts.get(name);
    }

    public void setPart(String name, Object obj) {

        if (partName.equals(partName)) {
            parts.put(partName, obj);
        } else {
            throw new IllegalArgumentException();
        }

    }

    public void setPart(String part, String query, Object value, EvaluationContext evalCtx) {
        setPart(part, query, value);
    }

    public void setPart(String part, String query, Object value) {
        throw new UnsupportedOperationException();
    }

    public WSMessage duplicate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        // Example: actor "svc", code "Server", string "boom" and detail "" give a leading newline,
        // then "svc : Server", then "boom", then an empty last line.
        return "\n" + mFaultActor + " : " + mFaultCode + "\n" +
                mFaultString + "\n" + mFaultDetail;
    }
}
