/*
 * Checks one deployable against the framework and project deployment, returning the problems found
 * as an ErrorBundle.
 */
package com.cyvonor.codegen.framework.model;

/**
 * Seperate Validators will run this
 */
public interface Validator {

    static final String RCS_ID = "$Id: Validator.java,v 1.4 2003/07/23 21:59:15 devtwo Exp $";

   public ErrorBundle validate(com.cyvonor.codegen.framework.model.CodeGenFramework fr,
         com.cyvonor.deployment.repository.ProjectDeployment ep,
         com.cyvonor.model.common.cme.Deployable sco);
}
