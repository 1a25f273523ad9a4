/*
 * Models a deployment plan as a SaxElement tree, and either constructor creates one Environment
 * child and adds it to the child list. parse and convertToXMLString hand the tree to the inherited
 * root helpers parseAsRoot and convertRootToXMLString, and parse logs the input first.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDDeploymentPlan;
import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;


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
        // elementName, namespacePrefixMap and myUri are inherited and set here directly. The map
        // gets its dp entry before the Environment is built, so the child shares that map.
        elementName = thisElementName;
        namespacePrefixMap = new HashMap(1);
        namespacePrefixMap.put(DPUri, DPUriPrefix);
        myUri = DPUri;
        environment = new MDEnvironmentImpl(environmentName, DPUri, namespacePrefixMap);
        addElement(environment);
    }

    public MDDeploymentPLanImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        // The Environment child uses the same namespace and prefix map as the root.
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
        // Sets the field and hands the same object to resetElement, so getEnvironment returns the
        // object given to the element list.
        resetElement(environment);
    }

    public void parse(String xmlString) throws MetaDataException {
        logger.debug("Parsing String:" + xmlString);
        parseAsRoot(xmlString);
    }

    public String convertToXMLString() throws MetaDataException {
        return convertRootToXMLString();
    }
}
