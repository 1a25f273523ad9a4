package com.cyvonor.weblogic.builder.utils;

import com.cyvonor.connector.appconn.ejbapplication.ExceptionUtil;
import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IClassDeclarationList;
import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.IJavaModelManager;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.IParameter;
import com.cyvonor.editor.javamodel.JavaEditorClassLoader;
import com.cyvonor.editor.javamodel.JavaEditorModelFactory;
import com.cyvonor.editor.javamodel.exceptions.JavaModelException;
import com.cyvonor.editor.javamodel.exceptions.JavaModelParseException;
import com.cyvonor.editor.javamodel.util.BCELUtil;
import org.apache.log4j.Logger;
import com.cyvonor.otd.codegen.JarTask;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipException;

/**
 * <p>
 * AnalyzeClass is a utility class for listing the classes of a jar file, finding the EJB interfaces among them and
 * retrieving method parameter names.
 * </p>
 * <p>
 * Class information is obtained by introspecting the jar file with BCEL. Method parameter name retrieval is done via
 * the <code>BCELUtil.findMethodParameterNames</code> method or the <code>GetParameterNameViaJavaModel</code> method.
 * </p>
 */
public class AnalyzeClass {
	private static Logger mLogger = Logger.getLogger("STC.eWay.Weblogic." + AnalyzeClass.class.getName());
	
	public static final String METHOD_KEY = "method";

  public static final String INDEX_FILE_NAME = "test.jar.index";

  public static final String  EXTENDS_KEYWORD = "extends";
  public static final String  IMPLEMENT_KEYWORD = "implements";
  
  public static final String EJBHOME_NAME = "javax.ejb.EJBHome";
  public static final String EJBOBJECT_NAME = "javax.ejb.EJBObject";
  public static final String EJBENTITYBEAN_NAME = "javax.ejb.EntityBean";
  public static final String EJBSESSIONBEAN_NAME = "javax.ejb.SessionBean";
  public static final String EJBLOCALHOME_NAME = "javax.ejb.EJBLocalHome";
  public static final String EJBLOCALOBJECT_NAME = "javax.ejb.EJBLocalObject";
  public static final String EJBHOME_METHODKEY = "getEJBMetaData";
  public static final String EJBHOBJECT_METHODKEY = "getPrimaryKey";
  public static final String  WEBLOGIC_DIR_NAME = "Ejb";
  public static final String  WEBLOGIC_PREFIX = "Ejb";
  public static final String  JAR_SUFFIX = ".jar";
  
  /** Map of Strings, indexed by names of java.* classnames. */
  protected static Map mJDKClassInfoMap = new HashMap();
  
  /** Map of Strings, indexed by names of imported jarfile classnames. */
  protected Map mImportedClassInfoMap = new HashMap();
  
  /** a BCEL-parsable jar file. */
  protected JarFile mJarFile = null;
  
  /** jar file name */
  protected String mJarFileName = null;
  
  /** Class Loader */
  protected JavaEditorClassLoader mClassLoader;
  
  /** holds the full array of the BCELUtil.introspect method. */
  private String[] cacheBCELintrospectResult = new String[0];
  
  /** remember if the same jar file was changed from last introspection call */
  private boolean jarFileChanged = false;
  
  /** whether to prompt for dependent class jar file */
  boolean promptForDependentClass = false;
  
  private File current_chooser_directory = null;
  
  private Component parentFrame = null;
  
  /** the list of class dependencies to be shown in dependencies checker dialog */
  private ArrayList clsDepList = new ArrayList();
  
  /** regular expression for the user-defined class filter */
  private String classNamePattern = null;
  
  
	/**
	 * Creates a new instance of AnalyzeClass
	 */
	public AnalyzeClass() {
    
	}
  
	/**
	 * Creates a new instance of AnalyzeClass and use the given jar file to find class dependencies and method parameter
	 * names
	 * 
	 * @param jarFileName
	 *          jar file name
	 */
	public AnalyzeClass(String jarFileName) {
		mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
		
		// mJarFileName is left for setJarFileName to set: set here first, the name would look
		// unchanged there and the jar would never be opened.
		try {
			mClassLoader = setJarFileName(jarFileName);
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
		}
	}
  
	/**
	 * Creates a new instance of AnalyzeClass and use the given jar file to find class dependencies and method parameter
	 * names
	 * 
	 * @param jarFile
	 *          a java.jar.JarFile object
	 */
	public AnalyzeClass(JarFile jarFile) {
		mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
		// mJarFile is left for setJarFile to set, so that the jar is added to the class loader.
		
		try {
			mClassLoader = setJarFile(jarFile);
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
		}
	}
  
	/**
	 * Set the jar file name and re-introspect the jar file if necessary
	 * 
	 * @param jarFileName
	 *          a jar file path
	 * @return a new JavaEditorClassLoader that loads classes in the jar file
	 */
	public JavaEditorClassLoader setJarFileName(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("setJarFileName: jarFileName = " + jarFileName);
			mLogger.debug("setJarFileName: this.mJarFileName = " + mJarFileName);
		}
    
		if (mClassLoader == null) {
			mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
		}
    
		if (jarFileName == null) {
			String errMsg = "setJarFileName: jarFileName is null!";
			
			mLogger.error(errMsg);
			throw new Exception(errMsg);
		}
    
		// Re-introspection is triggered only by a different path string; setting the same name
		// again keeps the old JarFile and cache, even if the file changed on disk.
		if ((mJarFileName == null) || !mJarFileName.equals(jarFileName)) {
			jarFileChanged = true;
      
			String jarFileNameToAdd = jarFileName;
			File fileTest = new File(jarFileName);
      
			try {
				// A regular file is opened as a jar and added to the class loader; a directory is
				// added to the loader inside setJarDir and packed into a temporary jar instead.
				if (fileTest.isFile()) {
					mJarFile = new JarFile(jarFileName);
					mJarFileName = jarFileName;
					jarFileNameToAdd = jarFileName;
					
					mClassLoader.addJar(jarFileNameToAdd);
				} else if (fileTest.isDirectory()) {
					// create a temporary jar file and return a JarFile object
					mJarFile = setJarDir(fileTest);
					mJarFileName = jarFileName;
					jarFileNameToAdd = mJarFileName;
				} else if (!fileTest.exists()) {
					String errMsg = jarFileName + " does not exist!";
          
					if (mLogger.isDebugEnabled()) {
						mLogger.debug(errMsg);
					}
					
					throw new Exception(errMsg);
				}
			} catch (Exception e) {
				mLogger.error("For debug only" + StringUtil.stack2string(e));
				
				// ZipException is tested before IOException because it is a subclass; swapping the
				// order would report corrupt jars as read problems.
				if (e instanceof ZipException) {
					throw new Exception("Invalid jar file (" + jarFileName + "): " + e.getMessage());
				} else if (e instanceof IOException) {
					throw new Exception("Problem reading jar file (" + jarFileName + "): " + e.getMessage());
				} else {
					throw new Exception(e.getMessage());
				}
			}
		}
		
