package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.runtime.StartUpServiceExcecutionContext;

import java.io.Serializable;
import java.util.List;

/**
 * A service that the StartUpServiceManager creates from its config element and starts after the
 * services named by its constraints.
 */
public interface StartUpService {

    public void setContext(StartUpServiceExcecutionContext context) throws StartServiceException;

    public void execute() throws StartServiceException;

    public void stop() throws StartServiceException;

    public String getName();

    public String getType();

    /**
     * Raw list, so the compiler does not check its entries; StartUpServiceConstraint is the
     * element type defined here.
     */
    public void setConstraints(List constraints);

    public List getConstraints();

    public boolean isStarted();

    public void setStarted(boolean started);

    /**
     * Names a service (by type and name) that must be started before the service holding it.
     */
    public static class StartUpServiceConstraint implements Serializable {

        private String mType;

        private String mName;

        /**
         * Neither value is checked, so a null type or name is kept as given.
         */
        public StartUpServiceConstraint(String type, String name) {
            mType = type;
            mName = name;
        }

        public String getType() {
            return mType;
        }

        public String getName() {
            return mName;
        }
    }
}
