package com.cyvonor.weblogic.codegen;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

/**
 * Base for EJB wrappers, holding the JNDI name under which the home or local-home interface is
 * looked up.
 */
public class AbstractEjbWrapper {

    protected Logger mLog = LogFactory.getLogger("STC.eWay.Weblogic." + this.getClass().getName());

    /**
     * JNDI name.
     * Name uppon which a home or local-home interface can be found.
     */
    public String mJNDIName;

    /**
     * Gets the configured JNDI name.
     */
    public String getJNDIName() {
        return (mJNDIName);
    }

    /**
     * Sets the JNDI name.
     */
    public void setJNDIName(final String aJNDIName) {
        mJNDIName = aJNDIName;
    }


}
