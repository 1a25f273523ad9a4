package com.cyvonor.bpms.common.model.wsdl.extensions;

import com.cyvonor.bpms.common.model.XMLNode;

/**
 * An element of another vocabulary inside a WSDL document, such as the XML schema in its types.
 */
public class ExtensibilityElement extends XMLNode {
}
