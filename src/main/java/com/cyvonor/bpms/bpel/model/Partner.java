/*
 * Describes a partner link: its name, the my role and partner role, the service link type QName
 * that joins them, the owning process, and extensibility elements added one at a time and read
 * back as a raw List.
 */
package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.extensions.ExtensibilityElement;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Partner represents a partnerLink in bpel.
 */
public interface Partner extends Serializable, Extensible, BPELElement {
    public abstract String getMyRole();

    public abstract String getName();

    public abstract BPELProcess getBPELProcess();

    public abstract void addExtensibilityElement(ExtensibilityElement ext);

    public abstract String getPartnerRole();

    public abstract QName getServiceLinkType();

    public abstract void setMyRole(String myRole);

    public abstract void setName(String name);

    public abstract void setPartnerRole(String partnerRole);

    public abstract void setServiceLinkType(QName serviceLinkType);

    public abstract List getExtensibilityElements();
}
