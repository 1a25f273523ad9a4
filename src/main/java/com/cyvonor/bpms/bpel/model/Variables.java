package com.cyvonor.bpms.bpel.model;

import java.util.List;

/**
 * Variables structural element defines a variable/variables
 */
public interface Variables extends Containers {

    /**
     * The list is untyped; entries are the Variable objects given to addVariable.
     */
    public abstract void addVariable(Variable variable); 

    public abstract List getVariables();
}
