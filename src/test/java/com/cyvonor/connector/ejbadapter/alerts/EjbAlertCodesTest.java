package com.cyvonor.connector.ejbadapter.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyvonor.connector.management.jca.system.mbeans.AlertCodeMap;

import org.junit.jupiter.api.Test;

class EjbAlertCodesTest {

    @Test
    void mapsTheGenericEwayStatesToTheAdaptersCodes() {
        AlertCodeMap codes = new EjbAlertCodes();

        assertEquals(EjbAlertCodes.EJB_EWAY_STARTED, codes.getMapping("EWAY-STARTED"));
        assertEquals(EjbAlertCodes.EJB_EWAY_SUSPENDED, codes.getMapping("EWAY-SUSPENDED"));
        assertNull(codes.getMapping("EWAY-UNKNOWN"));
    }
}
