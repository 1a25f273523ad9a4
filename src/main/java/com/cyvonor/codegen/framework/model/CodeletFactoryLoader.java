package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.Deployable;

import java.util.Collection;

/**
 * Codelet factories are loaded per source Deployable, but startup service factories take no
 * source. Both come back as untyped Collections.
 */
public interface CodeletFactoryLoader {

   static final String RCS_ID = "$Id: CodeletFactoryLoader.java,v 1.4 2005/07/22 17:43:19 relmgr Exp $";
   
   /**
   *  Will get a collection of codelet factories
   *
   *  @param  source
   *  @return collection of codelet factories
   *  @exception  CodeGenException   
   */ 
   public Collection loadCodeletFactories(Deployable source) throws CodeGenException;
      
   /**
   *  Will get a collection of StartUpserviceFactories
   *
   *  @return    collection
   *  @exception  CodeGenException  
   */       
   public Collection loadStartupServiceFactories() throws CodeGenException;  

    
}
