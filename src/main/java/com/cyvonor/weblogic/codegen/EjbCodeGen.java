/*
 * Generates, compiles and jars a Java wrapper for calling an EJB described by an OTD, with
 * generate as the entry point. generate reads the OTD's ObjectInfo seed attributes and copies the
 * referenced jar files next to the output. It then builds a class loader over them and calls
 * generateJavaCode, which validates the grove, merges the Velocity wrapper template into a .java
 * file and, for BPEL OTDs, emits per-method classes. compile then builds a class path from the
 * working directory, the fixed runtime classes and the copied jars, after which the copies are
 * deleted and the working directory is jarred into baseDir. The copied jar list, working directory
 * and class path string live in instance fields that these steps read and overwrite in turn, while
 * the framework and project are static and shared by every instance, so both must be set before
 * generate runs.
 */
package com.cyvonor.weblogic.codegen;

import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.editor.javamodel.JavaEditorClassLoader;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.guirepositorymanager.GUIRepositoryManagerException;
import org.apache.log4j.Logger;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otd.codegen.BaseGenerator;
import com.cyvonor.otd.codegen.CodeGeneratorUtil;
import com.cyvonor.otd.codegen.OtdCodeGenException;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueType;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.OtdWoodList;
import com.cyvonor.projectfile.repository.ProjectFile;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.weblogic.builder.model.EJBDescriptor;
import com.cyvonor.weblogic.builder.model.EJBObjectModelFactory;
import com.cyvonor.weblogic.builder.model.EJBObjectModelImpl;
import com.cyvonor.weblogic.builder.model.MethodDescriptor;
import com.cyvonor.weblogic.builder.utils.Util;
import com.cyvonor.weblogic.repository.EjbObjectTypeDefinition;
import com.cyvonor.weblogic.repository.impl.EjbObjectTypeDefinitionImpl;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class EjbCodeGen extends BaseGenerator {
    /**
     * Template path handed to VelocityHelper.getTemplate; the template is merged with the context
     * keys filled in GenerateWrapperJavaFileAndPrepare.
     */
    public static final String WRAPPER_VELOCITY_TEMPLATE = "velocity-templates/weblogic/EjbWrapper.vm";
    public static final String EJB_MISSING_OTDORIGIN_ATTR = "Missing Otd attribute:";

    /**
     * Set by generateJavaCode; mWorkingDir is where the wrapper and per-method classes are written
     * and is also appended to the compile class path, so compile needs generateJavaCode to have
     * run first.
     */
    private String mOtdName;
    private File mWorkingDir;
    /**
     * Value of WEBLOGIC_EJBFILENAME, stored by generateJavaCode and only logged there.
     */
    private String mEJBFileName = null;
    /**
     * Jar paths from WEBLOGIC_JARFILESCLASSPATH, split on File.pathSeparator by
     * loadJarsFromJarClassPath when the repository yields no jars.
     */
    private String jarFilesClassPathString = null;
	/**
	 * Jar copies made for the current run. Each loadJarsFromRepository call replaces it and
	 * loadJarsFromJarClassPath appends to it. compile puts every entry on the class path and
	 * generate deletes every entry after compiling, so it must list only disposable copies.
	 */
	private Collection jarFileRetrievedPath = null;
    /**
     * Static although set through an instance method, so a call on one generator changes it for
     * every instance. When null, no class loader is made, no wrapper file is written and the class
     * path fallback copies nothing.
     */
    private static CodeGenFramework aCodeGenFramework = null;
    /**
     * Static like the framework; when null, loadJarsFromRepository searches the project tree's
     * repository nodes by name instead.
     */
    private static Project currentProject = null;
    /**
     * When true, the retrieved jars are added to mClassLoader and generateJavaCode also emits
     * per-method classes; false by default.
     */
    private boolean generateBPELOTD = false;
    /**
     * When true (the default), GenerateWrapperJavaFileAndPrepare copies the jars again into the
     * working directory and replaces jarFileRetrievedPath with those copies.
     */
    private boolean copyJarsToBaseDirFlag = true;
    /**
     * Created in generate only when the framework exposes a system class loader; otherwise it
     * stays null and is passed as null to MethodWSClassGenerator.
     */
    private JavaEditorClassLoader mClassLoader = null;

    private static Logger mLogger =
            Logger.getLogger("STC.eWay.Weblogic." +
                    EjbCodeGen.class.getName());

    /**
     * Class names handed to the inherited getOtdClassPath in compile, so the generated wrapper
     * compiles against the OTD runtime, EJB home, persistence, wrapper base and logging types.
     */
    final static String[] COMPILE_CLASS_PATH = {
            "com.cyvonor.otd.forest.OtdGrove",
            "com.cyvonor.otd.runtime.OtdMeta",
            "javax.ejb.EJBHome",
            "com.cyvonor.connector.persistence.bpel.PersistableMessage",
            "com.cyvonor.weblogic.codegen.AbstractEjbWrapper",
            "com.cyvonor.connector.logging.Logger"
    };

    /**
     * Fixed import lines, added in array order by addImportList.
     */
    private String[] importList = {
            "import java.util.HashTable;"
            , "import com.cyvonor.log4j.Logger;"
    };

    public EjbCodeGen() throws Exception {
    }

    /**
     * Writes a static field; it must be called before generate for the wrapper source to be
     * produced.
     */
    public void setCodeGenFramework(CodeGenFramework aCodeGenFramework) {
        EjbCodeGen.aCodeGenFramework = aCodeGenFramework;
    }

    public void setCurrentProject(Project aProject) {
        currentProject = aProject;
    }

    /**
     * Runs the whole build for one OTD: jars are copied in, the wrapper is generated and compiled
     * in a working directory under baseDir, the copies are deleted, and the working directory is
     * jarred into baseDir. Any failure, including an OtdCodeGenException from the inner steps, is
     * wrapped in a new OtdCodeGenException that carries the original message and cause.
     */
    public void generate(OtdMetaContainer otd, File baseDir) throws OtdCodeGenException {

        try {
            mLogger.debug("Entering EjbCodeGen: generate");
		// The repository copy runs first; the user's design-time class path is only used when that
		// returns null, or returns nothing while a class path string is set. The class path string
		// is read from this OTD's seed attributes before the fallback is considered.
		OtdOrigin jarOrigin = otd.getOtdOrigin();
		// A missing origin leaves the class path string null, so the fallback below can then only
		// take its null-list branch.
		jarFilesClassPathString = (jarOrigin == null) ? null : (String) getAttribute(
				jarOrigin.getOtdSeedInfo("ObjectInfo"), "WEBLOGIC_JARFILESCLASSPATH");
		// Copies go straight into baseDir here; an exception from the repository aborts generate.
		jarFileRetrievedPath = loadJarsFromRepository(otd, baseDir);
		// loadJarsFromRepository either returns a list or throws, so in practice the fallback runs
		// when no jar came from the repository and a non-empty class path string is set. For
		// example, zero repository jars plus WEBLOGIC_JARFILESCLASSPATH naming two existing files
		// copies those two files.
		if (jarFileRetrievedPath == null ||
			(jarFileRetrievedPath != null &&
			  (jarFileRetrievedPath.size() <= 0 && 
			     jarFilesClassPathString != null && jarFilesClassPathString.length() > 0))) {
		  mLogger.debug("EjbCodeGen: generate: loadJarsFromRepository " +
					"fails to retrieve jar files from the repository; " +
					"attempt will be made to retrieve from the paths specified by the user " +
					"during OTD design time");
		    // Jars copied by this fallback are added to jarFileRetrievedPath, so they are put on
		    // the compile class path and deleted after compiling.
		    loadJarsFromJarClassPath(jarFilesClassPathString, baseDir, aCodeGenFramework);
		}
		
            // get class loader and add the retrieved jar files to it
            if (aCodeGenFramework != null &&
                aCodeGenFramework.getSystemClassLoader() != null) {
                // Wraps the framework's system class loader so the added jars are available
                // alongside the framework's classes.
                mClassLoader = new JavaEditorClassLoader(aCodeGenFramework.
                        getSystemClassLoader());
                // Only BPEL generation puts the jars on this loader; at this point the list holds
                // the baseDir copies made above.
                if (generateBPELOTD && jarFileRetrievedPath != null) {	
			for (Iterator iter = jarFileRetrievedPath.iterator(); iter.hasNext();) {
			    File jarFilePath = (File) iter.next();
			    mClassLoader.addJar(jarFilePath.getAbsolutePath());
			}
		}
            }

            //create a working directory for all the generated code
            File workingDir = CodeGeneratorUtil.createWorkingDir(baseDir);

            //generate java code
            generateJavaCode(otd, workingDir);
            // Source and target are the same working directory, so the compiled classes are
            // written beside the generated sources that are jarred below.
            compile(workingDir, workingDir);
            //delete the jar files copied to the base directory	
		if (jarFileRetrievedPath != null) {
			// The list may have been replaced by GenerateWrapperJavaFileAndPrepare, so the files
			// deleted are the ones it holds at this point. The boolean result of delete is not
			// checked, so a failed delete is silent.
			for (Iterator iter = jarFileRetrievedPath.iterator(); iter.hasNext();) {
			    File jarFilePath = (File) iter.next();
			    jarFilePath.delete();
			}
		
		} else {
			mLogger.debug("EjbCodeGen: generate: jarFileRetrievedPath is null");
		}

            //create a file name of the generated jar file        
            String jarFileStr = baseDir.getAbsolutePath() + File.separatorChar +
                                otd.getOtdName().replace('/', '_');
            // Example: baseDir /out and OTD name proj/MyEjb give /out/proj_MyEjb.jar; replacing
            // '/' keeps the jar directly in baseDir rather than in a subdirectory.
            File jarFileDir = new File(jarFileStr);
            String jarFileName = jarFileDir.getAbsolutePath() + ".jar";
            mLogger.debug("EjbCodeGen: generate: starting to jar up " +
                          workingDir.getAbsolutePath() + " into " +
                          jarFileName);

            //create JAR file
            File lReturn = new File(jarFileName);
            jar(workingDir, lReturn, null, true);

            mLogger.debug("EjbCodeGen: Exit generate JAR file: " + lReturn);

        } catch (Exception e) {
            throw new OtdCodeGenException("EjbCodeGen: generate",
                                          "Error in Generate codes: " +
                                          e.getMessage(),
                                          e);
        }

    }


    /**
     * Validates the OTD, reads the EJB settings from its ObjectInfo seed attributes and writes the
     * wrapper source into baseDir, which is also stored as mWorkingDir for compile and the later
     * helpers. Every failure, including the validation exceptions thrown inside the try, is caught
     * and rethrown as a new OtdCodeGenException whose message holds the original exception's
     * toString.
     */
    public void generateJavaCode(OtdMetaContainer otd, File baseDir) throws
            OtdCodeGenException {
        mLogger.debug("EjbCodeGen: Entering generateJavaCode");
        String packageName = null;
        String javaName = null;
        String homeIntfFullClassName = null;
        String remoteIntfFullClassName = null;
        String JNDIName = null;
        OtdWoodList otdTrees = null;
        OtdTree otdTree = null;
        OtdGrove otdGrove = null;

        try {

            otdGrove = otd.getOtdGrove();
            // Checks run in order: grove, first tree, package name, then Java name. The first
            // failure stops generation, and only the first tree of the grove is used.
            if (otdGrove == null) {
                String temp = "EjbCodeGen: generateJavaCode: otdGrove is null";
                mLogger.debug(temp);
                throw new OtdCodeGenException(temp, "");
            }

            otdTree = otdGrove.getFirstTree();
            if (otdTree == null) {
                String temp = "EjbCodeGen: generateJavaCode: Missing tree";
                mLogger.debug(temp);
                throw new OtdCodeGenException(temp, "");
            }

            packageName = otdGrove.getPackageName();
            javaName = otdTree.getJavaName();

            // isEmpty treats whitespace-only names as empty as well.
            if (isEmpty(packageName)) {
                String temp = "EjbCodeGen: generateJavaCode: empty packageName";
                mLogger.debug(temp);
                throw new OtdCodeGenException(temp, "");
            }

            if (isEmpty(javaName)) {
                String temp = "EjbCodeGen: generateJavaCode: empty javaName";
                mLogger.debug(temp);
                throw new OtdCodeGenException(temp, "");
            }

            // otdOrigin is not checked for null; a missing origin fails at getOtdSeedInfo and is
            // reported through the catch below.
            OtdOrigin otdOrigin = otd.getOtdOrigin();
            mOtdName = otd.getOtdName();
            // Must be set before GenerateWrapperJavaFileAndPrepare, which writes and copies into
            // mWorkingDir.
            mWorkingDir = baseDir;

            OtdNameValueTypeMap attr =
                    otdOrigin.getOtdSeedInfo("ObjectInfo");
            mEJBFileName = (String) getAttribute(attr,
                                                 "WEBLOGIC_EJBFILENAME");
            homeIntfFullClassName = (String) getAttribute(attr,
                                                          "WEBLOGIC_HOMEINTFFULLCLASSNAME");
            remoteIntfFullClassName = (String) getAttribute(attr,
                                                            "WEBLOGIC_REMOTEINTFFULLCLASSNAME");
            JNDIName = (String) getAttribute(attr,
                                             "WEBLOGIC_JNDINAME");

            // Read again here so the fallback in GenerateWrapperJavaFileAndPrepare has the value
            // even when generateJavaCode is called without generate.
            jarFilesClassPathString = (String) getAttribute(attr,
                                                            "WEBLOGIC_JARFILESCLASSPATH");

            String importlist = (String) getAttribute(attr,
                                                      "WEBLOGIC_JAVAIMPORTLIST");

            String methodSignature = (String) getAttribute(attr,
                    "WEBLOGIC_METHODSIGNATURE");

            mLogger.debug("EjbCodeGen: generateJavaCode: packageName=" +
                          packageName);
            mLogger.debug("EjbCodeGen: generateJavaCode: javaName=" + javaName);
            mLogger.debug("EjbCodeGen: generateJavaCode: Otdname=" + mOtdName);
            mLogger.debug("EjbCodeGen: generateJavaCode: mWorkingDir=" +
                          mWorkingDir.getPath());
            mLogger.debug("EjbCodeGen: generateJavaCode: mEJBFileName=" +
                          mEJBFileName);
            mLogger.debug(
                    "EjbCodeGen: generateJavaCode: homeIntfFullClassName=" +
                    homeIntfFullClassName);
            mLogger.debug(
                    "EjbCodeGen: generateJavaCode: remoteIntfFullClassName=" +
                    remoteIntfFullClassName);
            mLogger.debug("EjbCodeGen: generateJavaCode: JNDIName=" + JNDIName);
            mLogger.debug(
                    "EjbCodeGen: generateJavaCode: jarFilesClassPathString=" +
                    jarFilesClassPathString);
            mLogger.debug("EjbCodeGen: generateJavaCode: importlist=" +
                          importlist);
            String localHomeIntfFullClassName = null;
            String localRemoteIntfFullClassName = null;

            // Local interface names are optional; null values are passed on and only logged when
            // present.
            localHomeIntfFullClassName = (String) getAttribute(attr,
                    "WEBLOGIC_LOCALHOMEINTFFULLCLASSNAME");
            localRemoteIntfFullClassName = (String) getAttribute(attr,
                    "WEBLOGIC_LOCALREMOTEINTFFULLCLASSNAME");

            String localRemoteMethodSignature = (String) getAttribute(attr,
                    "WEBLOGIC_LOCALREMOTEMETHODSIGNATURE");

            if (localHomeIntfFullClassName != null) {
                mLogger.debug(
                        "EjbCodeGen: generateJavaCode: localHomeIntfFullClassName=" +
                        localHomeIntfFullClassName);

            }

            if (localRemoteIntfFullClassName != null) {
                mLogger.debug(
                        "EjbCodeGen: generateJavaCode: localRemoteIntfFullClassName=" +
                        localRemoteIntfFullClassName);

            }

            String homeMethodlist = (String) getAttribute(attr,
                    "WEBLOGIC_HOMEINTFMETHODLIST");
            String localHomeMethodlist = (String) getAttribute(attr,
                    "WEBLOGIC_LOCALHOMEINTFMETHODLIST");
            if (homeMethodlist != null) {
                mLogger.debug(
                        "EjbCodeGen: generateJavaCode: homeMethodlist=" +
                        homeMethodlist);
            }

            if (localHomeMethodlist != null) {
                mLogger.debug(
                        "EjbCodeGen: generateJavaCode: localHomeMethodlist=" +
                        localHomeMethodlist);
            }

            // All attribute values are passed as read, nulls included; the wrapper method decides
            // which interface pairs go into the template context.
            GenerateWrapperJavaFileAndPrepare(otd,
                                              packageName, javaName,
                                              homeIntfFullClassName,
                                              remoteIntfFullClassName, JNDIName,
                                              importlist, methodSignature,
                                              localHomeIntfFullClassName,
                                              localRemoteIntfFullClassName,
                                              localRemoteMethodSignature,
                                              homeMethodlist,
                                              localHomeMethodlist);

            //the WSDL wrapper classes are only generated for BPEL OTDs
            if (generateBPELOTD)
                generateWSDLJavaWrapper(otd);
        } catch (Exception e) {
            String temp = "EjbCodeGen: generateJavaCode: exception encountered: " +
                          e.toString();
            mLogger.debug(temp);
            throw new OtdCodeGenException(temp, "");
        }
        mLogger.debug("EjbCodeGen: Exit generateJavaCode");
    }

    /**
     * Add import list to Java Source Builder
     * @throws Exception if encounters error
     */
    private void addImportList(JavaClassSourceBuilder model) throws Exception {

        for (int i = 0; i < importList.length; ++i) {
            model.add(importList[i]);
        }
    }

    /**
     * Emits one class per method through MethodWSClassGenerator into mWorkingDir, each tied to the
     * descriptor's remote interface name. An empty method list emits nothing.
     */
    private void addEJBWSClass(String packageName, EJBDescriptor ejbDesc,
                               String otdName) throws Exception {
        int methodCount = ejbDesc.getMethods().size();
        for (int i = 0; i < methodCount; i++) {
            MethodDescriptor methodDesc = (MethodDescriptor) ejbDesc.getMethods().
                                          get(i);
            MethodWSClassGenerator.generate(mWorkingDir, packageName, methodDesc,
                                            otdName,
                                            ejbDesc.getRemoteInterfaceFullName(),
                                            mClassLoader);
        }
    }


    /**
     * Builds one descriptor per EJB counted in WEBLOGIC_EJBCOUNT, from a model transformed once
     * from the OTD. The attribute must hold an Integer; a missing one fails on intValue and the
     * error reaches generateJavaCode's catch.
     */
    private void generateWSDLJavaWrapper(OtdMetaContainer otd) throws Exception {
        OtdGrove otdGrove = otd.getOtdGrove();
        String packageName = otdGrove.getPackageName();
        String otdJavaName = otdGrove.getFirstTree().getJavaName();
        
        OtdOrigin otdOrigin = otd.getOtdOrigin();
        OtdNameValueTypeMap attr;
        attr = otdOrigin.getOtdSeedInfo("ObjectInfo");

        int ejbCount = ((Integer) getAttribute(attr,
                                               "WEBLOGIC_EJBCOUNT")).intValue();
        
        EJBObjectModelImpl ejbModel = EJBObjectModelFactory.transform(otd);

        for (int i = 0; i < ejbCount; i++) {
            // The index passed is 1-based, running from 1 to ejbCount.
            EJBDescriptor ejbDesc = parseEJBDescriptor(ejbModel, otdOrigin, i+1);
            addEJBWSClass(packageName, ejbDesc, otdJavaName);
        }
    }

    /**
     * The method count comes from WEBLOGIC_METHODCOUNT, but the method list is filled from
     * ejbModel.getObjects(). The two sizes may differ; addEJBWSClass loops over the list.
     */
    private EJBDescriptor parseEJBDescriptor(EJBObjectModelImpl ejbModel, OtdOrigin otdOrigin, int i) throws Exception {
        EJBDescriptor ejbDesc = new EJBDescriptor();
        ejbDesc.setMethods(new ArrayList());
        OtdNameValueTypeMap attr;
        attr = otdOrigin.getOtdSeedInfo("ObjectInfo");
        int methodCount = ((Integer) getAttribute(attr,
                                                  "WEBLOGIC_METHODCOUNT")).intValue();
        ejbDesc.setNumMethods(methodCount);
       
        String remoteIntfFullClassName = null;
        String localRemoteIntfFullClassName = null;
        remoteIntfFullClassName = (String) getAttribute(attr,
            "WEBLOGIC_REMOTEINTFFULLCLASSNAME");
        localRemoteIntfFullClassName =
                (String) getAttribute(attr, "WEBLOGIC_LOCALREMOTEINTFFULLCLASSNAME");

        // The remote interface name wins, and the local one is used only when the remote one is
        // null or empty. If both are missing, an exception stops generation. Example: an empty
        // remote name and a local name com.x.LocalFoo set com.x.LocalFoo.
        if (remoteIntfFullClassName == null || remoteIntfFullClassName.length() <= 0) {
            if (localRemoteIntfFullClassName == null ||
                localRemoteIntfFullClassName.length() <= 0)
                throw new Exception("EjbCodeGen: parseEJBDescriptor: both remoteIntfFullClassName and localRemoteIntfFullClassName are null or empty!");
            remoteIntfFullClassName = localRemoteIntfFullClassName;
        }
        ejbDesc.setRemoteInterfaceFullName(remoteIntfFullClassName);
        
        // addEJBWSClass casts each entry to MethodDescriptor, so every model object must be one or
        // that cast fails.
        List methodDescList = ejbModel.getObjects();
        for (Iterator methodDescIter = methodDescList.iterator(); methodDescIter.hasNext();) {
        	ejbDesc.getMethods().add(methodDescIter.next());
        }
        
        return ejbDesc;
    }

    /**
     * Formats the EJB_METHODID bundle pattern with the method index. Passing a String rather than
     * the Integer keeps MessageFormat from applying locale number grouping, so 1000 stays 1000
     * instead of 1,000. Returns null when the bundle lookup yields null.
     */
    private String getMethodOtdSeedID(int mIndex) {
        String moduleName =
                NbBundle.getMessage(this.getClass(), "EJB_METHODID");
        if (moduleName != null) {
            return MessageFormat.format(moduleName, new Integer(mIndex).toString());
        }
        return null;
    }

    /**
     * Works like getMethodOtdSeedID with EJB_PARAMID, filling the method index as argument 0 and
     * the parameter index as argument 1, both passed as strings for the same reason.
     */
    private String getParamOtdSeedID(int mIndex, int pIndex) {
        String moduleName =
                NbBundle.getMessage(this.getClass(), "EJB_PARAMID");
        if (moduleName != null) {
            return MessageFormat.format(moduleName,
                                        new Integer(mIndex).toString(),
                                        new Integer(pIndex).toString());
        }
        return null;
    }

    /**
      * get the attribute.
      * @param objAttr the objectInfo attribute container
      * @param attrName the attribute name for the value
      * @return Object the value of the attribute
      */
    public Object getAttribute(OtdNameValueTypeMap objAttr, String attrName) {

        OtdNameValueType entry = objAttr.get(attrName);

        if (entry != null) {
            return entry.getValue();
        }

        return null;
    }

    /**
     * Get velocity engine instance
     * @return the VelocityEngine instance
     */
    public VelocityEngine getVelocityEngineInstance() {
        return null;
    }

    /**
     * Get the velocity script used for generating the run-time
     * @return the runtime velocity template
     */
    public String getRuntimeCodeTemplate() {
        return null;
    }

    /**
     * Override the parent's compile method to add classpath.
     * @param sourceDir the source directory
     * @param targetDir the target directory
     **/
    public void compile(File sourceDir, File targetDir) {

        // Create classpath - default classpath
        String classpath = sourceDir.getPath();
        classpath += File.pathSeparator + getOtdClassPath(COMPILE_CLASS_PATH);

        //add class path for project files associated with OTD
        classpath += File.pathSeparator + mWorkingDir.getAbsolutePath();
        
	if (jarFileRetrievedPath != null) {
		for (Iterator iter = jarFileRetrievedPath.iterator(); iter.hasNext();) {
		    File jarFilePath = (File) iter.next();

		    String jarFilePathString = jarFilePath.getAbsolutePath();
		    if (jarFilePathString != null && jarFilePathString.length() > 0) {
		        classpath += File.pathSeparator + jarFilePathString;
		    }
		}

	} else {
		mLogger.debug("EjbCodeGen: compile: jarFileRetrievedPath is null");
	}

	mLogger.debug("EjbCodeGen: compile: classpath = "+classpath);
    
        // Call the parent's compile method.
        compile(sourceDir, targetDir, classpath);
    }

    /**
     * Create a new repository OTD.
     * @param otdName the name of the OTD
     */
    public ObjectTypeDefinition newRepositoryOtd(String otdName) {
        mLogger.debug("EjbCodeGen: newRepositoryOtd(" + otdName +
                      ") called.");
        ObjectTypeDefinition otd = null;

        try {
            otd = new EjbObjectTypeDefinitionImpl(otdName);
        } catch (Exception ex) {
            mLogger.error(ex);
        }

        mLogger.debug("EjbCodeGen: newRepositoryOtd(" + otdName +
                      "): created OTD:  " + otd);
        return otd;
    }

    /**
     * Null, empty and whitespace-only strings count as empty; for example "  " gives true and " a
     * " gives false.
     */
    private boolean isEmpty(String str) {
        if ((str != null) && (str.trim().length() != 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method generates the Java wrapper for invoking EJB methods from the velocity template,
     * and copies the referenced jar files into the working directory when copyJarsToBaseDirFlag is set.
     **/
    private void GenerateWrapperJavaFileAndPrepare(OtdMetaContainer otd,
                                                   String packageName,
                                                   String WrapperClassName,
                                                   String homeInterfaceFullClassName,
                                                   String remoteInterfaceFullClassName,
                                                   String JNDIName,
                                                   String importlist,
                                                   String methodSignature,
                                                   String localHomeInterfaceFullClassName,
                                                   String localRemoteInterfaceFullClassName,
                                                   String localRemoteMethodSignature,
                                                   String homeMethodlist,
                                                   String localHomeMethodlist) throws
            Exception {
        mLogger.debug("EjbCodeGen: Entering GenerateWrapperJavaFileAndPrepare");

        try {
            // Without a framework, nothing is written or copied and the method only logs, so no
            // wrapper source is produced.
            if (aCodeGenFramework != null) {
                VelocityHelper velocityHelper = aCodeGenFramework.
                                                createVelocityHelper();
                Template template = velocityHelper.getTemplate(WRAPPER_VELOCITY_TEMPLATE);
                VelocityContext context = velocityHelper.createContext();
                context.put("WrapperPackageName", packageName);
                context.put("WrapperClassName", WrapperClassName);
                context.put("JNDIName", JNDIName);

                // Home and remote names are added only as a non-empty pair, together with the home
                // method list. The local pair below follows the same rule, so the template sees
                // each pair either fully or not at all.
                if (homeInterfaceFullClassName != null &&
                    homeInterfaceFullClassName.length() > 0 &&
                    remoteInterfaceFullClassName != null &&
                    remoteInterfaceFullClassName.length() > 0) {
                    context.put("HomeInterfaceFullClassName",
                                homeInterfaceFullClassName);
                    context.put("RemoteInterfaceFullClassName",
                                remoteInterfaceFullClassName);
                    context.put("homeMethodlist", homeMethodlist);
                }

                // The import list and both signatures are always put, even when null.
                context.put("Importlist", importlist);
                context.put("MethodSignature", methodSignature);

                if (localHomeInterfaceFullClassName != null &&
                    localHomeInterfaceFullClassName.length() > 0 &&
                    localRemoteInterfaceFullClassName != null &&
                    localRemoteInterfaceFullClassName.length() > 0) {
                    context.put("LocalHomeInterfaceFullClassName",
                                localHomeInterfaceFullClassName);

                    context.put("LocalRemoteInterfaceFullClassName",
                                localRemoteInterfaceFullClassName);

                    context.put("localHomeMethodlist", localHomeMethodlist);

                }

                context.put("LocalRemoteMethodSignature",
                            localRemoteMethodSignature);

                //Use velocityHelper to create the output
                File newFile = new File(mWorkingDir + File.separator +
                                        WrapperClassName + ".java");
                // The file name comes from the tree's Java name; for example MyEjb gives
                // MyEjb.java in the working directory.
                velocityHelper.writeMergedFile(newFile, context, template);
                context = null;
	// Copies the jars into the working directory and replaces jarFileRetrievedPath, so compile and
	// the deletion in generate use these copies. The same fallback test as in generate then
	// applies.
	if(copyJarsToBaseDirFlag)
    	{
	      //retrieve JAR files from Repository
	      jarFileRetrievedPath = loadJarsFromRepository(otd, mWorkingDir);
		if (jarFileRetrievedPath == null || 
				(jarFileRetrievedPath != null && 
				  (jarFileRetrievedPath.size() <= 0 && 
				     jarFilesClassPathString != null && jarFilesClassPathString.length() > 0))) {
		  mLogger.debug("EjbCodeGen: GenerateWrapperJavaFileAndPrepare: loadJarsFromRepository " +
					"fails to retrieve jar files from the repository; " +
					"attempt will be made to retrieve from the paths specified by the user " +
					"during OTD design time");
		    loadJarsFromJarClassPath(jarFilesClassPathString, mWorkingDir, aCodeGenFramework);
		}
     	}
            } else {
                String temp = "EjbCodeGen: GenerateWrapperJavaFileAndPrepare: aCodeGenFramework is null!";
                mLogger.debug(temp);
            }
        } catch (Exception ex) {
            throw ex;
        }

        mLogger.debug("EjbCodeGen: exit GenerateWrapperJavaFileAndPrepare");

    }

    /**
     * Returns the project element of the first ToolNode whose name equals otdname exactly, or null
     * when none matches; other node types are skipped.
     */
    private ProjectElement getOTDProjectElement(String otdname) {
        //Allow navigation down the tree to identify the OTD & its info
	 ProjectElement pe = null;

        Collection nodes = ProjectTree.getRepositoryNodes(); 

        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            Node thisNode = (Node) iter.next();
            if (thisNode instanceof ToolNode) {
                mLogger.debug("EjbCodeGen: getOTDProjectElement: thisNode.getName() = "+thisNode.getName());
                if (thisNode.getName().equals(otdname)) {
			pe = ((ToolNode)thisNode).getProjectElement();
			break;
                }
		
            }
	}
	return pe;
    }

    /**
     * This method is used to load required extra jar files from Repository for EJB on the class path to the BaseDir (mWorkingDir) for loading.
     * These extra jars are implicity from the type information on the Object Editor for the EJB Object
     * @param otd the OTD meta container
     * @param baseDir the directory the jar files are copied into
     * @return the jar files that were copied
     */
    private Collection loadJarsFromRepository(OtdMetaContainer otd, File baseDir) throws Exception {
        FileManager fManager = null;
        Repository mRepo = null;
	  ArrayList alist = new ArrayList();
        try {
            mRepo = GUIRepositoryManager.getActiveRepository();

            // With no active repository, fManager stays null, and a non-empty jar list then fails
            // at the copy, which the generic catch wraps.
            if (mRepo != null) {
                fManager = mRepo.getFileExplorerManager();

                if (fManager == null) {
                    String msg = "EjbCodeGen: loadJarsFromRepository: fManager getting from getFileExplorerManager is null; no jar files will be loaded"; 
                    throw new Exception(msg);
                }
            }

            //Allow navigation down the tree to identify the OTD & its info
            String otdname = otd.getOtdName();

            mLogger.debug("EjbCodeGen: loadJarsFromRepository: searching for OTD ("+otdname+") on the current project tree");
            EjbObjectTypeDefinition Ejbotd = null;

            if (currentProject != null) {
                // The element found is cast to EjbObjectTypeDefinition; an element of another type
                // fails with ClassCastException, which is wrapped by the catch below.
                Ejbotd = (EjbObjectTypeDefinition) currentProject.getProjectElement(otdname);
            } else {
                // no current project: search the repository nodes for the OTD
                Ejbotd = (EjbObjectTypeDefinition) getOTDProjectElement(otdname);
            }

	     if (Ejbotd != null) {
                  Collection refJars = Ejbotd.getImportJarList();
		    // A null list is logged as size 0 and then reaches the null branch below.
		    mLogger.debug("EjbCodeGen: loadJarsFromRepository: size of refJars = "+(refJars == null ? 0 : refJars.size()));
			
                    ProjectFile pFile = null;

		      File jarFileOnClassPath = null;

                    if (refJars != null) {
                        for (Iterator iter = refJars.iterator(); iter.hasNext();) {
                            pFile = (ProjectFile) iter.next();

			      // The target is baseDir plus the project file's name, with .jar appended when
			      // Util.isJarFileExtension rejects that file.
			      jarFileOnClassPath = new File(baseDir + File.separator
                                + pFile.getName());

			      if (!Util.isJarFileExtension(jarFileOnClassPath)) {
			  	    jarFileOnClassPath = new File(baseDir + File.separator
                                    + pFile.getName() + ".jar");

			      }
			
			      mLogger.debug("EjbCodeGen: loadJarsFromRepository: retrieving project file " +
						pFile.getName() + " from repository to "+jarFileOnClassPath.getAbsolutePath());
			
			      fManager.getFileOverwrite(pFile.getRepositoryPath(),
			      jarFileOnClassPath.getAbsolutePath());
			  
			      // Each copy is recorded so compile puts it on the class path and generate
			      // deletes it.
			      alist.add(jarFileOnClassPath);
                        }

                    } else {
                        mLogger.debug("EjbCodeGen: loadJarsFromRepository: " +
                                      "reference to jars files is null; no jar files will be loaded");
                    }
		} else {

			  mLogger.debug("EjbCodeGen: loadJarsFromRepository: cannot find OTD ("+otd.getOtdName()+") on current project tree; " +
                                      "no jar files will be loaded"); 
		}
            
        } catch (GUIRepositoryManagerException grme) {
            mLogger.debug("EjbCodeGen: loadJarsFromRepository: " +
                          grme.getMessage());
			  
	     throw new Exception (grme);
	 } catch (RepositoryException re) {
            mLogger.debug("EjbCodeGen: loadJarsFromRepository: " +
                          re.getMessage());
			  
	     throw new Exception (re);
        } catch (Exception e) {
           throw new Exception (e);
        }

	return alist;
    }

    /**
     * This method is used to load required extra jar files from the JAR class path identified in the field WEBLOGIC_JARFILESCLASSPATH to
     * the the BaseDir (mWorkingDir) for loading.
     * @param jarClassPath the class path for the jar files
     * @param baseDir the baseDir where the jar files should be copied into
     * @param codeGen the code generation framework object
     */
    private boolean loadJarsFromJarClassPath(String jarClassPath, File baseDir, CodeGenFramework codeGen) {
        boolean status = false;
        StringTokenizer st = new StringTokenizer(jarClassPath, File.pathSeparator);

        if (codeGen != null && baseDir.exists()) {
            while (st.hasMoreElements()) {
                File jarFileCandidate = new File(st.nextToken());

                if (!jarFileCandidate.exists()) {
                    status = false;
			    mLogger.debug("EjbCodeGen: loadJarsFromJarClassPath: " +
                                  "aCodeGenFramework is null; no jar file will be copied to "+baseDir.getAbsolutePath());
                    return status;
                }

                mLogger.debug("EjbCodeGen: loadJarsFromJarClassPath: copying jar file " +
                              jarFileCandidate.getAbsolutePath() + " to " + baseDir.getAbsolutePath());
                codeGen.createDirUtil().copyFile(jarFileCandidate.
                                                 getAbsolutePath(), baseDir.getAbsolutePath());
                // Created on demand when the repository step left the field null, so the copies
                // still reach compile and deletion.
                if (jarFileRetrievedPath == null) {
                    jarFileRetrievedPath = new ArrayList();
                }
                jarFileRetrievedPath.add(new File(baseDir, jarFileCandidate.getName()));
                status = true;
            }
        } else {
				mLogger.debug("EjbCodeGen: loadJarsFromJarClassPath: " +
                              "aCodeGenFramework is null or baseDir doesn't exist;" +
                              "no jar file will be copied");
                status = false;
        }

        return status;
    }

    /**
     * Must be set before generate, since it decides both the class loader setup and whether
     * per-method classes are emitted.
     */
    public void setGenerateBPELOTD(boolean generateBPELOTD) {
        this.generateBPELOTD = generateBPELOTD;
    }

    public boolean getGenerateBPELOTD() {
        return generateBPELOTD;
    }

    public boolean getCopyJarsToBaseDirFlag() {
        return copyJarsToBaseDirFlag;
    }

    /**
     * Read by GenerateWrapperJavaFileAndPrepare, so it must be set before generate or
     * generateJavaCode runs.
     */
    public void setCopyJarsToBaseDirFlag(boolean copyJarsToBaseDirFlag) {
        this.copyJarsToBaseDirFlag = copyJarsToBaseDirFlag;
    }

}
