package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDDeploymentPlan;
import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxContentHandler;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Root of em/DeploymentPlan.xml: a DeploymentPlan element holding the deployment's Environment.
 */
public class MDDeploymentPLanImpl extends SaxElement implements MDDeploymentPlan, Serializable {

    private static final String thisElementName = "DeploymentPlan";
    private static final String environmentName = "Environment";

    public static final String DPUri = "http://www.seebeyond.com/ican/codegen/dp";
    public static final String DPUriPrefix = "dp";

    private MDEnvironment environment = null;

    private static Logger logger = Logger.getLogger(MDDeploymentPLanImpl.class.getName());

    /**
     * The no-arg form binds to the dp namespace, as the deployment-plan helper writes it.
     */
    public MDDeploymentPLanImpl() {
        elementName = thisElementName;
        namespacePrefixMap = new HashMap(1);
        namespacePrefixMap.put(DPUri, DPUriPrefix);
        myUri = DPUri;
        environment = new MDEnvironmentImpl(environmentName, DPUri, namespacePrefixMap);
        addElement(environment);
    }

    public MDDeploymentPLanImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        environment = new MDEnvironmentImpl(environmentName, uri, uriPrefixMapping);
        addElement(environment);
    }

    public String[] getAttributeNames() {
        return null;
    }

    public MDEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(MDEnvironment environment) {
        this.environment = environment;
        resetElement(environment);
    }

    public void parse(String xmlString) throws MetaDataException {
        hdl = new SaxContentHandler();
        hdl.setRootElement(this);
        try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setFeature("http://xml.org/sax/features/namespaces", true);
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(hdl);
            xr.setErrorHandler(hdl);
            logger.debug("Parsing String:" + xmlString);
            xr.parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            throw new MetaDataException("Exception in parsing: " + this.getClass().getName(), e);
        }
    }

    public String convertToXMLString() throws MetaDataException {
        try {
            Document doc = XMLDocumentUtils.createDocument();
            convertToElement(doc, null);
            return XMLDocumentUtils.printElement(doc);
        } catch (XMLDocumentException e) {
            throw new MetaDataException("Exception in convertToXMLString: "
                + this.getClass().getName(), e);
        }
    }
}
