/*
 * Hands out a new CollaborationContextImpl built on the given JNDI InitialContext on each call.
 */
package com.cyvonor.codegen.util.impl;

import com.cyvonor.codegen.util.CollaborationContext;
import com.cyvonor.codegen.util.CollaborationContextFactory;

import javax.naming.InitialContext;

public class CollaborationContextFactoryImpl  implements
      CollaborationContextFactory
{

   public CollaborationContext getCollaborationContext(InitialContext context)
   {
      return new CollaborationContextImpl(context);
   }
   
}
