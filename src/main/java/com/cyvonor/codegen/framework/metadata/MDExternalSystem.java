package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDExternalSystem extends MDVersion, XMLElementConvertible {
	public String getName();

	/**
	 * Inbound and outbound nodes are kept in separate arrays, though both have only
	 * MDExternalNode's members.
	 */
	public MDInboundNode[] getInboundNodes();

	public MDOutboundNode[] getOutboundNodes();

	public String getType();

	public void setName(String name);

	public void setInboundNodes(MDInboundNode[] inboundNodes);

	public void setOutboundNodes(MDOutboundNode[] outboundNodes);

	public void setType(String type);
}
