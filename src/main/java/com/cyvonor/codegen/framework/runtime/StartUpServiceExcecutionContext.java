/*
 * Serializable holder that pairs a connector BootstrapContext with a DOM configuration element, so
 * a start-up service receives both its environment and its own part of the configuration. The
 * manager creates one per service, copying its shared bootstrap context and setting the service's
 * own element.
 */
package com.cyvonor.codegen.framework.runtime;

import java.io.Serializable;

import javax.resource.spi.BootstrapContext;

import org.w3c.dom.Element;

public class StartUpServiceExcecutionContext implements Serializable {

    /**
     * Field mBootstrapContext
     */
    protected BootstrapContext mBootstrapContext = null;

    /**
     * Field mConfigELement
     */
    protected Element mConfigELement = null;

    /**
     * Constructor StartUpServiceExcecutionContext
     *
     * @param bootstrapContext
     * @param configELement
     */
    public StartUpServiceExcecutionContext(BootstrapContext bootstrapContext,
                                           Element configELement) {
        super();
        this.mBootstrapContext = bootstrapContext;
        this.mConfigELement = configELement;
    }

    /**
     * Constructor StartUpServiceExcecutionContext
     */
    public StartUpServiceExcecutionContext() {
        // Leaves both fields null; the manager fills them through the setters right after
        // construction.
        super();
    }

    /**
     * Method getBootstrapContext
     *
     * @return
     */
    public BootstrapContext getBootstrapContext() {
        return mBootstrapContext;
    }

    /**
     * Method setBootstrapContext
     *
     * @param bootstrapContext
     */
    public void setBootstrapContext(BootstrapContext bootstrapContext) {
        this.mBootstrapContext = bootstrapContext;
    }

    /**
     * Method getConfigElement
     *
     * @return
     */
    public Element getConfigElement() {
        // Returns the stored element itself, so changes made to that DOM node are seen by everyone
        // holding it.
        return mConfigELement;
    }

    /**
     * Method setConfigElement
     *
     * @param configELement
     */
    public void setConfigElement(Element configELement) {
        this.mConfigELement = configELement;
    }

}
