package com.cyvonor.codegen.framework.model;

import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;

import java.util.Collection;

/**
 * Called with the deployment, the owning Deployable and the framework. It returns an untyped
 * Collection, so element types are not checked at compile time.
 */
public interface CodeletFactory {

   static final String RCS_ID = "$Id: CodeletFactory.java,v 1.5 2005/07/22 17:43:19 relmgr Exp $";
   
   /**
   *  This method will be invoked to create codelets
   *
   *  @param  deploymentProfile
   *  @param  owner
   *  @param  framework
   *  @return    collection of codelets
   *  @exception  CodeGenException  
   */
   public Collection createCodelets(ProjectDeployment deploymentProfile, Deployable owner, CodeGenFramework framework) throws CodeGenException;
   
}
