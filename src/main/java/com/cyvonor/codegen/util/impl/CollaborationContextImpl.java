/*
 * Reads four string settings from the JNDI environment once, at construction, then serves them
 * from fields through plain getters. The InitialContext is kept in a field but is not used again
 * after those lookups.
 */
package com.cyvonor.codegen.util.impl;

import com.cyvonor.codegen.util.CollaborationContext;
import org.apache.log4j.Logger;

import javax.naming.InitialContext;

public class CollaborationContextImpl implements CollaborationContext
{
   private static final String PROJECT_PATH_ENV =
         "java:comp/env/stc/context/ProjectPath";

   private static final String COLLAB_NAME_ENV =
         "java:comp/env/stc/context/CollabrationName";

   private static final String DEPLOY_NAME_ENV =
         "java:comp/env/stc/context/DeploymentName";
   
   private static final String CM_NAME_ENV =
         "java:comp/env/stc/context/CMapName";

   private Logger logger =  Logger.getLogger(getClass().getName()); 
   
   private InitialContext context = null;
   private String collabrationName = null;
   private String projectPath = null;
   private String deployName = null;
   private String cmName = null;

   public CollaborationContextImpl(InitialContext context)
   {
      this.context = context;
      // Lookups run in order inside one try, so a failure at one name leaves that field and every
      // later one null while earlier ones keep their values. A binding that is not a String fails
      // the cast and counts as a failure too. The exception is logged and the object is still
      // built.
      try
      {
         projectPath = (String) context.lookup(PROJECT_PATH_ENV);
         collabrationName = (String) context.lookup(COLLAB_NAME_ENV);
         deployName = (String) context.lookup(DEPLOY_NAME_ENV);
         cmName = (String) context.lookup(CM_NAME_ENV);
      }
      catch (Exception e)
      {
    	  logger.error(e, e);
      }
   }

   public String getCollaborationName()
   {
      return collabrationName;
   }

   public String getDeploymentProfileName()
   {
      return deployName;
   }

   public String getProjectPath()
   {
      return projectPath;
   }
   
   public String getConnectivityMapName()
   {
      return cmName;
   }
}
