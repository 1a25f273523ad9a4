package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

/**
 * Partners is the combination of partners and partner.
 */
public interface Partners extends Serializable, BPELElement {
    public abstract void addPartner(Partner partner);

    /**
     * The list is untyped; entries are the Partner objects added through addPartner.
     */
    public abstract List getPartners();
}
