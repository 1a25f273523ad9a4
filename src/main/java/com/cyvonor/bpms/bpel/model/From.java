/*
 * Describes where a copied value comes from. Each source kind has its own getter and setter:
 * container or variable with part and query, expression, literal element, opaque text, partner,
 * property, or service reference. This interface does not say which combinations may be set
 * together.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public interface From extends Serializable, BPELElement {

	public Container getContainer() ;

	public Variable getVariable() ;

	public String getExpression() ;

	public Element getLiteralValue() ;

	public String getOpaque() ;

	public String getPart() ;

	public Partner getPartner() ;

	public QName getProperty() ;

	public String getQuery() ;

	public String getServiceReference() ;

	public void setContainer(Container container);

	public void setVariable(Variable variable) ;

	public void setExpression(String expression) ;

	public void setLiteralValue(Element literalValue);

	public void setOpaque(String opaque) ;

	public void setPart(String part) ;

	public void setPartner(Partner partner) ;

	public void setProperty(QName property) ;

	public void setQuery(String query) ;

	public void setServiceReference(String serviceReference);

}
