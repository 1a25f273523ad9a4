package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * Receive is suspends teh business process until a message is received.
 * 
 */
public interface Receive extends Activity, Serializable, StartActivity {
    /**
     * Both container and variable accessors exist; Variable extends Container, so either may reach
     * the same data.
     */
    public Container getContainer();

    public Variable getVariable();

    /**
     * Repeats the StartActivity contract; true lets this receive start a new instance.
     */
    public boolean getCreateInstance();

    public void setContainer(Container container);

    public void setVariable(Variable inputContainer);

    public void setCreateInstance(boolean createInstance);
}
