/*
 * Finds EJB home and remote interfaces in an archive and, separately, recovers parameter names
 * from Java source. The static path parses a source file with the editor's Java model and returns
 * the parameter names of the first method in the first class whose name and parameter simple type
 * names match. The instance path seeds a DynamicClassLoader with the jar holding
 * javax.ejb.EJBObject and loads the EJB marker interfaces. setArchive then adds the archive and
 * any extra archives to that loader and calls parse, which walks every entry, recursing into
 * nested jars, and sorts loaded interfaces into two lists.
 */
package com.cyvonor.weblogic.builder.utils;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IClassDeclarationList;
import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.IJavaModelManager;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.IParameter;
import com.cyvonor.editor.javamodel.JavaEditorModelFactory;
import com.cyvonor.editor.javamodel.exceptions.JavaModelException;
import com.cyvonor.editor.javamodel.exceptions.JavaModelParseException;
import com.cyvonor.otd.codegen.JarTask;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

/**
 * This utility class is for analyzing java class.
 * 
 * 
 * The following is static methods...
 * 
 */
public class AnalyzeClass2 {
	
	public static final String METHOD_KEY = "method";
	public static final String INDEX_FILE_NAME = "test.jar.index";
	
    public static final String EXTENDS_KEYWORD = "extends";
    public static final String IMPLEMENT_KEYWORD = "implements";
    
    public static final String EJBHOME_NAME = "javax.ejb.EJBHome";
    public static final String EJBOBJECT_NAME = "javax.ejb.EJBObject";
    public static final String EJBENTITYBEAN_NAME = "javax.ejb.EntityBean";
    public static final String EJBSESSIONBEAN_NAME = "javax.ejb.SessionBean";
    public static final String EJBLOCALHOME_NAME = "javax.ejb.EJBLocalHome";
    public static final String EJBLOCALOBJECT_NAME = "javax.ejb.EJBLocalObject";
   
    public static final String EJBHOME_METHODKEY = "getEJBMetaData";
    public static final String EJBHOBJECT_METHODKEY = "getPrimaryKey";
   
    public static final String EJB_DIR_NAME = "Ejb";
    public static final String EJB_PREFIX = "Ejb";
    public static final String JAR_SUFFIX = ".jar";
    
    private static final String DOT_CLASS = ".class";
    
    protected static Map mJDKClassInfoMap = new HashMap();
    
    // get the Logger instance  
    private static Logger sLog = LogFactory.getLogger("STC.eWay.Weblogic."+AnalyzeClass2.class.getName());

