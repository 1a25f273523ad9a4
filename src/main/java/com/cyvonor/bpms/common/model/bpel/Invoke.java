package com.cyvonor.bpms.common.model.bpel;

import com.cyvonor.bpms.common.model.XMLNode;

/**
 * A BPEL &lt;invoke&gt; activity of the designer's business-process model; its partner is the
 * partner link it names.
 */
public class Invoke extends XMLNode {

    /**
     * Null when no partnerLink attribute has been set.
     */
    public String getPartner() {
        return getAttribute("partnerLink");
    }
}
