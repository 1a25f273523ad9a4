/*
 * Checked exception for configuration failures that carries a message or cause plus up to four
 * optional names of where the failure arose. Each name stays null until a constructor or setter
 * supplies it.
 */
package com.cyvonor.configuration.util;

public class AppConfigException extends Exception {
    /**
     * Package-visible fields default to null, so getters return null for any name never set.
     */
    String          mEarName        =   null;
    String          mModName        =   null;
    String          mDescName       =   null;
    String          mEjbJarName     =   null;

    public AppConfigException() {
        super();
    }

    public AppConfigException(String message) {
        super(message);
    }

    /**
     * Sets three of the names; the ejb-jar name can only come from setEjbJarName afterwards.
     */
    public AppConfigException(String earName,
                              String modName,
                              String descName,
                              String message) {
        super(message);
        mEarName            = earName;
        mModName            = modName;
        mDescName           = descName;
    }

    public AppConfigException(Throwable cause) {
        super(cause);
    }

    public AppConfigException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public String getEarName() {
        return mEarName;
    }
    
    public String getModName() {
        return mModName;
    }
    
    /**
     * Lets a catcher add the module name after the exception was built with a shorter constructor.
     */
    public void setModName(String name) {
        mModName            =   name;
    }
    
    public String getDescName() {
        return mDescName;
    }

    public String getEjbJarName() {
        return mEjbJarName;
    }
    
    public void setEjbJarName(String jarName) {
        mEjbJarName       =   jarName;
    }
}