    /**
     * Returns null when the file cannot be read or parsed, or when no method matches. Every
     * exception is caught and logged only at debug level, so a failure looks the same as a missing
     * method to the caller.
     */
    public static String[] getParameterNameViaJavaModel(String sourceFilePath, 
		                                                String className,
		                                                String methodName,
		                                                String[] argTypes)
    {
		// debug block
		if (sLog.isDebugEnabled())
		{	
		    sLog.debug("GetParameterNameViaJavaModel: sourceFilePath="+sourceFilePath);	
		    sLog.debug("GetParameterNameViaJavaModel: className="+className);	
		    sLog.debug("GetParameterNameViaJavaModel: methodName="+methodName);	
	    }
	    
		String[] argNames = null;	
		
		// save the original System Properties so that we can set back 
		String originalJavaEditorModelFactory = System.getProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory");
		
		// set the factory property to an empty string while the model is built
		System.setProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory", "");	
		
		FileInputStream fis = null;
		try
		{
	        // create IJavaModelManager and IJavaModel
					
		    fis = new FileInputStream(sourceFilePath);
		    // The model manager is created with the thread's context class loader, so the factory
		    // implementation must be visible there.
		    IJavaModelManager jcModelManager = JavaEditorModelFactory.newInstance(Thread.currentThread().getContextClassLoader());
			if (fis!=null && jcModelManager!=null)
			{	  
			    IJavaModel javaModel = jcModelManager.createJavaModel("myModel");
				if (javaModel!=null)
				{	
		            // load the model from the java source
					javaModel.load(fis);
					IClassDeclarationList classDeclList = javaModel.getClassDeclarationList();
					if (classDeclList!=null)
					{	
					    // since sourceFileName only contains 1 class, the length of classDeclList
					    // should be 1, so we can get class declaration directly by its index
						IClassDeclaration classDecl = classDeclList.getClassDecl(0);
					    if (classDecl != null)
					    {
					    	List allMethods = classDecl.getMethodList();					    	
					    	// Overloads with the same name but different parameter types give null
					    	// and the scan moves on. The first method that yields a non-empty name
					    	// array wins.
					    	for (int ii=0; allMethods != null && ii<allMethods.size(); ii++)
					    	{	
					    	    IMethodDeclaration aMethod = (IMethodDeclaration)allMethods.get(ii);						    
					    		argNames = matchMethodSignature (aMethod, methodName, argTypes);
					    		if (argNames != null && argNames.length>0)
					    		{	
					    		    // successful
					    		    break;
					    		}		    			
					    	}
					    }
					    else
					    {
					    	if (sLog.isDebugEnabled())
					        {
		        	            sLog.debug("GetParameterNameViaJavaModel: classDecl is null!");
		                    }	    
					    }
				    }
					else
					{
					    if (sLog.isDebugEnabled())
			            {
			                sLog.debug("GetParameterNameViaJavaModel: classDeclList is null!");
			            }	
					}    
				}
				else
				{
		            if (sLog.isDebugEnabled()) 
		            {        	    
		                sLog.debug("GetParameterNameViaJavaModel: javaModel is null!"); 
		            }	   
				}
			}
			else
			{
			    if (sLog.isDebugEnabled()) 
			    {        	    
			        sLog.debug("GetParameterNameViaJavaModel: FileInputStream is nullor JavaEditorModelFactory cannot create "+
		                       "IJavaModelManager instance"); 
			    }	   
			}
	    }
		catch (JavaModelParseException jmpe)
		{	
		    if (sLog.isDebugEnabled()) 
		    {        	    
		        sLog.debug("GetParameterNameViaJavaModel: JavaModelParseException: "+jmpe.getMessage()+": "+
		                   "Please make sure that "+sourceFilePath+" is a compilable Java file"); 
		    }
		}
		catch (JavaModelException jme)
		{		    
		    if (sLog.isDebugEnabled()) 
		    {        	    
		        sLog.debug("GetParameterNameViaJavaModel: JavaModelException: "+jme.getMessage()); 
		    }
		}
		catch (FileNotFoundException fe)
		{	
		    if (sLog.isDebugEnabled()) 
		    {        	    
		        sLog.debug("GetParameterNameViaJavaModel: FileNotFoundException: "+fe.getMessage()); 
		    }
		}
		catch (Exception e)
		{
			if (sLog.isDebugEnabled())
	        {
        	    sLog.debug("GetParameterNameViaJavaModel: Exception: "+StringUtil.stack2string(e));
            }	    
		}

		finally
		{
			// The stream is closed on every path, including after a swallowed exception, and a
			// close failure is ignored.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ioe)
				{
					// ignore
				}
			}
		}

		// set back to the original JavaEditorModelFactory value
		if (originalJavaEditorModelFactory != null)
		{
			System.setProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory", originalJavaEditorModelFactory);
		}	
		