		return mClassLoader;
	}
  
	/**
	 * Returns the jar file name set by the last <code>setJarFileName</code> method invocation
	 * 
	 * @return jar file name
	 */
	public String getJarFileName() {
		return mJarFileName;
	}
  
	/**
	 * Set the jar file and re-introspect the jar file if necessary
	 * 
	 * @param jarFile
	 *          a JarFile object
	 * @return a new JavaEditorClassLoader that loads classes in the jar file
	 */
	public JavaEditorClassLoader setJarFile(JarFile jarFile) {
		if (jarFile == null) {
			String errMsg = "setJarFile: jarFile is null!";
			mLogger.error(errMsg);
			throw (new RuntimeException(errMsg));
		}
    
		// Jars are compared by name only, so a different JarFile object for the same path is not
		// added to the class loader again and does not mark the jar as changed.
		if (mJarFile == null || !mJarFile.getName().equals(jarFile.getName())) {
			jarFileChanged = true;
			try {
				mJarFile = jarFile;
				if (mClassLoader == null) {
					mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
				}
				// Failures while adding the jar are only logged; the jar is still recorded as
				// current and jarFileChanged stays true.
				mClassLoader.addJar(jarFile);
			} catch (Exception e) {
				mLogger.error("For debug only" + StringUtil.stack2string(e));
			}
		}
		
		return mClassLoader;
	}
	
	/**
	 * Create a temporary Jar file from the given directory containing the application module content. The directory is
	 * also added to the class loader.
	 * 
	 * @param aDir
	 *          a directory to a J2EE application module, such as EJB
	 * @return a JarFile object for the temporary jar file
	 */
	public JarFile setJarDir(File aDir) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("setJarDir start");
		}
		
		JarFile tempJar = null;
		
		try {
			if (aDir != null) {
				if (mClassLoader == null) {
					mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
				}
        
				mClassLoader.addDirectory(aDir);
        
				File targetFile = TempFileHandler.createTempFile(WEBLOGIC_DIR_NAME, JAR_SUFFIX);
				// The temporary jar is removed when the JVM exits, not when this object is
				// released, so repeated calls leave one file each until exit.
				targetFile.deleteOnExit();
				
				JarTask jartask = new JarTask();
				jartask.jar(aDir, targetFile, null); // jar all files;
        
				tempJar = new JarFile(targetFile);
			} else {
				mLogger.error("setJarDir: aDir is null");
			}
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
      
			if (e instanceof IOException) {
				// I/O failures carry the directory in the message; other failures keep only the
				// original message.
				throw (new RuntimeException(e.getMessage() + ": " + aDir));
			} else {
				throw (new RuntimeException(e.getMessage()));
			}
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("setJarDir ending");
		}
		
		return tempJar;
	}
  
  
	/**
	 * Returns the JarFile object set by the last <code>setJarFile</code> method invocation
	 * 
	 * @return jar file
	 */
	public JarFile getJarFile() {
		return mJarFile;
	}
  
	/**
	 * Returns a JavaEditorClassLoader object that loads classes in the jar file most recently set
	 * 
	 * @return a JavaEditorClassLoader
	 */
	public JavaEditorClassLoader getClassLoader() {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getClassLoader start");
		}
		
		// A loader is rebuilt only when none exists; it is then populated from the JarFile if one
		// is set, otherwise from the stored name.
		if (mClassLoader == null) {
			mClassLoader = new JavaEditorClassLoader(Thread.currentThread().getContextClassLoader());
      
			if (mJarFile != null) {
				setJarFile(mJarFile);
			} else if (mJarFileName != null) {
				try {
					mClassLoader = setJarFileName(mJarFileName);
				} catch (Exception e) {
					mLogger.error(e.getMessage());
				}
			} else {
				mLogger.error("Both mJarFileName and mJarFile are null!");
			}
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getClassLoader ending");
		}
		
		return mClassLoader;
	}
  
	/**
	 * Set mClassLoader
	 * 
	 * @param classLoader
	 *          a JavaEditorClassLoader
	 */
	void setClassLoader(JavaEditorClassLoader classLoader) {
		mClassLoader = classLoader;
	}
  
	/**
	 * Returns the full names of the classes in the given jar file.
	 * 
	 * @return an array of class full names
	 */
	public String[] getClassNames()  throws Exception {
		String[] strs = null;
    
    // If no jar could be set, mJarFile stays null and the null is passed on to
    // getClassNames(JarFile), which then throws from setJarFile.
    if (mJarFile == null) {
      if (mJarFileName != null) {
			try {
        setJarFileName(mJarFileName);
      } catch (Exception e) {
        mLogger.error(e.getMessage());
      }
			} else {
				mLogger.error("getClassNames: both mJarFileName and mJarFile are null!");
			}
		}
		
		try {
			strs = getClassNames(mJarFile);
		}
		catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
		
		return strs;
	}
	
	/**
	 * Returns the full names of the classes in the given jar file.
	 * 
	 * @return an array of class full names
	 */
	public String[] getClassNames(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getClassNames(String jarFileName) start");
		}
		
		String[] classNames = null;
		String[] moreClassNames = null;
		
		try {
			setJarFileName(jarFileName);
			classNames = getClassNames(mJarFile);
			
			// and note that it is OK for jar files inside the top level jar file
			// to have related class loading environment
			Object[] moreJarFiles = Util.getJarFilesFromJar(mJarFile);
			if ((moreJarFiles != null) && (moreJarFiles.length > 0)) {
				JarFile currentJarFile = mJarFile;
				
				for (int i = 0; i < moreJarFiles.length; i++) {
					String nameOfJarEntry = (String)moreJarFiles[i];
					
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("getClassNames(String jarFileName): nameOfJarEntry = " + nameOfJarEntry);
					}
          
					// The temp file is created only so that its parent directory can be used; all
					// nested jars are extracted into the same "EjbTempDir" under it.
					File tempFile = TempFileHandler.createTempFile("EjbTempFile", "");
					tempFile.deleteOnExit();
					
					// create a temporary sub-directory<tempFile.getParentFile()>\\EjbTempDir
					File tempDir = new File(tempFile.getParentFile(), "EjbTempDir");
					tempDir.mkdir();
					tempDir.deleteOnExit();
					
					// create an InputStream from it
					InputStream is = currentJarFile.getInputStream(currentJarFile.getJarEntry(nameOfJarEntry));
					if (is != null) {
						// extract a jar file from this jar entry
						File jarFileExtractTo = Util.extactFileFromStream(is, nameOfJarEntry, tempDir);
            
						// This recursive call switches the current jar to the extracted file,
						// which is why the original jar is set again after the loop.
						moreClassNames = getClassNames(jarFileExtractTo.getAbsolutePath());
						if ((moreClassNames != null) && (moreClassNames.length > 0)) {
							// The old length is saved before growing, so the new names are copied
							// right after the existing ones; for example 3 existing and 2 new
							// names give positions 3 and 4.
							int oldsize = classNames.length;
              
							classNames = (String[]) Util.growArray(classNames, classNames.length + moreClassNames.length);
							System.arraycopy(moreClassNames, 0, classNames, oldsize, moreClassNames.length);
						}
					}
				}
			}
			
			// restore the settings by using the input jarFileName
			setJarFileName(jarFileName);
		} catch (Exception e) {
			mLogger.error(e.getMessage());
			throw (new Exception(e.getMessage()));
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getClassNames(String jarFileName) end");
		}
		
		return classNames;
	}
	
	/**
	 * Returns the full names of the classes in the given jar file.
	 * 
	 * @return an array of class full names
	 */
	public String[] getClassNames(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getClassNames(JarFile aJarFile) start");
		}
		
		String[] strs = null;
		String[] temp;
    
		try {
			setJarFile(aJarFile);
			temp = introspectJar(aJarFile);
			
			// An empty or null introspection result is returned as it is, without calling
			// BCELUtil.getClassNames.
			if (temp != null && temp.length > 0) {
				strs = BCELUtil.getClassNames(temp);
			} else {
				strs = temp;
			}
			
			return strs;
		} catch (IOException e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
			throw (new Exception(e.getMessage()));
		}
	}
  
  
	/**
	 * Filters the given class list and return only class names that have the given criteria method name in the objects of
	 * these classes.
	 * 
	 * @param classNames
	 *          an array of full class names
	 * @param criteriaMethodName
	 *          a method name used to filter class names
	 * @return a list of matching class names
	 */
	
	private ArrayList filterParentClass(String[] classNames, String criteriaMethodName) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("filterParentClass start");
		}
		
		ArrayList matchList = new ArrayList();
		
		if (classNames != null) {
			try {
				ClassLoader currentClsloader = getClassLoader();
        
				for (int i = 0; i < classNames.length; i++) {
					// A class counts only if it loads and its public methods resolve; classes with
					// missing dependencies are logged and skipped, never thrown.
					boolean candidateClassObtained = false;
					Class candidateClass = null;
					
					try {
						candidateClass = Class.forName(classNames[i], true, currentClsloader);
            
						candidateClass.getMethods(); // to test if the candidateClass is loadable and resolvable
						candidateClassObtained = true;
					} catch (Exception ex) {
						String msg = ExceptionUtil.handleForNameJavaLangException(ex, "filterParentClass: ", classNames[i]);
						mLogger.error(msg);
					} catch (Error er) {
						String msg = ExceptionUtil.handleForNameJavaLangError(er, "filterParentClass: ", classNames[i]);
						mLogger.error(msg);
					}
          
					if (candidateClassObtained) {
						Method[] nameMethods = candidateClass.getMethods();
						if (nameMethods != null) {
							for (int j = 0; j < nameMethods.length; j++) {
								String methodName = nameMethods[j].getName();
								// A class is added once for every public method with the given
								// name, so overloads put the same class name into the list more
								// than once.
								if (methodName.equals(criteriaMethodName)) {
									matchList.add(classNames[i]);
								}
							}
						}
					} else {
						if (mLogger.isDebugEnabled()) {
							mLogger.debug("filterParentClass: " + classNames[i] + " will not be further examined");
						}
					}
				}
			} catch (Exception e) {
				mLogger.error("For debug only" + StringUtil.stack2string(e));
			}
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("filterParentClass ending");
		}
		
		return matchList;
	}
	
	/**
	 * Filters the given class list and return only class names that are sub-interface of the given criteria parent
	 * interface name.
	 * 
	 * @param criteriaParentClassName
	 *          the criteria parent-interface name. Any class name in the returning array must be the sub-interface of this
	 *          criteria parent class name.
	 * @param classNames
	 *          an array of full class names
	 * @return a list of matching class names
	 */
  
	private ArrayList filterParentClass(String criteriaParentClassName, String[] classNames) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("filterParentClass start");
		}
    
		// The filter is compiled on every call. With no filter set, the empty pattern lets every
		// class name through; a filter that does not compile leaves the matcher below uncreated,
		// so the failure is caught by the outer catch and the list comes back empty.
		String classNamePattern = this.classNamePattern;
		Pattern  patternCompiled = null;
		try {
			patternCompiled = Pattern.compile(classNamePattern == null ? "" : classNamePattern);
		} catch (PatternSyntaxException pse) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("AnalyzeClass: filterParentClass: PatternSyntaxException: " + pse.getMessage() );	
			}
		}
	
		ArrayList matchList = new ArrayList();
		
		ClassLoader currentClsloader = getClassLoader();
		
		Class parentClass = null;
		
		try {
			parentClass = Class.forName(criteriaParentClassName, true, currentClsloader);
		} catch (Exception ex) {
			String msg = ExceptionUtil.handleForNameJavaLangException(ex, "filterParentClass: ", criteriaParentClassName);
			mLogger.error(msg);
		} catch (Error er) {
			String msg = ExceptionUtil.handleForNameJavaLangError(er, "filterParentClass: ", criteriaParentClassName);
			mLogger.error(msg);
		}
	
		// When the EJB parent type cannot be loaded by the current loader, no class is examined
		// and an empty list is returned.
		if (classNames != null && parentClass != null) {
			try {
				for (int i = 0; i < classNames.length; i++) {
          
					Matcher matcher = patternCompiled.matcher(classNames[i]);
					// find() accepts a match anywhere in the class name, so a filter "Home"
					// matches "com.x.FooHome"; anchor the pattern to require a full match.
					if (!( matcher.find()) ) {
						continue ;
					}
          
					boolean candidateClassObtained = false;
					Class candidateClass = null;
          
					boolean continue_retry;
					continue_retry = true;
					// Every branch sets continue_retry to false, so the loop body always runs
					// exactly once.
					while (continue_retry) {
						try {
							candidateClass = Class.forName(classNames[i], true, currentClsloader);
              
							// to test if the candidateClass is loadable and resolvable
							candidateClass.getMethods();
							candidateClassObtained = true;
              
							// at this point, we break out of the loop
							continue_retry = false;
						} catch (Exception ex) {
							String msg = ExceptionUtil.handleForNameJavaLangException(ex, "filterParentClass: ", classNames[i]);
							mLogger.error(msg);
							continue_retry = false;
            } catch (Error er) {
							String msg = ExceptionUtil.handleForNameJavaLangError(er, "filterParentClass: ", classNames[i]);
							mLogger.error(msg);
							continue_retry = false;
            }
          }
          
					if (candidateClassObtained) {
						// Only interfaces that are the parent type itself or derive from it are
						// kept; bean classes implementing the type are excluded by the isInterface
						// test.
						if (parentClass.isAssignableFrom(candidateClass)) {
							// now check if it is an interface
							if (candidateClass.isInterface()) {
								matchList.add(classNames[i]);
              }
          }
					} else {
						if (mLogger.isDebugEnabled()) {
							mLogger.debug("filterParentClass: " + classNames[i] + " will not be further examined");
            }
          }
				}
			} catch (Exception e) {
				mLogger.error("For debug only" + StringUtil.stack2string(e));
      }
    }
    
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("filterParentClass ending");
    }
    
		return matchList;

	}
	
	/**
	 * Test if the given class name is a home interface class name.
	 * 
	 * @param fullClassName
	 *          a full class name
	 * @return true if it is a home interface class name
	 */
	public boolean isHomeInterface(String fullClassName)  throws Exception {
		boolean result = false;
		ArrayList homeClassNameList = null;
		try {
			homeClassNameList = getHomeIntfFullClassName();
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
    
		// check if fullClassName is in homeClassNameList.
		Object[] object_array = homeClassNameList.toArray();
		for (int i = 0; i < object_array.length; i++) {
			String candidate = (String)object_array[i];
			if (candidate.equals(fullClassName)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Test if the given class name is a remote interface class name.
	 * 
	 * @param fullClassName
	 *          a full class name
	 * @return true if it is a remote interface class name
	 */
	public boolean isRemoteInterface(String fullClassName) throws Exception {
		boolean result = false;
		ArrayList remoteClassNameList = null;
		try {
			remoteClassNameList = getRemoteIntfFullClassName();
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
    
		// check if fullClassName is in remoteClassNameList.
		Object[] object_array = remoteClassNameList.toArray();
		for (int i = 0; i < object_array.length; i++) {
			String candidate = (String)object_array[i];
			if (candidate.equals(fullClassName)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Test if the given class name is a local home interface class name.
	 * 
	 * @param fullClassName
	 *          a full class name
	 * @return true if it is a local home interface class name
	 */
	public boolean isLocalHomeInterface(String fullClassName) throws Exception {
		boolean result = false;
		ArrayList localHomeClassNameList = null;
		try {
			localHomeClassNameList = getLocalHomeIntfFullClassName();
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
    
		// check if fullClassName is in localHomeClassNameList.
		Object[] object_array = localHomeClassNameList.toArray();
		for (int i = 0; i < object_array.length; i++) {
			String candidate = (String)object_array[i];
			if (candidate.equals(fullClassName)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Test if the given class name is a local remote interface class name.
	 * 
	 * @param fullClassName
	 *          a full class name
	 * @return true if it is a local remote interface class name
	 */
	public boolean isLocalRemoteInterface(String fullClassName) throws Exception {
		boolean result = false;
		ArrayList localRemoteClassNameList = null;
		try {
			localRemoteClassNameList = getLocalRemoteIntfFullClassName();
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
    
		// check if fullClassName is in localRemoteClassNameList.
		Object[] object_array = localRemoteClassNameList.toArray();
		for (int i = 0; i < object_array.length; i++) {
			String candidate = (String)object_array[i];
			if (candidate.equals(fullClassName)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the home interface classes in the current jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getHomeIntfFullClassName() throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getHomeIntfFullClassName() start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames();
			return filterParentClass(EJBHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the home interface classes in the given jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getHomeIntfFullClassName(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getHomeIntfFullClassName (String jarFileName) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(jarFileName);
			return filterParentClass(EJBHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the home interface classes in the given JarFile object that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getHomeIntfFullClassName(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getHomeIntfFullClassName (JarFile aJarFile) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(aJarFile);
			return filterParentClass(EJBHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the remote interface classes in the current jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getRemoteIntfFullClassName() throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getRemoteIntfFullClassName() start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames();
			return filterParentClass(EJBOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the remote interface classes in the given jar file that have been introspected
	 * 
	 * @param jarFileName
	 *          jar file name to be introspected
	 * @return an array of classes
	 */
	public ArrayList getRemoteIntfFullClassName(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getRemoteIntfFullClassName(String jarFileName) start");
		}
		
		
		String classNames[];
		try {
			classNames = getClassNames(jarFileName);
			return filterParentClass(EJBOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the remote interface classes in the given jar file that have been introspected
	 * 
	 * @param aJarFile
	 *          a JarFile to be introspected
	 * @return an array of classes
	 */
	public ArrayList getRemoteIntfFullClassName(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getRemoteIntfFullClassName(JarFile aJarFile) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(aJarFile);
			return filterParentClass(EJBOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local home interface classes in the current jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getLocalHomeIntfFullClassName() throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalHomeIntfFullClassName() start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames();
			return filterParentClass(EJBLOCALHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local home interface classes in the given jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getLocalHomeIntfFullClassName(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalHomeIntfFullClassName (String jarFileName) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(jarFileName);
			return filterParentClass(EJBLOCALHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local home interface classes in the given JarFile object that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getLocalHomeIntfFullClassName(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalHomeIntfFullClassName (JarFile aJarFile) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(aJarFile);
			return filterParentClass(EJBLOCALHOME_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local remote interface classes in the current jar file that have been introspected
	 * 
	 * @return an array of classes
	 */
	public ArrayList getLocalRemoteIntfFullClassName() throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalRemoteIntfFullClassName() start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames();
			return filterParentClass(EJBLOCALOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local remote interface classes in the given jar file that have been introspected
	 * 
	 * @param jarFileName
	 *          jar file name to be introspected
	 * @return an array of classes
	 */
	public ArrayList getLocalRemoteIntfFullClassName(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalRemoteIntfFullClassName(String jarFileName) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(jarFileName);
			return filterParentClass(EJBLOCALOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Returns the local remote interface classes in the given jar file that have been introspected
	 * 
	 * @param aJarFile
	 *          a JarFile to be introspected
	 * @return an array of classes
	 */
	public ArrayList getLocalRemoteIntfFullClassName(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getLocalRemoteIntfFullClassName(JarFile aJarFile) start");
		}
		
		String classNames[];
		try {
			classNames = getClassNames(aJarFile);
			return filterParentClass(EJBLOCALOBJECT_NAME, classNames);
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	/**
	 * Introspect the given jar file and store the resulted information in the data structures of this object.
	 * 
	 * @param jarFileName
	 *          full path jar file name
	 * @return an array of introspected strings
	 */
	private String[] introspectJar(String jarFileName) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("introspectJar (String jarFileName) start");
		}
		
		String[] strs = null;
    
		try {
			setJarFileName(jarFileName);
			strs = introspectJar(mJarFile);
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
			
			throw (new Exception(e.getMessage()));
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("introspectJar (String jarFileName) ending");
		}
		
		return strs;
	}
  
	/**
	 * Introspect the given jar file and store the resulted information in the data structures of this object.
	 * 
	 * @param aJarFile
	 *          a JarFile object
	 * @return an array of introspected strings
	 */
	private String[] introspectJar(JarFile aJarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("introspectJar(JarFile aJarFile) start");
		}
		
		String[] strs = null;
		
		try {
			strs = importJar(aJarFile);
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
			
			throw (new Exception(e.getMessage()));
		}
		
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("introspectJar(JarFile aJarFile) ending");
		}
		
		return strs;
	}
	
  
	/**
	 * Introspect the given jar file, and compose an index file
	 * 
	 * @param jarFileName
	 *          java jar file to be introspected
	 * @param indexFileName
	 *          index file to hold introspection results
	 * @return true when populating index file is successful; false, otherwise.
	 */
	public boolean populateIndexFile(String jarFileName, String indexFileName) {
		boolean status = false;
		
		try {
			System.out.println("**** Start writing out index file " + jarFileName + "****");
			
			String fileName = indexFileName;
			// The output file is opened before introspection, so a failed introspection leaves an
			// empty or partial index file and returns false.
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintWriter pw = new PrintWriter(fos);
			
			String[] strs = introspectJar(jarFileName);
			
			for (int j = 0; j < strs.length; j++) {
				pw.println(strs[j]);
			}
			
			pw.close();
			fos.close();
      
			System.out.println("**** End writing out index file " + indexFileName + "****");
			
			status = true;
		} catch (Exception e) {
			mLogger.error("For debug only" + StringUtil.stack2string(e));
		}
		
		return status;
	}
  
  
	/**
	 * Get and return method parameter names into an array of Strings
	 * 
	 * @param aJarFile
	 *          search jarFile to be introspected
	 * @param className
	 *          fully qualified classname
	 * @param methodName
	 *          method name of interest
	 * @param argTypes
	 *          parameter types of the method of interest
	 * @return array of parameter's names
	 */
	public String[] getParameterNames(JarFile aJarFile, String className, String methodName, String[] argTypes)
    throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getParameterNames (using aJarFile) start");
		}
		
		try {
			if (aJarFile != null) {
				introspectJar(aJarFile);
      }
      
			return (getParameterNames(className, methodName, argTypes));
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
    }
  
  }
	
	/**
	 * Get and return method parameter names into an array of Strings
	 * 
	 * @param className
	 *          fully qualified classname
	 * @param methodName
	 *          method name of interest
	 * @param argTypes
	 *          parameter types of the method of interest
	 * @return array of parameter's names
	 */
	public String[] getParameterNames(String className, String methodName, String[] argTypes) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getParameterNames start");
		}
    
		String classBody = null;
		
		// debug information start
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getParameterNames: className = " + className);
			mLogger.debug("getParameterNames: methodName = " + methodName);
      
			// With debug logging on, a null argTypes throws here before any lookup is done.
			for (int i = 0; i < argTypes.length; i++) {
				mLogger.debug("getParameterNames: argTypes[" + i + "] = " + argTypes[i]);
      }
    }
		// debug information end
		
    try {
      // The current jar is introspected before the lookup so the imported map has been filled;
      // when neither a JarFile nor a name is set, only the JDK map can answer.
      if (mJarFile == null) {
        if (mJarFileName != null) {
          introspectJar(mJarFileName);
        }
      } else {
        introspectJar(mJarFile);
      }
      
			// The JDK map is checked first, so a class of the same name in the imported jar is
			// shadowed by a JDK entry.
			Object obj = mJDKClassInfoMap.get(className);
      
			if (obj == null) {
        obj = mImportedClassInfoMap.get(className);
      }
      
			// An unknown class gives an empty array, not null or an exception.
			if (obj == null) {
        mLogger.error("mImportedClassInfoMap.get(" + className + ") returns null");
        return new String[]{};
      }
      
			classBody = (String)obj;
      
			return (BCELUtil.findMethodParameterNames(classBody, methodName, argTypes));
		} catch (Exception e) {
			throw(new Exception(e.getMessage()));
		}
	}
	
	
	/**
	 * Parses BCEL data strings of entries in the given (BCEL-parsable) input Jarfile, and adds them to the imported
	 * class info map
	 * 
	 * @param jarFile
	 *          JarFile to be introspected
	 * @return array of Strings--one string per File entry in the Jarfile
	 */
	private String[] importJar(JarFile jarFile) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("importJar start");
		}
    
		// The BCEL introspection runs only when the jar changed or nothing is cached yet;
		// otherwise the cached result from the previous call is returned and the info map is left
		// as it is.
		if (jarFileChanged || cacheBCELintrospectResult.length <= 0) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("importJar: start to use BCEL to introspect " + jarFile.getName());
			}
			
			// The flag is cleared before the work is done, so if introspection throws part way,
			// the next call sees the jar as unchanged and returns whatever is cached, possibly an
			// empty array.
			jarFileChanged = false;
			setJarFile(jarFile);
			String[] strs = BCELUtil.introspect(jarFile);
			String[] classNames = BCELUtil.getClassNames(strs);
			for (int i = 0; i < classNames.length; i++) {
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("importJar: classNames[" + i + "]=" + classNames[i]);
        }
        
				// The whole import fails on the first class whose package path has no matching
				// entry in the jar, and entries already put into the map stay there.
				if (!packageRelativePathTest(jarFile, classNames[i])) {
					String msg =
            "Package path for "
            + classNames[i]
              + " does not seem to be consistent with the corresponding entry in the jar file ("
            + jarFile.getName()
              + ")";
					throw new Exception(msg);
        }
        
				// strs and classNames are indexed in parallel, so this relies on
				// BCELUtil.getClassNames returning one name per introspected string in the same
				// order.
				mImportedClassInfoMap.put(classNames[i], strs[i]);
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("importJar: " + classNames[i] + " added to info map");
        }
      }
      
			// The cache is replaced by an array of exactly strs.length and filled from index 0.
			cacheBCELintrospectResult = new String[strs.length];
			System.arraycopy(strs, 0, cacheBCELintrospectResult, 0, strs.length);
    }
    
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("importJar ending");
    }

		// An empty imported-class map yields an empty array even when a cache exists, so callers
		// see no classes until some jar has contributed entries.
		if (!mImportedClassInfoMap.isEmpty()) {
			return cacheBCELintrospectResult;
    }
    
		return new String[]{};
  }
  
  
	/**
	 * Test if the given class entry name has the same relative path as in the JarFile object
	 * 
	 * @param jarFile
	 *          JarFile object
	 * @param classNameEntry
	 *          class entry name
	 * @return true if the give class entry name has the same relative path as in the JarFile object
	 */
	private boolean packageRelativePathTest(JarFile jarFile, String classNameEntry) {
		boolean status = false;
		
		// The class-file list is fetched again for every class checked, so importing n classes
		// scans the jar entries n times.
		Object[] relativePathClassNamesFromJar = Util.getClassFilesFromJar(jarFile);
		if (mLogger.isDebugEnabled()) {
			mLogger.debug(
        "packageRelativePathTest: length of relativePathClassNamesFromJar = "
        + relativePathClassNamesFromJar.length);
    }
    
		try {
			// The class name is turned into a slash-separated path, so "com.x.Foo" becomes
			// "com/x/Foo" and is compared with jar entries whose extension has been removed.
			String classNameEntryRelativePath = Util.convertPkgToPath(classNameEntry, "/");
			String classNameFromJarRelativePath = "";
			
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("packageRelativePathTest: classNameEntryRelativePath = " + classNameEntryRelativePath);
      }
			
			for (int i = 0; i < relativePathClassNamesFromJar.length; i++) {
				classNameFromJarRelativePath = (String)relativePathClassNamesFromJar[i];
        
				// Only the text after the last dot is stripped, so "com/x/Foo.class" becomes
				// "com/x/Foo"; an entry without a dot is compared unchanged.
				int pos = classNameFromJarRelativePath.lastIndexOf(".");
				
				if (pos != -1) {
					classNameFromJarRelativePath = classNameFromJarRelativePath.substring(0, pos);
        }
        
        if (mLogger.isDebugEnabled()) {
					mLogger.debug("packageRelativePathTest: classNameFromJarRelativePath = " + classNameFromJarRelativePath);
        }
        
				if (classNameEntryRelativePath.equals(classNameFromJarRelativePath)) {
					status = true;
          
					if (mLogger.isDebugEnabled()) {
						mLogger.debug(
              "packageRelativePathTest: "
              + classNameEntryRelativePath
                + " matches relative path name "
                + classNameFromJarRelativePath
                + " in jar file");
          }
          
					break;
        }
      }
		} catch (Exception e) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("packageRelativePathTest: Exception: " + e.getMessage());
      }
    }
    
		return status;
  }
  
  private String[] importJarForClassInfo(String strs[]) throws IOException {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("importJarForClassInfo start");
    }
    
    String[] classNames = BCELUtil.getClassNames(strs);
    
    for (int i = 0;
        i < classNames.length;
        i++) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("importJarForClassInfo: jarfile classNames[" + i + "]=" + classNames[i]);
      }
      
      mImportedClassInfoMap.put(classNames[i], strs[i]);
    }
    
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("importJarForClassInfo ending");
    }
    
    return classNames;
  }
  
  /**
   * Removes data structures associated with a jar file
   * 
   * @param jarFile
   *          JarFile object
   * @return always null
   */
  public String[] removeJar(JarFile jarFile) throws IOException {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("removeJar start");
    }
    
    if (mClassLoader != null) {
      mClassLoader.removeJar(jarFile);
    }
    
    // remove all previous knowledge of introspection results for the classes in this jar file
    String[] strs = BCELUtil.introspect(jarFile);
    String[] classNames = BCELUtil.getClassNames(strs);
    
    for (int i = 0;
        i < classNames.length;
        i++) {
      mImportedClassInfoMap.remove(classNames[i]);
    }
    
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("removeJar ending");
    }
    
    return null;
  }
  
  
  /**
   * Retrieve the parameter names of the given method of a class from the class's Java source file, using the Java
   * Enterprise Editor java model.
   * 
   * <p>
   * The system property com.cyvonor.editor.javamodel.JavaEditorModelFactory is cleared while the java model is created and
   * restored afterwards if it had been set.
   * <p>
   * Only the first class declared in the source file is examined.
   * <p>
   * Example: to get the parameter names of the "methodName" method in some java class Xyz:
   * <p>
   * String sourceFilePath = "C:\Projects\MyWebApp\src\com\Xyz.java" String className = "com/Xyz" String methodName =
   * "methodName"; String argTypes[2] = {"java.lang.String", "com.env.EnvVariable"} String[] paramNames =
   * GetParameterNameViaJavaModel(sourceFilePath, className, methodName, argTypes);
   * 
   * @param sourceFilePath
   *          the java file to get the parameters
   * @param className
   *          the full class name (relative to the root directory)
   * @param methodName
   *          the method name, such as "helloMethod"
   * @param argTypes
   *          the array of fully qualified class names, such as java.lang.String
   * @return an array of parameter names, such as "x", "y"; if parameter name cannot be obtained, return null
   */
  public static String[] GetParameterNameViaJavaModel(
    String sourceFilePath,
    String className,
    String methodName,
    String[] argTypes) {
    // debug information start
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("GetParameterNameViaJavaModel: sourceFilePath=" + sourceFilePath);
      mLogger.debug("GetParameterNameViaJavaModel: className=" + className);
      mLogger.debug("GetParameterNameViaJavaModel: methodName=" + methodName);
    }
    // debug information end
    
    String originalJavaEditorModelFactory = System.getProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory");
    // The factory property is blanked while the model is created; if it had no value before, it is
    // left as the empty string afterwards instead of being removed.
    System.setProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory", "");
    
    String[] argNames = null;
    
    try {
      FileInputStream fis = new FileInputStream(sourceFilePath);
      IJavaModelManager jcModelManager =
        JavaEditorModelFactory.newInstance(Thread.currentThread().getContextClassLoader());
        
      if (fis != null && jcModelManager != null) {
        IJavaModel javaModel = jcModelManager.createJavaModel("myModel");
        if (javaModel != null) {
          javaModel.load(fis);
          IClassDeclarationList classDeclList = javaModel.getClassDeclarationList();
          if (classDeclList != null) {
            // Only the first declared class in the file is examined; methods of other top-level or
            // secondary classes are never matched.
            IClassDeclaration classDecl = classDeclList.getClassDecl(0);
            if (classDecl != null) {
              List allMethods = classDecl.getMethodList();
              
              int ii = 0;
              while (allMethods != null && ii < allMethods.size()) {
                IMethodDeclaration aMethod = (IMethodDeclaration)allMethods.get(ii);
                argNames = matchMethodSignature(aMethod, methodName, argTypes);
                
                // The search stops at the first method whose name and parameter types match; an
                // empty argTypes never yields names, so the loop runs to the end.
                if (argNames != null && argNames.length > 0) {
                  break;
                }
                
                ii++;
              }
            } else {
              if (mLogger.isDebugEnabled()) {
                mLogger.debug("GetParameterNameViaJavaModel: classDecl is null!");
              }
            }
          } else {
            if (mLogger.isDebugEnabled()) {
              mLogger.debug("GetParameterNameViaJavaModel: classDeclList is null!");
            }
          }
        } else {
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("GetParameterNameViaJavaModel: javaModel is null!");
          }
        }
      } else {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug(
            "GetParameterNameViaJavaModel: FileInputStream is null"
            + "or JavaEditorModelFactory cannot create IJavaModelManager instance");
        }
      }
    } catch (JavaModelParseException jmpe) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(
          "GetParameterNameViaJavaModel: JavaModelParseException: "
          + jmpe.getMessage()
            + ": Please make sure that "
          + sourceFilePath
            + " is a compilable Java file");
      }
    } catch (JavaModelException jme) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("GetParameterNameViaJavaModel: JavaModelException: " + jme.getMessage());
      }
    } catch (FileNotFoundException fe) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("GetParameterNameViaJavaModel: FileNotFoundException: " + fe.getMessage());
      }
    } catch (Exception e) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("GetParameterNameViaJavaModel: Exception: " + StringUtil.stack2string(e));
      }
    }
    
    // restore the original javamodel factory back after contacting the javamodel factory
    if (originalJavaEditorModelFactory != null) {
      System.setProperty("com.cyvonor.editor.javamodel.JavaEditorModelFactory", originalJavaEditorModelFactory);
    }
    
    return argNames;
  }
  
  
  /**
   * Check if the given method signature matches a candidate method declaration
   * 
   * @param aMethod
   *          a candidate method declaration.
   * @param methodName
   *          method name. This is required for the matching method.
   * @param argTypes
   *          parameter types of the method,such as java.lang.String as an array of strings. This is required for the
   *          matching method.
   * @return a list of parameter names in the declaration; null is returned if the signature does not match
   */
  private static String[] matchMethodSignature(IMethodDeclaration aMethod, String methodName, String[] argTypes) {
    String[] argNames = null;
    
    if (aMethod == null || methodName == null) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("matchMethodSignature: either aMethod or methodName is null");
      }
      
    } else if (aMethod != null && methodName != null && argTypes != null && argTypes.length <= 0) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("matchMethodSignature: there is no parameter to scan -- OK");
      }
      
    } else if (argTypes != null && argTypes.length > 0) { // now let's match its signature
      String[] argNamesTemp = new String[argTypes.length];
      
      if (aMethod.getName().equals(methodName)) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug(
            "matchMethodSignature: aMethod.getName() = "
            + aMethod.getName()
              + " ; methodName = "
            + methodName
              + ": matched");
        }
        
        Collection params = aMethod.getParameterList();
        if (params != null && params.size() == argTypes.length) {
          Iterator parmIter = params.iterator();
          int j = 0;
          boolean matchParameters = true;
          
          while (parmIter.hasNext()) {
            IParameter param = (IParameter)parmIter.next();
            // Parameter types are compared by simple name only, so "java.util.Date" and
            // "java.sql.Date" both match a parameter typed "Date".
            String argTypesNoPkgName = getClassNameOnly(argTypes[j]);
            
            if (mLogger.isDebugEnabled()) {
              mLogger.debug(
                "matchMethodSignature: param.getTypeName() = "
                + param.getTypeName()
                  + " ; argTypes["
                + j
                  + "] = "
                + argTypes[j]);
              mLogger.debug("matchMethodSignature: param.getName() = " + param.getName());
              mLogger.debug("matchMethodSignature: argTypesNoPkgName = " + argTypesNoPkgName);
            }
            
            // The declared type text must equal the simple name exactly, so an array or generic
            // declaration such as "String[]" never matches "java.lang.String".
            if (!param.getTypeName().equals(argTypesNoPkgName)) {
              matchParameters = false;
              break;  
            } else {
              argNamesTemp[j] = param.getName();
              j++;
            }
          }
          
          if (matchParameters) {
            argNames = new String[argNamesTemp.length];
            System.arraycopy(argNamesTemp, 0, argNames, 0, argNamesTemp.length);
          }
          
          return argNames;
          
        } else if (params == null) {
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("matchMethodSignature: params is null");
          }
          
        } else if (params.size() != argTypes.length) {
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("matchMethodSignature: parameter list size not matched -- OK");
          }
        }
        
      } else {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug(
            "matchMethodSignature: aMethod.getName() = "
            + aMethod.getName()
              + " ; methodName = "
            + methodName
              + ": not matched -- OK");
        }
      }
    }
    
    return argNames;
  }
  
  /**
   * Gets the java.lang.Class object of a java class given its full class name.
   * 
   * @param fullClassName
   *          Full class name of type java.lang.String
   * @return java.lang.Class object
   */
  public Class getClassFromClassName(String fullClassName, ClassLoader aClassLoader) {
    Class aClass = null;
    
    try {
      aClass = Class.forName(fullClassName, true, aClassLoader);
    } catch (Exception e) {
      String msg = ExceptionUtil.handleForNameJavaLangException(e, "getClassFromClassName ", fullClassName);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(msg);
      }
    } catch (Error er) {
      String msg = ExceptionUtil.handleForNameJavaLangError(er, "getClassFromClassName: ", fullClassName);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(msg);
      }
    }
    
    return aClass;
  }
  
  /**
   * eliminate the package portion of a fully qualified class name.
   * 
   * @param fullClassName
   *          Full class name of type java.lang.String
   * @return Class name string without any package prefix
   */
  public static String getClassNameOnly(String fullClassName) {
    String tempString = fullClassName;
    
    // With no dot the name is returned unchanged; "a.b.C" gives "C". A null argument throws.
    if (tempString.lastIndexOf(".") >= 0) {
      tempString = tempString.substring(tempString.lastIndexOf(".") + 1, tempString.length());
    }
    
    return tempString;
  }
  
  /**
   * Checks by a simple text search whether the given java source file is an EJB home or remote interface file.
   * <P>
   * The file is searched for "extends"; if it is found, the text following it is searched for one of
   * javax.ejb.EJBHome, javax.ejb.EJBObject, javax.ejb.EJBLocalHome, javax.ejb.EJBLocalObject (with or without the
   * package prefix) directly after the keyword.
   * <P>
   * if the file does not exist (e.g. empty string) or is not a Java file, then return false
   * 
   * @param sourceFilePath
   *          the file path to a java source file
   * @return true if the file looks like a home or remote interface file
   */
  public static boolean isEJBHomeOrRemoteViaPatternSearch(String sourceFilePath) {
    String firstHintString = EXTENDS_KEYWORD;
    
    String[] EJBInterfaceKeywords =
    {
      EJBHOME_NAME,
      EJBHOME_NAME.substring(EJBHOME_NAME.lastIndexOf(".") + 1, EJBHOME_NAME.length()),
      EJBOBJECT_NAME,
      EJBOBJECT_NAME.substring(EJBOBJECT_NAME.lastIndexOf(".") + 1, EJBOBJECT_NAME.length()),
      EJBLOCALHOME_NAME,
      EJBLOCALHOME_NAME.substring(EJBLOCALHOME_NAME.lastIndexOf(".") + 1, EJBLOCALHOME_NAME.length()),
      EJBLOCALOBJECT_NAME,
      EJBLOCALOBJECT_NAME.substring(EJBLOCALOBJECT_NAME.lastIndexOf(".") + 1, EJBLOCALOBJECT_NAME.length())
    };
    
    String negDebugFeedbackMsg = "isEJBHomeOrRemoteViaPatternSearch: " + sourceFilePath + " is NOT a home or remote interface file";
    String posDebugFeedbackMsg = "isEJBHomeOrRemoteViaPatternSearch: " + sourceFilePath + " is a home or remote interface file";
    
    return simplePatternSearch(sourceFilePath, firstHintString,
      EJBInterfaceKeywords, negDebugFeedbackMsg, posDebugFeedbackMsg);
  }
  
  /**
   * Checks by a simple text search whether the given java source file is an EJB bean implementation file.
   * <P>
   * The file is searched for "implements"; if it is found, the text following it is searched for one of
   * javax.ejb.EntityBean, javax.ejb.SessionBean (with or without the package prefix) directly after the keyword.
   * <P>
   * if the file does not exist (e.g. empty string) or is not a Java file, then return false
   * 
   * @param sourceFilePath
   *          the file path to a java source file
   * @return true if the file looks like a bean implementation file
   */
  public static boolean isEJBBeanImplementationViaPatternSearch(String sourceFilePath) {
    String firstHintString = IMPLEMENT_KEYWORD;
    String[] EJBbeanKeywords =
    {
      EJBENTITYBEAN_NAME,
      EJBENTITYBEAN_NAME.substring(EJBENTITYBEAN_NAME.lastIndexOf(".") + 1, EJBENTITYBEAN_NAME.length()),
      EJBSESSIONBEAN_NAME,
      EJBSESSIONBEAN_NAME.substring(EJBSESSIONBEAN_NAME.lastIndexOf(".") + 1, EJBSESSIONBEAN_NAME.length())
    };
    
    String negDebugFeedbackMsg = "isEJBBeanImplementationViaPatternSearch: " + sourceFilePath + " is NOT a bean implementation file";
    String posDebugFeedbackMsg = "isEJBBeanImplementationViaPatternSearch: " + sourceFilePath + " is a bean implementation file";
    
    return simplePatternSearch(sourceFilePath, firstHintString, EJBbeanKeywords, negDebugFeedbackMsg, posDebugFeedbackMsg);
  }
  
  
  public static boolean simplePatternSearch(String sourceFilePath, String firstHintString,
    String[] keywords, String negDebugFeedbackMsg, String posDebugFeedbackMsg) {
    boolean status = false;
    String firstHintExpected = null;
    String buf = null;
    
    File sourceFile = new File(sourceFilePath);
    // A missing file or one that fails the Java extension check is treated as no match and never
    // read.
    if (sourceFile != null && sourceFile.exists() && Util.isJavaFileExtension(sourceFile)) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("simplePatternSearch: sourceFilePath=" + sourceFilePath);
      }
      
      try {
        Reader is = new FileReader(sourceFilePath);
        buf = StringUtil.readerToString(is);
        is.close();
      } catch (IOException e) {
        String msg = "simplePatternSearch: " + e.getMessage();
        if (mLogger.isDebugEnabled()) {
          mLogger.debug(msg);
        }
        return false;
      }
      
      // to check if it does not contain key search patterns (e.g. "implements"
      // or "extends")
      // if it does not then just return
      int posFirstHint = buf.indexOf(firstHintString);
      // A file without the hint keyword anywhere is rejected before the keyword search.
      if (posFirstHint == -1 ) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug(negDebugFeedbackMsg);
        }
        return false;
      }
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("simplePatternSearch: firstHintString = " + firstHintString);
      }
      status = SearchForMatchHintKeywords(buf, firstHintString, keywords);
    } else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(negDebugFeedbackMsg);
      }
      status = false;
    }
    
    if ( !status ) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(negDebugFeedbackMsg);
      }      
    } else if ((posDebugFeedbackMsg != null) && (posDebugFeedbackMsg.length() > 0)) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(posDebugFeedbackMsg);
      }
    }

    return status;
  }
  
  
  private static boolean verifyHintPositions(int poslow, int poshigh) {
    boolean status = false;
    
    // A keyword found at the same index as the hint keyword passes this check; the substring
    // between them is then empty and fails the equality test in the caller.
    return (((poshigh != -1) &&
      (poslow != -1) &&
      (poshigh >= poslow)) ? true : false);
  }
  
  
  private static boolean SearchForMatchHintKeywords(String buf, String firstHintString, String[] keywords) {
    boolean status = false;
    String firstHintExpected = "";
    
    // Only the first occurrence of the hint keyword is used; a second "extends" later in the file
    // is never examined.
    int posFirstHint = buf.indexOf(firstHintString);
    
    int[] hintPositions = new int[keywords.length];
    
    for (int i = 0; i < keywords.length; i++) {
      // Each keyword is searched only from the first occurrence of the hint keyword onward, so an
      // interface name appearing earlier in the file (for example in an import) is never counted
      // as a match.
      hintPositions[i] = buf.indexOf(keywords[i], posFirstHint);
      
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("SearchForMatchHintKeywords: keywords[" + i + "] = " + keywords[i]);
        mLogger.debug("SearchForMatchHintKeywords: hintPositions[" +  i + "] = " + hintPositions[i]);
      }
      if ( verifyHintPositions(posFirstHint, hintPositions[i]) ){
        // The text between the hint keyword and the keyword must trim to exactly the hint keyword,
        // so only an interface name standing directly after "extends" or "implements" matches;
        // "extends Foo, EJBObject" does not.
        firstHintExpected = buf.substring(posFirstHint, hintPositions[i]);
        // The comparison ignores case, so "Extends EJBHome" also matches even though the search
        // above found the lowercase keyword.
        if (firstHintString.equalsIgnoreCase(firstHintExpected.trim())) {
          status = true;
          break;
        } else {
          status = false;
        }
      }
    }
    
    return status;
  }
  
  /**
   * filter out remote and home interface and bean implementation files from the given list of files
   * 
   * @param filelist
   *          a list of java source files
   * @return a list of home and remote interface and bean implementation java file objects
   */
  public static File[] filterForEJBHomeOrRemoteOrBeanImplFiles(File[] filelist) {
    
    List filteredFileArray = new ArrayList();
    
    // first scan list for home or remote interface files
    for (int i = 0; i < filelist.length; i++) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("filterForEJBHomeOrRemoteOrBeanImplFiles: filelist[" + i + "]=" + filelist[i].getAbsolutePath());
      }
      if (isEJBHomeOrRemoteViaPatternSearch(filelist[i].getAbsolutePath())) {
        filteredFileArray.add(filelist[i]);
      }
    }
    
    // second scan list for bean impl files
    for (int j = 0; j < filelist.length; j++) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("filterForEJBHomeOrRemoteOrBeanImplFiles: filelist[" + j + "]=" + filelist[j].getAbsolutePath());
      }
      if (isEJBBeanImplementationViaPatternSearch(filelist[j].getAbsolutePath())) {
        filteredFileArray.add(filelist[j]);
      }
    }
    
    filelist = new File[filteredFileArray.size()];
    return (File[]) filteredFileArray.toArray(filelist);
  }
  
  public boolean getPromptForDependentClass() {
    return this.promptForDependentClass;
  }
  
  public void setPromptForDependentClass(boolean promptForDependentClass) {
    this.promptForDependentClass = promptForDependentClass;
  }
  
  public Component getParentFrame() {
    return this.parentFrame;
  }
  
  public void setParentFrame(Component parentFrame) {
    this.parentFrame = parentFrame;
  }
  
  //  operations associated with ClassDependency List (helper methods for ClassCollector)
  public ArrayList getClassDependencyList() {
    return this.clsDepList;
  }
  
  //  to provide class name filter capabilities from front-end
  public String getClassNameFilter() {
    return this.classNamePattern;
  }
  
  public void setClassNameFilter(String clsNamePattern) {
    this.classNamePattern = clsNamePattern;
  }
  
  public static void main(String args[]) {
    AnalyzeClass testClass = new AnalyzeClass();
    
    // At least five arguments are required even though the index file path in args[1] is never
    // read; args[4] onward are the parameter types.
    if (args.length < 5) {
      System.out.print("usage: java -classpath <com.cyvonor.javamodel.jar, log4j.jar> ");
      System.out.print(testClass.getClass().getName() + " <jar file> <index file path> <classname> <method> <argtypes> ");
      
      return;
    }
    
    String classname = args[2];
    String methodname = args[3];
    int count = 0;
    count = args.length - 4;
    System.out.println("Number of parameter types=" + count);
    
    
    String[] argtypes = new String[count];
    for (int j = 0; j < count; j++) {
      argtypes[j] = args[j + 4];
    }
    
    String[] paraname = null;
    
    try {
      testClass.setJarFileName(args[0]);
      paraname = testClass.getParameterNames(classname, methodname, argtypes);
      
    } catch (Exception e) {
      System.out.println("setJarFileName exception: " + e.getMessage());
    }
    
    System.out.println("class name = " + classname);
    System.out.println("method name = " + methodname);
    // Only the first argument type is printed; at least one type is guaranteed by the length check
    // above.
    System.out.println("argument types = " + argtypes[0]);
    if (paraname != null && paraname.length > 0) {
      
      for (int i = 0; i < paraname.length; i++) {
        System.out.println("parameter name = " + paraname[i]);
      }
    } else {
      System.out.println("Cannot find parameter name");
    }
    
    try {
      ArrayList homeIntfs = testClass.getHomeIntfFullClassName(args[0]);
      if (homeIntfs != null && homeIntfs.size() > 0) {
        for (int i = 0; i < homeIntfs.size(); i++) {
          System.out.println("Home Interface = " + homeIntfs.get(i));
        }
      } else {
        System.out.println("Cannt find EJB home Interface");
      }
    } catch (Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
    
    try {
      ArrayList remoteIntfs = testClass.getRemoteIntfFullClassName(args[0]);
      if (remoteIntfs != null && remoteIntfs.size() > 0) {
        for (int j = 0; j < remoteIntfs.size(); j++) {
          System.out.println("Remote Interface = " + remoteIntfs.get(j));
        }
      } else {
        System.out.println("Cannt find EJB remote Interface");
      }
    } catch (Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }
  
}
