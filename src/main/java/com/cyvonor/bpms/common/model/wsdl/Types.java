package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.model.XMLNode;

/**
 * The types section of a WSDL document; its children are the schemas (extensibility elements).
 */
public class Types extends XMLNode {
}
