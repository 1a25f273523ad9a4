package com.cyvonor.bpms.common.repository;

import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.repository.API;

/**
 * The business-process API of a repository (system id "EInsightManager/SBYN200"); it creates the
 * WSDL documents of the designer's model.
 */
public interface EInsightManager extends API {

    /**
     * Also the object id the implementation stores itself under.
     */
    String SYSTEM_ID = "EInsightManager/SBYN200";

    WSDLDocument createWSDLDocument();
}
