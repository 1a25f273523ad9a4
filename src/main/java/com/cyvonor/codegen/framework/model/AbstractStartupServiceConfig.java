package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import com.cyvonor.deployment.repository.ProjectDeployment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base config that reads and writes the StartUpService XML element, including its constraints
 * list.
 */
public abstract class AbstractStartupServiceConfig implements
        StartUpServiceConfig, Serializable {

    /**
     * The name of this Startup service.
     */
    protected String mName = null;

    /**
     * Keep track of the StartupService that this config object refers to. 
     **/
    protected StartUpService mService = null;
    
    /**
     * Keep a handle of the codegen framework in which the MBean is being deployed.
     */
    protected CodeGenFramework mCodeGenFramework = null;

    /**
     * Keep a handle of the ProjectDeployment in which this is being deployed.
     */
    protected ProjectDeployment mDeployment = null;

    private static final String typeCon = "type";
    private static final String serviceCon = "serviceName";
    
    
    /**
     * Gets this service's corresponding StartUpService object.
     *
     * @return A StartUpService object.
     */
    public StartUpService getService() {
        return mService;
    }

    /**
     * Sets this service's corresponding StartUpService object.
     * @param service The StartUpService object.
     */
    public void setService(StartUpService service) {
        this.mService = service;
    }
    /**
     * Returns the name of this Startup Service.
     *
     * @return the name of this Startup Service.
     */
    public String getName() {
        // With no name parsed or set, the service's own name is cached on first use.
        if (mName == null) {
            mName = mService.getName();
        }
        return mName;
    }

    /**
     * Parse any additional values from the xml element by the subclass.
     *
     * @param xmlElement the Element from which to parse any additional values.
     * @throws XMLDocumentException if there was a problem parsing it.
     */
    protected abstract void additionalParse(Element xmlElement)
            throws XMLDocumentException;

    /**
     * Parse the configuration element.
     *
     * @param xmlElement the Element from which to parse the configuration for
     *                   this startup service.
     * @throws XMLDocumentException if there was a problem parsing it.
     */
    public void parse(Element xmlElement) throws XMLDocumentException {
        // The constraints attribute uses the form "type=A,serviceName=B;type=C,serviceName=D".
        mName = XMLDocumentUtils.getAttributeAsString(xmlElement, "name", false);
        String constraintStr = XMLDocumentUtils.getAttributeAsString(xmlElement, "constraints", true);
        if ( constraintStr != null && constraintStr.length() > 0 ) {
            List constraints = new ArrayList();    
            StringTokenizer tokenizer = new StringTokenizer(constraintStr,";");
            while( tokenizer.hasMoreElements() ) {
                // Each entry must hold two comma-separated parts or nextToken throws; the value is
                // the text after the first '='.
                StringTokenizer elToken = new StringTokenizer(tokenizer.nextToken(),",");
                String typeStr = elToken.nextToken();
                String nameStr = elToken.nextToken();
                String typeVal = typeStr.substring(typeStr.indexOf("=")+1);
                String nameVal = nameStr.substring(nameStr.indexOf("=")+1);
                StartUpService.StartUpServiceConstraint constraint =
                        new StartUpService.StartUpServiceConstraint(typeVal,nameVal);
                // Keeps the declared order; mService must already be set or this fails.
                constraints.add(constraints.size(),constraint);
            }
            mService.setConstraints(constraints);
        }
        // Subclass parsing runs last, after name and constraints are in place.
        additionalParse(xmlElement);
    }

    public Element convertToElement(Document doc, Element parent) throws XMLDocumentException 
    {
        // Writes constraints back in the same format parse reads, ';' between entries and none
        // after the last.
        Element el = XMLDocumentUtils.createElement ( doc, "StartUpService", "" );
        XMLDocumentUtils.addAttribute ( doc, el, "name", getName() );
        XMLDocumentUtils.addAttribute ( doc, el, "className", mService.getClass().getName() );
        List constraints = mService.getConstraints();
        if ( constraints != null && constraints.size() > 0 ) {
            StringBuffer constraintStrBuff = new StringBuffer();
            for( int i = 0; i < constraints.size()-1; i++ ) {
                StartUpService.StartUpServiceConstraint constraint =
                       (StartUpService.StartUpServiceConstraint)constraints.get(i);
                constraintStrBuff.append(typeCon);
                constraintStrBuff.append("=");
                constraintStrBuff.append(constraint.getType());
                constraintStrBuff.append(",");
                constraintStrBuff.append(serviceCon);
                constraintStrBuff.append("=");
                constraintStrBuff.append(constraint.getName());
                constraintStrBuff.append(";");
            }
            // The last entry is written without a trailing ';'; the list is not empty here.
            StartUpService.StartUpServiceConstraint constraint =
               (StartUpService.StartUpServiceConstraint)constraints.get (constraints.size ()-1);
            constraintStrBuff.append(typeCon);
            constraintStrBuff.append("=");
            constraintStrBuff.append(constraint.getType());
            constraintStrBuff.append(",");
            constraintStrBuff.append(serviceCon);
            constraintStrBuff.append("=");
            constraintStrBuff.append(constraint.getName());    
            XMLDocumentUtils.addAttribute ( doc, el, "constraints", constraintStrBuff.toString() );
        }
        HashMap attributeMap = null; 
        try {
            attributeMap = additionalAttributes();
        }
        catch( StartServiceException e ) {
            throw new XMLDocumentException ( "StartServiceException occurred:", e );
        }
        Vector children;
        try {
            children = additionalElements(doc);
        }
        catch( StartServiceException e ) {
            throw new XMLDocumentException ( "StartServiceException occurred:", e );
        }

        // Add in the other attributes.
        if ( attributeMap != null && attributeMap.size() > 0 ) {
            Iterator it = attributeMap.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry entry = (Map.Entry)it.next();
                String attrName = (String)entry.getKey();
                // Attribute values must be Strings or the cast fails.
                String attrVal = (String)entry.getValue();
                XMLDocumentUtils.addAttribute ( doc, el, attrName, attrVal );
            }
        }
        // Add in the other children elements in the config element.
        if ( children != null && children.size() > 0 ) {
            Iterator it = children.iterator();
            while ( it.hasNext() ) {
                Element child = (Element)it.next();
                el.appendChild ( child );
            }
        }
        // The element is added to parent, and also returned.
        parent.appendChild ( el );
        return el;
    }

    /**
     * Set the name so that we can refer to this service.
     *
     * @param name the name for this Startup Service.
     */
    public void setName(String name) 
    {
        mName = name;
    }

    /**
     * Set any additional attributes that the subclass may want to add to
     * the config element.
     *
     * @return a HashMap of attribute/value Strings.
     */
    protected HashMap additionalAttributes() throws StartServiceException  
    {
        return null;
    }

    /**
     * Set any additional elements that the subclass may want to add to
     * the config element.
     *
     * @return a Vector of Elements.
     */
    protected Vector additionalElements(Document doc) throws StartServiceException 
    {
        return null;
    }

    
    public CodeGenFramework getCodeGenFramework() throws StartServiceException 
    {
        return mCodeGenFramework;
    }
    
    public void setCodeGenFramework(CodeGenFramework frm) throws StartServiceException
    {
        mCodeGenFramework = frm;
    }

    /**
     * Get the ProjectDeployment object that is available to use. 
     *
     * @return the ProjectDeployment framework object
     */
    public ProjectDeployment getProjectDeployment() throws StartServiceException {
        return mDeployment;
    }
    
    public void setProjectDeployment(ProjectDeployment deployment) 
            throws StartServiceException {
        mDeployment = deployment;
    }
    
}
