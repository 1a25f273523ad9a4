package com.cyvonor.codegen.util;

import javax.naming.InitialContext;

/**
 * Factory to provide access to the CollaborationContext for the specified collaboration.
 * <p>
 * The user is expected to call the following code from within the collaboration's logic.
 * </p>
 * <pre>
 * InitialContext context = new InitialContext();
 * CollaborationContext ctx = factory.getCollaborationContext( context );
 * System.out.println("Collaboration name= " + ctx.getCollaborationName() );
 * System.out.println("Deployment profile= " + ctx.getDeploymentProfileName() );
 * System.out.println("Connectivity map= " + ctx.getConnectivityMapName() );
 * System.out.println("Project path= " + ctx.getProjectPath() );
 * context.close();
 * </pre>
 */
public interface CollaborationContextFactory {

  /**
   * Returns the CollaborationContext associated with the collaboration (typically collaboration creates the InitialContext that is passed as the parameter).
   *
   * @param jndiContext the InitialContext object used to find the CollaborationContext object, the CollaborationContext is returned if found, otherwise null will be returned.
   * @return the CollaborationContext associated with the collaboration, or null if the CollaborationContext for the collaboration prepresented by the jndiContext parameter cannot be located.
   */
  CollaborationContext getCollaborationContext( InitialContext jndiContext );
}
