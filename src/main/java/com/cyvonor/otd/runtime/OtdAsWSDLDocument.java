package com.cyvonor.otd.runtime;

/**
 * Marks an OTD that stands as a WSDL message document; the business-process engine turns such
 * beans into messages through the factory registered for this type.
 */
public interface OtdAsWSDLDocument {
}
