package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * ServiceLinkType is an abstraction of WSDL Service elements. BPEL uses SLT's
 * in conjunction with PartnerLinks instead of WSDL Services.
 */
public interface ServiceLinkType extends Serializable {
    public abstract String getName();

    public abstract void setName(String name);

    /**
     * Roles are added through addRole and read back through getRole, which returns a list despite
     * its singular name.
     */
    public abstract void addRole(ServiceLinkType.Role role);

    /**
     * createRole and createPortType act as factories; the new object is not added until addRole or
     * addPortType.
     */
    public abstract Role createRole();

    public abstract List getRole();

    public abstract PortType createPortType();

    /**
     * Corresponds to a WSDL PortType.
     */
    public interface PortType extends Serializable {

        /**
         * Port types are identified by qualified name, while the link type and its roles use plain
         * strings.
         */
        public abstract QName getName();

        public abstract void setName(QName name);
    }

    /**
     * Role corresponds to a WSDL ServiceType in a ServiceLink definition.
     */
    public interface Role extends Serializable {

        /**
         * A role name is a plain string, unique only within its link type.
         */
        public abstract String getName();

        public abstract void setName(String name);

        public abstract void addPortType(ServiceLinkType.PortType portType);

        /**
         * The list is untyped and holds the PortType objects given to addPortType.
         */
        public abstract List getPortTypes();
    }
}
