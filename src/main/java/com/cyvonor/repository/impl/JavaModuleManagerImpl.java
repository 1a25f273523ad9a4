package com.cyvonor.repository.impl;

import com.cyvonor.repository.JavaModuleManager;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Java Module Manager Impl class.
 */
public class JavaModuleManagerImpl implements JavaModuleManager  {
	
	private RepositoryImpl mRepository = null;
	ResourceBundle rb = ResourceBundle.getBundle ("com.cyvonor.repository.impl.Bundle");  
	
	/** 
	 * Constructor.
	 * @param aRepository
	 */
	public JavaModuleManagerImpl(final RepositoryImpl aRepository) {
		mRepository = aRepository;

	}
	
    /**
     * Add a Java module to the repository.
     * A Java module is defined as a name and a set of core jars and third party jars.
     * @param aModuleName the module name
     * @param aCollectionOfJarFileNamesWithFullPath java jars (core jars and third party jars) including the full path.
     */
    public void addJavaModule(final String aModuleName,
            final Collection aCollectionOfJarFileNamesWithFullPath) throws RepositoryException {

    	addJavaModule(aModuleName, null, aCollectionOfJarFileNamesWithFullPath);

    }
    /**
     * Add a Java module to the repository.  A Java module is defined as a name and 
     * a set of core jars and third party jars, and the name of the factory class.
     * @param aModuleName the module name
     * @param aFactoryClassName name of factory implementation class
     * @param aCollectionOfJarFileNamesWithFullPath collection of the names of java jars (core jars and third party jars) including the full path.
     */
    public void addJavaModule(final String aModuleName,
            final String aFactoryClassName,
            final Collection aCollectionOfJarFileNamesWithFullPath) throws RepositoryException {
    	boolean lockedByThisCode = false;
    	JavaModuleResourceImpl javaResource = null;
 
       	// automatically check out "this" repository on this thread for "add" and check in
        if (!mRepository.isLocked(mRepository)) {
        	mRepository.getVersionManager().checkOutForWrite(mRepository);
    		lockedByThisCode = true;
        } 
        
      	// The constructor sets the module's properties under the repository, which must be
      	// checked out by then; it uploads the jars.
      	// If it fails, a checkout taken here is given back.
      	try {
      		javaResource = new JavaModuleResourceImpl(mRepository, aModuleName, aFactoryClassName, aCollectionOfJarFileNamesWithFullPath, mRepository.getUserFileManager());
      	} catch (RepositoryException e) {
      		if (lockedByThisCode) {
      			mRepository.getVersionManager().unlock(mRepository);
      		}
      		throw e;
      	}

    	// If adding fails, a checkout taken here is given back.
    	try {
    		mRepository.addJavaModule(javaResource); 
    	} catch (RepositoryException e) {
    		if (lockedByThisCode) {
    			mRepository.getVersionManager().unlock(mRepository);
    		}
    		throw e;
    	}
    	if (lockedByThisCode) {  // check in after completed, if we did the checkout
    		Object[] strArg = {aModuleName};
    		// The check-in comment comes from the STR_ADD_JAVA_MOD bundle entry with the module
    		// name as argument {0}.
    		mRepository.getVersionManager().checkIn(mRepository, MessageFormat.format(rb.getString("STR_ADD_JAVA_MOD"), strArg));
    	}
    	
    }
    
	
    /**
     * Get the class loader based on the registered module name that contains Java
     * jars for the given module name.
     * The jar files are downloaded to the client working directory
     * from the repository server.
     *        
     * @param aModuleName the module name
     * @param aParentClassLoader parent class loader
     * @return Class loader containing Java jars for the module, or null if the module is not found.
     */
    public ClassLoader getClassLoader(final String aModuleName, 
    		final ClassLoader aParentClassLoader) throws RepositoryException {
		
    	RepositoryClassLoader classLoader = null;
    	JavaModuleResourceImpl javaResource = null;
    	String tempDirectory = null;

    	javaResource = mRepository.getJavaModuleResource(aModuleName);
   	
    	if (javaResource != null) {

    		// With no parent given, the RepositoryClassLoader no-argument constructor decides the
    		// parent.
    		if (aParentClassLoader != null)
    			classLoader = new RepositoryClassLoader(aParentClassLoader);
    		else
    			classLoader = new RepositoryClassLoader();

    		//Download the files
    		tempDirectory = mRepository.getClientWorkingDirectory();
    		// Every call downloads all the jars again and overwrites copies in the shared client
    		// working directory.
    		javaResource.loadResources(tempDirectory, classLoader, mRepository.getUserFileManager());
    		
    	}
    	
	    // Null signals an unknown module; callers must check before use.
	    return classLoader;
    }

    
    /**
     * List java module names in the repository.
     * @return a collection of java module names.
     * @throws RepositoryException
     */
    public Collection getJavaModules() throws RepositoryException {
    	Collection javaModules = null;
    	Collection javaModuleNames = new ArrayList();
    	JavaModuleResourceImpl element; 
    	Iterator iter;
    	
    	javaModules = mRepository.getJavaModules();
    	
    	if (javaModules != null) {
    		iter = javaModules.iterator();
    		while(iter.hasNext()) {
    			// Every stored module entry must be a JavaModuleResourceImpl, or this cast throws
    			// ClassCastException.
    			element = (JavaModuleResourceImpl)iter.next();
    			javaModuleNames.add(element.getJavaModuleName());
    		}
    		
    	}
    	
    	return javaModuleNames;
    }
    
    
    /**
     * List java module jar file names in the repository.
     * @param aModuleName
     * @return list of jar file names for a java module.
     * @throws RepositoryException
     */
    public Collection getJarFileNamesWithRelativePath(final String aModuleName) throws RepositoryException {
    	JavaModuleResourceImpl javaResource = null;
    	
    	javaResource = mRepository.getJavaModuleResource(aModuleName);
    	
    	if (javaResource != null) {
    		return javaResource.getJarFilesWithRelativePath();
    	}
    	else
    		return null;
    	
    }

    /**
     * This method returns the class name string of the factory as specified in
     * the registration of the module.  The aModuleName parameter is specified
     * in the registration also.  If the module is not found, then a null
     * is returned.
     * @param aModuleName Suppled during the registration by the user.
     */
    public String getFactoryClassName(final String aModuleName) throws RepositoryException  {
    	JavaModuleResourceImpl javaResource = null;
    	
    	javaResource = mRepository.getJavaModuleResource(aModuleName);
    	
    	if (javaResource != null) {
    		return javaResource.getFactoryClassName(); 
    	}
    	else
    		return null;
    }

    /**
     * This method returns the factory class or null, if the module or its factory class name is not found.
     * @param aModuleName
     * @param aPartentClassLoader
     * @return
     * @throws RepositoryException
     * @throws ClassNotFoundException
     */
    public Class getFactoryClass(final String aModuleName, 
    		final ClassLoader aPartentClassLoader) 
    				throws RepositoryException, ClassNotFoundException {  
    	
    	Class clazz = null;
    	ClassLoader classLoader = null;
    	String factoryClassName = null;
    	
    	// The class loader is built, and the jars downloaded, before the factory name is checked,
    	// so a module without a factory still costs a full download.
    	classLoader = getClassLoader(aModuleName, aPartentClassLoader);
    	
    	if (classLoader != null) {
    		factoryClassName = getFactoryClassName(aModuleName);
    		
    		if (factoryClassName != null) {
    			// Resolved through the module's loader, so the factory class may live in the
    			// module jars as well as in the parent.
    			clazz = classLoader.loadClass(factoryClassName);
    		}
    	}
    	
    	return clazz;
    }

}