    	return argNames;			
    }    
    //-------- End of getParameterNameViaJavaModel() --------//
        
    
    private static String[] matchMethodSignature (IMethodDeclaration aMethod, 
                                                  String methodName,
                                                  String[] argTypes)
    {
		// Produces names only when the method name is equal, the parameter counts are equal and
		// each declared type name equals the simple name of the matching argType. For example,
		// argType "java.lang.String" matches a parameter declared as String. A parameter written
		// fully qualified in the source does not match, because only argTypes are stripped. An
		// empty argTypes array always gives null, so no-argument methods never match.
		String[] argNames = null;			 
		
		if (aMethod != null && methodName != null && argTypes != null && argTypes.length>0)
		{
			// Names are gathered in a scratch array so that a mismatch partway through leaves
			// argNames null instead of half filled.
			String[] argNamesTemp = new String[argTypes.length];
			
				        
			if (aMethod.getName().equals(methodName))
			{ 
                if (sLog.isDebugEnabled())
		        {
	        	    sLog.debug("matchMethodSignature: aMethod.getName() = "+aMethod.getName()+
		            	         " ; methodName = "+methodName+": matched");
		        }	    
		
				Collection params = aMethod.getParameterList();
							
				if (params != null && params.size() == argTypes.length)
				{
			         // iterate the parameter list
			         Iterator parmIter = params.iterator();
			         // j indexes argTypes in step with the parameter iterator; the size check just
			         // above guarantees it stays in range.
			         int j = 0;
		        	 boolean matchParameters = true;
		       
				     while (parmIter.hasNext())
					 {	
						 IParameter param = (IParameter)parmIter.next();	
						 
						 // Since argTypes[j] may contain the package name in front of it, we separate
						 // the package name, get the real type and store it into argTypesNoPkgName
						 String argTypesNoPkgName = getClassNameOnly(argTypes[j]);
						 
						 if (sLog.isDebugEnabled())
					     {
			        	     sLog.debug("matchMethodSignature: param.getTypeName() = "+param.getTypeName()+" ; "+
						             "argTypes["+j+"] = "+argTypes[j]);
					         sLog.debug("matchMethodSignature: param.getName() = "+param.getName());
					         sLog.debug("matchMethodSignature: argTypesNoPkgName = "+argTypesNoPkgName);
				    	 }
					        			
						 if (param.getTypeName().equals(argTypesNoPkgName))
						 {
						     argNamesTemp[j] = param.getName();
 						}	    
						 else
						 {										
						     // typename does not match
						     matchParameters = false;
						     // Leaving early keeps matchParameters false, so the method returns
						     // null and the caller tries the next declaration.
						     break;
					     }
					     j++;
				    }
				
				    // get out of while loop
				    if (matchParameters)
				    {
					    // OK we found correct method
				        argNames = new String[argNamesTemp.length];
				        // The copy is returned only after every parameter type has matched.
				        System.arraycopy(argNamesTemp, 0, argNames, 0, argNamesTemp.length);
				    }
				
				    // regardless, an unmatched method still considered has found
				    return argNames;
				}
				else
				{
					if (params == null)
					{
						if (sLog.isDebugEnabled())
						{
			        	    sLog.debug("matchMethodSignature: params is null");
		                }	    
					}
					else if (params.size() != argTypes.length)
					{
				    	 // considered to have found to continue
						if (sLog.isDebugEnabled())
						{
			        	    sLog.debug("matchMethodSignature: parameter list size not matched -- OK");
		                }	    
				     }    
				} 
			}
			else
			{
				  if (sLog.isDebugEnabled())
				  {
			          sLog.debug("matchMethodSignature: aMethod.getName() = "+aMethod.getName()+
			                     " ; methodName = "+methodName+": not matched -- OK");
				  }			    
		          // considered to have found to continue
			}
		}
		else
		{
		     // unlikely
			 if (aMethod == null || methodName == null)
			 {
                 if (sLog.isDebugEnabled())
		         {
	        	     sLog.debug("matchMethodSignature: either aMethod or methodName is null");
		         }	    
		    }
		    // check argTypes
		    else if (argTypes != null && argTypes.length <= 0)
		    {
			    // unlikely
				if (sLog.isDebugEnabled())
				{
			        sLog.debug("matchMethodSignature: there is no parameter to scan -- OK");
		        }	    
			}	    
		} 
	
		// Reached for a name mismatch, a count mismatch, a null parameter list or invalid
		// arguments, and always returns null on those paths.
		return argNames;		
    }    
    //-------- End of matchMethodSignature() --------//

    
    /**
    * Get the class name without package name
    *
    * @param fullClassName The full class name with package name
    * @return The class name without package name
    */ 
    public static String getClassNameOnly(String fullClassName)
    {
    	// Keeps the text after the last dot. For example, "java.util.Map" becomes "Map", "Map"
    	// stays unchanged, and "a.B$C" becomes "B$C". A null argument throws NullPointerException.
    	String tempString = fullClassName;	
    	if (tempString.lastIndexOf(".") >= 0)
    	{	
    	    // remove package name
    		tempString = tempString.substring(tempString.lastIndexOf(".")+1, tempString.length());
    	}		
    	return tempString;	
    }
    //-------- End of getClassNameOnly() --------//


    
    // The following is instance variables...
    protected Map mImportedClassInfoMap = new HashMap();
    /**
     * Either the file that was passed in or a temporary jar built from a directory. parse reads
     * only this file.
     */
    protected File mArchive; // the archive to analyze
    /**
     * Filled by parse and returned directly by getHomeIntefaces, so callers see, and can change,
     * the live list.
     */
    protected List mHomeInterfaceList = new ArrayList();
    protected List mRemoteInterfaceList = new ArrayList();
    protected String mJarFileName = null;
    /**
     * Created in the constructor and extended by addURL as archives are found. Every class that is
     * examined is loaded through it.
     */
    protected DynamicClassLoader mClassLoader;
    private String[] cacheBCELintrospectResult = new String[0];
    private boolean jarFileChanged = false;
    boolean promptForDependentClass = false;

    private File current_chooser_directory = null;
    private Component parentFrame = null;

    // The class dependency list
    private ArrayList clsDepList = new ArrayList();
    private String classNamePattern = null;
    
    // get the Logger instance  
    protected Logger mLog = LogFactory.getLogger("STC.eWay.Weblogic."+getClass().getName());
    
    // EJB interface classes loaded through mClassLoader
    private Class mEJBHomeClass;
    /**
     * The scanned classes and both marker interfaces are loaded through mClassLoader, so the
     * identity comparison in isImplementing compares Class objects from the same loader.
     */
    private Class mEJBObjectClass;    
    
    /**
     * @throws Exception
     */
    public AnalyzeClass2() throws Exception 
    {	
		// The jar returned for the EJBObject class name seeds the loader, so the javax.ejb marker
		// types resolve before any archive is added.
		File lEjbJarFile = Util.getJar(Thread.currentThread().getContextClassLoader(), EJBOBJECT_NAME);
		mClassLoader = new DynamicClassLoader(new URL[] { lEjbJarFile.toURL() });

        mEJBHomeClass = mClassLoader.loadClass(EJBHOME_NAME);
		mEJBObjectClass = mClassLoader.loadClass(EJBOBJECT_NAME);		
    }
    
    /**
     * Calls this() first, because setArchive needs mClassLoader and the marker classes to exist.
     */
    public AnalyzeClass2 (String aFileName, List aAdditionalArchives) throws Exception {
    	this();
		setArchive(aFileName, aAdditionalArchives);
    }
    
    public AnalyzeClass2 (File aFile, List aAdditionalArchives) throws Exception {
    	this();
		setArchive(aFile, aAdditionalArchives);
    }
     
    /**
     * Accepts String or File elements and silently drops any other element type. A null list
     * becomes an empty one, which the File overload requires.
     */
    private void setArchive (String aFileName, List aAdditionalArchives) throws Exception {
		if (aFileName==null) throw new Exception ("setArchive: file name must not be null");
		try {
			File lFile = new File(aFileName);
			List lAdditionalFiles = new ArrayList();
			
			if (aAdditionalArchives!=null) {
				Iterator i = aAdditionalArchives.iterator();
				while (i.hasNext()) {
					Object lTemp = i.next();
					if (lTemp instanceof String) {
						lAdditionalFiles.add(new File(lTemp.toString()));
					} else if (lTemp instanceof File) {
						lAdditionalFiles.add(lTemp);
					}
				}
			} 

			setArchive(lFile, lAdditionalFiles);
		} catch (IOException ioe) {
			throw new Exception ("Problem reading jar file: "+aFileName, ioe);
		}
	}

	/**
	 * Expects aAdditionalArchives to be a non-null list of File objects; any other element causes
	 * a ClassCastException in the cast below.
	 */
	private void setArchive (File aFile, List aAdditionalArchives) throws Exception {
		JarFile lJar = null;
		if (aFile==null) throw new Exception ("setArchive: file must not be null");
		if (!aFile.exists()) throw new Exception ("setArchive: the file does not exists");
		if (!aFile.canRead()) throw new Exception ("setArchive: the file is not readable");
		            
		// if directory then create archive from directory
		// if file then assume is archive
		if (aFile.isDirectory()) {
			// A directory is packed into a temporary jar so that parse can treat both input kinds
			// as a single JarFile.
			File lTargetFile = TempFileHandler.createTempFile(EJB_PREFIX, JAR_SUFFIX);
			lTargetFile.deleteOnExit();
			JarTask lJarrer = new JarTask();
			lJarrer.jar(aFile, lTargetFile, null);
			mArchive = lTargetFile;
		} else {
			mArchive = aFile;
		}
		
		// add archive to classloader
		mClassLoader.addURL(mArchive.toURL());
		
		// add additional archives
		Iterator i = aAdditionalArchives.iterator();
		while (i.hasNext()) {
			mClassLoader.addURL(((File)i.next()).toURL());
		}
		
		parse();
		
	}

	private void parse() throws Exception {
		// Every entry is visited, and each entry stream is closed before the next one is opened.
		// The jar itself is closed even if an entry throws.
		JarFile lJar = new JarFile(mArchive);
		try {
			Enumeration e = lJar.entries();
			while (e.hasMoreElements()) {
				JarEntry lEntry = (JarEntry)e.nextElement();
				InputStream lInput = lJar.getInputStream(lEntry);
				try {
					parseEntry(lEntry, lInput);
				} finally {
					if (lInput != null) lInput.close();
				}
			}
		} finally {
			lJar.close();
		}
	}
	
	/**
	 * A nested jar is extracted to disk and its URL is added to the loader before its entries are
	 * read, so its classes can load during the recursive pass. Each level reads entry data from
	 * its own JarInputStream, which is positioned at the current entry. Entries that are neither
	 * jars nor classes are ignored.
	 */
	private void parseEntry(JarEntry aEntry, InputStream aInput) throws Exception {
		try {
			String lName = aEntry.getName();
			if (aInput == null)
				return;
			if (isArchive(lName)) {
				// temp files are removed on exit
				File tempFile = TempFileHandler.createTempFile("EjbTempFile", "");
				tempFile.deleteOnExit();
				// createTempFile places the file in a fresh session directory, so EjbTempDir is
				// created inside that directory.
				File lTempDirectory = new File(tempFile.getParentFile(), "EjbTempDir");
				lTempDirectory.mkdir();
				lTempDirectory.deleteOnExit();

                File lFileExtracted = Util.extactFileFromStream(aInput, lName, lTempDirectory);
				mClassLoader.addURL(lFileExtracted.toURL());
				// open a file
				JarInputStream lArchiveInput = new JarInputStream(new FileInputStream(lFileExtracted));
				JarEntry lEntry = null;
				try {
				while ((lEntry = lArchiveInput.getNextJarEntry()) != null) { 
					// iterate archive
					// recursive on this one.
					parseEntry(lEntry, lArchiveInput);
				}
				} finally {
					lArchiveInput.close();
				}
			} else if (lName.endsWith(DOT_CLASS)) {
				// Swapping "/" for "." keeps the length the same, so cutting off six characters
				// drops ".class". For example, "com/x/FooHome.class" becomes "com.x.FooHome".
				String lClassName = lName.replaceAll("/", ".")
					.substring(0, lName.length()-DOT_CLASS.length());
				try {
					// Only NoClassDefFoundError is skipped. A ClassNotFoundException passes
					// through the outer catch and aborts the whole parse.
					Class lClass = mClassLoader.loadClass(lClassName);
					// The home test runs first, so an interface that extends both markers lands
					// only in the home list.
					if (isHomeInterface(lClass)) {
						mHomeInterfaceList.add(lClass);
					} else if (isRemoteInterface(lClass)) {
						mRemoteInterfaceList.add(lClass);
					}			
				 } catch (NoClassDefFoundError ncdfe) {
				 	// classes that cannot be loaded are skipped
				 }
			} 
		} catch (Exception e) {
			throw e;
		}
	}

	private boolean isHomeInterface (Class aClass) {
		return aClass.isInterface() && isImplementing(aClass, mEJBHomeClass);
	}

	private boolean isRemoteInterface (Class aClass) {
		return aClass.isInterface() && isImplementing(aClass, mEJBObjectClass);
	}
	
	/**
	 * Checks only the directly declared interfaces and compares them by identity. An interface
	 * that reaches EJBHome through an intermediate interface is not detected.
	 */
	private boolean isImplementing(Class aClass, Class aInterface) {
		boolean lReturn = false;
		Class[] lInterfaces = aClass.getInterfaces();
		for (int i=0; i<lInterfaces.length; ++i) {
			if (lInterfaces[i]== aInterface) {
				lReturn = true;
				break;
			}
		}
		return lReturn;
	}
	
	/**
	 * The match is case-sensitive, so an entry ending in ".JAR" is not treated as an archive and
	 * is skipped.
	 */
	private boolean isArchive (String aName) {
		return aName.endsWith(JAR_SUFFIX);
	}

	public List getHomeIntefaces() {
		return mHomeInterfaceList;
	}

	public List getRemoteInterfaces() {
		return mRemoteInterfaceList;
	}
	
    /**
     * Exposes the loader that holds the scanned archive, any nested jars and the extra archives,
     * so callers can load the classes that were found.
     */
    public ClassLoader getClassLoader () {
    	return mClassLoader;
    }    

}
